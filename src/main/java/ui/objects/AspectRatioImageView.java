package ui.objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that fills the width it is given and takes the height its image's aspect ratio asks
 * for: a 320 x 177 image in a 1080 pixel wide view is 597 pixels high. Without an image (or
 * without a fixed width) it measures like a plain ImageView.
 */
public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // A missing or sizeless image, or an UNSPECIFIED width with no size to scale from, falls
        // back; this also keeps the division below off zero.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || widthMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rounded up, and heightMeasureSpec is not consulted: 1000 wide with a 300 x 200 image
        // gives 666.7, so 667.
        int height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        setMeasuredDimension(width, height);
    }
}
