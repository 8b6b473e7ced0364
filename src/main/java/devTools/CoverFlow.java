package devTools;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A horizontally scrolling Gallery drawn as a cover flow: the centred item faces the viewer and
 * the items beside it turn away around their vertical axis and sink back, more the further they
 * are from the centre.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

    /** Turn, in degrees, of an item one item-width or more away from the centre. */
    private static final int MAX_ROTATION_ANGLE = 60;
    /** Depth, in camera units, by which the centred item is brought forward. */
    private static final int MAX_ZOOM = -120;

    /**
     * One camera is shared by all children; save and restore in transformChild keep one child's
     * moves from reaching the next.
     */
    private final Camera camera = new Camera();
    private int coverFlowCenter;

    public CoverFlow(Context context) {
        super(context);
        // Without this, Gallery never calls getChildStaticTransformation.
        setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The centre is cached because getChildStaticTransformation runs for every child on every
        // frame. getWidth already returns the new width here.
        coverFlowCenter = getCenterOfCoverFlow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The angle grows with the distance of the child's centre from the cover flow's centre: half an
     * item-width to the right gives -30 degrees, a whole item-width or more gives -60.
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int childCenter = child.getLeft() + child.getWidth() / 2;
        int childWidth = child.getWidth();
        int rotationAngle = 0;

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        // childWidth > 0 avoids dividing by zero before the child is laid out.
        if (childCenter != coverFlowCenter && childWidth > 0) {
            // A child right of the centre gets a negative angle. The cast truncates toward zero.
            rotationAngle = (int) (((float) (coverFlowCenter - childCenter) / childWidth) * MAX_ROTATION_ANGLE);
            if (Math.abs(rotationAngle) > MAX_ROTATION_ANGLE) {
                rotationAngle = rotationAngle < 0 ? -MAX_ROTATION_ANGLE : MAX_ROTATION_ANGLE;
            }
        }
        transformChild(child, t, rotationAngle);
        return true;
    }

    private int getCenterOfCoverFlow() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    /**
     * Turns the child by rotationAngle around its vertical centre line; the less it is turned the
     * closer it comes, so the centred item stands in front of its neighbours.
     */
    private void transformChild(View child, Transformation t, int rotationAngle) {
        camera.save();
        final Matrix matrix = t.getMatrix();
        final int height = child.getHeight();
        final int width = child.getWidth();
        final int rotation = Math.abs(rotationAngle);

        // Every item is pushed back by 100. Items turned less than 60 degrees come forward by -120
        // + 1.5 × rotation: a centred item ends at -20, one at 40 degrees at +40, and one at 60
        // stays at +100.
        camera.translate(0.0f, 0.0f, 100.0f);
        if (rotation < MAX_ROTATION_ANGLE) {
            float zoomAmount = (float) (MAX_ZOOM + (rotation * 1.5));
            camera.translate(0.0f, 0.0f, zoomAmount);
        }
        camera.rotateY(rotationAngle);
        camera.getMatrix(matrix);
        // The pre- and post-translation make the turn happen around the child's centre rather than
        // its top-left corner.
        matrix.preTranslate(-(width / 2f), -(height / 2f));
        matrix.postTranslate(width / 2f, height / 2f);
        camera.restore();
    }
}
