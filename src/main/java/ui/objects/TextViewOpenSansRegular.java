package ui.objects;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * TextView drawn in Open Sans Regular (assets fonts/opensansregular.ttf), for code and layouts
 * alike.
 */
public class TextViewOpenSansRegular extends TextView {

    private static final String FONT_PATH = "fonts/opensansregular.ttf";

    /** Loaded once and shared by every instance; null until the first successful load. */
    private static Typeface openSansRegular = null;

    public TextViewOpenSansRegular(Context context) {
        super(context);
        applyFont(context);
    }

    public TextViewOpenSansRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TextViewOpenSansRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    /**
     * A font that cannot be loaded is only logged, and the view keeps the default typeface.
     */
    private void applyFont(Context context) {
        // Layout editor previews skip the asset load and keep the default typeface.
        if (isInEditMode()) {
            return;
        }
        // A failed load leaves the cache null, so every later view tries to load the font again.
        if (openSansRegular == null) {
            try {
                openSansRegular = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            } catch (Exception e) {
                Log.e("TextViewOpenSansRegular", String.format("%s: %s", FONT_PATH, e.getMessage()));
                return;
            }
        }
        // Set after the superclass constructor, so it replaces any typeface or textStyle given in
        // XML.
        setTypeface(openSansRegular);
    }
}
