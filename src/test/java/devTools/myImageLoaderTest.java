/*
 * Serves a generated 40 by 20 PNG from a local HTTP server and asks myImageLoader to show it in an
 * ImageView, passing a folder and a size. It then polls until a drawable appears, checks that it
 * is a bitmap 40 pixels wide, and checks that the loader reports the file under that folder. The
 * server is stopped in finally, even when an assertion fails.
 */
package devTools;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class myImageLoaderTest {

    @Test
    public void imageFromUrlIsShownAndKeptInItsFolder() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank image is enough: only its encoded size matters to the width check.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        LocalServer server = new LocalServer().answer("/images/logo.png", png.toByteArray());
        try {
            Context context = RuntimeEnvironment.getApplication();
            ImageView view = new ImageView(context);
            myImageLoader loader = new myImageLoader(context);

            loader.DisplayImage(server.url() + "/images/logo.png", context, view, "bizImages/178720", 40, 20);
            // The drawable arrives asynchronously: each round sleeps 50 ms, then runs the main
            // looper's queued tasks, for at most 100 rounds (about 5 seconds).
            for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(view.getDrawable() instanceof BitmapDrawable);
            // The width must stay 40, as in both the source image and the size passed in.
            assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
            // The file is looked up by the URL's last path segment inside the folder given to
            // DisplayImage.
            assertTrue(loader.fileExist("logo.png", "bizImages/178720"));
        } finally {
            server.stop();
        }
    }
}
