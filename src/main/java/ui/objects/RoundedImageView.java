/*
 * Draws the image clipped to a rounded rectangle or a circle. The constructor fixes the radius and
 * the oval flag; each onDraw rebuilds the clip path inside the padded area, clips the canvas, then
 * lets ImageView draw.
 */
package ui.objects;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talnonor.R;

/**
 * ImageView drawn inside rounded corners, or inside a circle (the largest one that fits) when
 * riv_oval is set. The corner radius comes from riv_corner_radius, 10dp when not given.
 */
public class RoundedImageView extends ImageView {
    private static final float DEFAULT_RADIUS_DP = 10f;

    private float cornerRadius;
    private boolean oval;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The 10dp default in pixels, such as 30 at density 3.0; the attribute below replaces it
        // when set.
        cornerRadius = DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
            cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, cornerRadius);
            oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Padding that uses up the whole view leaves no area to clip, so the image is drawn
        // unclipped.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        // Rebuilt on every draw so the path follows changes of size or padding.
        clipPath.reset();
        if (oval) {
            // Half the shorter side: a 200 x 120 content area gives a radius of 60.
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            clipPath.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // Restoring to this count drops the clip after drawing.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
