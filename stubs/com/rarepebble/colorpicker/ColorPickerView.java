package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour picker view of the com.rarepebble:colorpicker library (not on the build's
 * class path), with only the members the app calls: setColor and getColor. It is a small working
 * HSV picker: a saturation/value square over a hue bar, with a preview strip of the chosen colour;
 * touching the square or the bar changes the colour.
 */
public class ColorPickerView extends View {

    private final float[] hsv = {0f, 0f, 1f};
    private int alpha = 0xFF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Which part a drag started in: 0 none, 1 the square, 2 the hue bar.
    private int dragging = 0;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.WHITE);
    }

    /** Shows the given ARGB colour as the current choice. */
    public void setColor(int color) {
        // Alpha is kept, but no touch here changes it; the library's picker also offers an alpha
        // slider.
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    /** The colour currently chosen, as ARGB. */
    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    private float barHeight() {
        return 32 * getResources().getDisplayMetrics().density;
    }

    private float gap() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    private float squareBottom() {
        return Math.max(1f, getHeight() - 2 * (barHeight() + gap()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int wanted = (int) (width * 0.6f + 2 * (barHeight() + gap()));
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float sq = squareBottom();
        int pure = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});

        // Saturation left to right, then value (brightness) top to bottom.
        paint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, pure, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, sq, paint);
        paint.setShader(new LinearGradient(0, 0, 0, sq, 0x00000000, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, sq, paint);

        float barTop = sq + gap();
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++)
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        hues[6] = Color.RED;
        paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, barTop, w, barTop + barHeight(), paint);
        paint.setShader(null);

        float previewTop = barTop + barHeight() + gap();
        paint.setColor(getColor());
        canvas.drawRect(0, previewTop, w, previewTop + barHeight(), paint);

        float r = 6 * getResources().getDisplayMetrics().density;
        canvas.drawCircle(hsv[1] * w, (1f - hsv[2]) * sq, r, markerPaint);
        canvas.drawRect(hsv[0] / 360f * w - r / 2, barTop, hsv[0] / 360f * w + r / 2, barTop + barHeight(), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0f, Math.min(event.getX(), getWidth()));
        float y = event.getY();
        float sq = squareBottom();
        float barTop = sq + gap();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (y <= sq)
                dragging = 1;
            else if (y >= barTop && y <= barTop + barHeight())
                dragging = 2;
            else
                dragging = 0;
            if (dragging != 0 && getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
        }
        float w = Math.max(1f, getWidth());
        if (dragging == 1) {
            hsv[1] = x / w;
            hsv[2] = 1f - Math.max(0f, Math.min(y, sq)) / sq;
        } else if (dragging == 2) {
            hsv[0] = Math.min(359.9f, x / w * 360f);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            dragging = 0;
        invalidate();
        return true;
    }
}
