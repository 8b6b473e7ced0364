package com.global;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code of a text as a square black-on-white bitmap (ZXing). Set the content, and
 * optionally the error correction level (default L) and the quiet-zone margin in modules
 * (default 4), then call generate.
 */
public class QRCodeHelper {
    /** Side of the generated bitmap, in pixels. */
    private static final int SIZE = 512;

    /**
     * L recovers about 7% of damaged modules, the least of the four levels, which gives the
     * smallest code for a given content.
     */
    private ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
    /**
     * Quiet zone in modules. ZXing scales it along with the code to fill SIZE.
     */
    private int margin = 4;
    private String content;

    public void setErrorCorrectionLevel(ErrorCorrectionLevel level) {
        errorCorrectionLevel = level;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Encodes the content as UTF-8 and returns the QR code bitmap, or null when the content is
     * empty or too long for a QR code.
     */
    public Bitmap generate() {
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Set explicitly so non-ASCII text, such as accented letters, is encoded as UTF-8 rather
        // than the QR default ISO-8859-1.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix;
        try {
            // If the code needs more modules than fit in SIZE, ZXing returns a larger matrix, and
            // the bitmap then takes the matrix size.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException e) {
            // Content too long for the chosen level fails here. null tells the caller nothing was
            // drawn.
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // One int per pixel: 512 x 512 gives 262,144 entries, about 1 MB as ARGB_8888.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Row-major, with index y * width + x; set modules are drawn black and unset ones
                // white.
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
