package devTools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring: a full background circle, an arc clockwise from the top covering
 * progress/max of it, and a pointer with a halo at the end of the arc.
 */
public class CircularSeekBar extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private float strokeWidth;
    private float pointerRadius;
    private float pointerHaloRadius;

    /**
     * setMax keeps max at least 1, so the sweep division in onDraw never divides by zero.
     */
    private int max = 100;
    private int progress = 0;

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Sizes are in dp. At density 2 the stroke is 12 px and the halo radius 20 px.
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 6 * density;
        pointerRadius = 7 * density;
        pointerHaloRadius = 10 * density;

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(Color.DKGRAY);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // The round cap reaches half a stroke past each end of the arc.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.CYAN);

        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(Color.CYAN);

        pointerHaloPaint.setStyle(Paint.Style.FILL);
        pointerHaloPaint.setColor(Color.WHITE);
    }

    /** Sets the progress, kept between 0 and the max, and redraws. */
    public void setProgress(int progress) {
        // An unchanged value skips the redraw.
        int clamped = Math.max(0, Math.min(progress, max));
        if (clamped != this.progress) {
            this.progress = clamped;
            invalidate();
        }
    }

    /** Sets the value of a full circle. A max below 1 is taken as 1; the progress is clamped to it. */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        pointerHaloPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ring is inset by the halo so the pointer is never clipped at the view's edge.
        float radius = Math.min(width, height) / 2f - Math.max(pointerHaloRadius, strokeWidth / 2f);
        // A view too small for the halo inset draws nothing at all.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawCircle(cx, cy, radius, circlePaint);

        // 0 degrees is at three o'clock, so the arc starts at -90 to begin at the top.
        float sweep = 360f * progress / max;
        // A zero sweep draws no arc, but the pointer is still drawn at the top.
        if (sweep > 0) {
            canvas.drawArc(arcRect, -90f, sweep, false, progressPaint);
        }

        // The same -90 offset puts the pointer at the arc's end. The halo is drawn first so the
        // pointer sits over it.
        double angle = Math.toRadians(sweep - 90f);
        float px = cx + (float) (radius * Math.cos(angle));
        float py = cy + (float) (radius * Math.sin(angle));
        canvas.drawCircle(px, py, pointerHaloRadius, pointerHaloPaint);
        canvas.drawCircle(px, py, pointerRadius, pointerPaint);
    }
}
