/*
 * Becomes an ImageView's touch and layout listener and draws the picture through a single matrix
 * built from baseMatrix (the fit) and suppMatrix (the user's zoom and pan). ScaleTouchHandler
 * turns touches into onScale, onScroll and onFling calls. Each call changes suppMatrix, and
 * applyMatrix then clamps the result and sets the combined drawMatrix on the view. A fling runs a
 * FlingRunnable one animation frame at a time. cleanup() detaches the listeners, and after it the
 * instance does nothing.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Pinch zoom, drag and fling for one ImageView, applied through its image matrix. The picture is
 * first fitted into the view; zoom then stays between the fitted size and MAX_SCALE times it.
 */
public class ImageZoomAttacher implements GestureCallback, View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    // -------------------------------------------------------------------------
    // Fields

    private static final float MIN_SCALE = 1.0f;
    /**
     * These limits apply to suppMatrix's scale, so 1 is the fitted size and 4 is four times that.
     */
    private static final float MAX_SCALE = 4.0f;

    private ImageView imageView;
    private final ScaleTouchHandler touchHandler;
    /** Fits the drawable into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the fit. */
    private final Matrix suppMatrix = new Matrix();
    /**
     * drawMatrix and displayRect are scratch objects shared by getDisplayRect and applyMatrix;
     * each call overwrites what the other left.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];

    private FlingRunnable flingRunnable;
    /**
     * This is the size baseMatrix was last fitted to, and it starts at 0. A fit skipped for lack
     * of a drawable leaves it unchanged, so each later layout tries again.
     */
    private int lastWidth;
    private int lastHeight;

    // -------------------------------------------------------------------------
    // Constructors

    public ImageZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        touchHandler = new ScaleTouchHandler(imageView.getContext());
        touchHandler.listener = this;

        // The fit happens here only if the view is already laid out with a drawable; otherwise the
        // size check returns and onGlobalLayout does the fit later.
        updateBaseMatrix();
    }

    // -------------------------------------------------------------------------
    // Methods

    public void cleanup() {
        if (imageView == null) {
            return;
        }
        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        imageView.setOnTouchListener(null);
        cancelFling();
        // Setting the view to null also stops a fling frame that is already posted, because run()
        // checks for null.
        imageView = null;
    }

    private void cancelFling() {
        if (flingRunnable != null) {
            // Stopping the scroller alone is not enough; dropping the reference makes a posted
            // run() see flingRunnable != this and exit.
            flingRunnable.scroller.forceFinished(true);
            flingRunnable = null;
        }
    }

    private void updateBaseMatrix() {
        Drawable drawable = imageView.getDrawable();
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        // Nothing to fit before the first layout or without a picture.
        if (drawable == null || width == 0 || height == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        lastWidth = width;
        lastHeight = height;
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, width, height);
        // CENTER scales uniformly and centres the picture: a 400x200 drawable in a 200x200 view
        // gets scale 0.5 and becomes a 200x100 picture with its top at 50.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        // A refit discards the user's zoom and pan.
        suppMatrix.reset();
        applyMatrix();
    }

    /** Keeps the picture over the view (centred where it is smaller) and shows the result. */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            // The shift is posted onto suppMatrix, so the clamp persists and the next gesture
            // starts from the corrected position.
            suppMatrix.postTranslate(boundDelta(rect.left, rect.right, imageView.getWidth()),
                    boundDelta(rect.top, rect.bottom, imageView.getHeight()));
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Returns the shift that keeps the picture in place along one axis. A picture no larger than
     * the view is centred: start 10, end 110 in a 200 view gives (200-100)/2-10 = 40. A larger
     * picture has a gap at its start closed (start 30 gives -30) or a gap at its end closed (end
     * 180 in a 200 view gives 20); otherwise the shift is 0.
     */
    private static float boundDelta(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < viewSize ? viewSize - end : 0;
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // The base matrix comes first and the user matrix second, the same order applyMatrix uses,
        // so the rect matches what is drawn.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    // -------------------------------------------------------------------------
    // Listener implementations

    @Override
    public void onGlobalLayout() {
        // Refit only when the view's size changed, so a zoomed picture stays zoomed.
        if (imageView != null && (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight)) {
            updateBaseMatrix();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A new touch stops a running fling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cancelFling();
        }
        return touchHandler.onTouchEvent(event);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        suppMatrix.getValues(values);
        // Only the x scale is read, because suppMatrix only ever receives uniform scales and
        // translations.
        float scale = values[Matrix.MSCALE_X];
        // The new total scale is clamped, and then the ratio needed to reach it is posted: at 3.5,
        // a factor of 1.5 would give 5.25, so the target is 4 and a ratio of about 1.14 is applied
        // around the focus point.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    @Override
    public void onScroll(float deltaX, float deltaY) {
        // During a pinch the focus point already moves the picture.
        if (touchHandler.isScrolling()) {
            return;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
        applyMatrix();
    }

    @Override
    public void onFling(float x, float y, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        // An earlier fling is stopped so that only one runnable moves the picture.
        cancelFling();
        flingRunnable = new FlingRunnable();
        flingRunnable.start(rect, (int) velocityX, (int) velocityY);
        // Each run() posts itself again for the next frame while the scroller is moving.
        ShareUtils.postOnAnimation(imageView, flingRunnable);
    }

    // -------------------------------------------------------------------------
    // Fling

    /**
     * Scrolls the view's window over the picture: the scroller position is how far the picture's
     * left/top edge lies beyond the view's, and each frame moves the picture by the change.
     */
    private class FlingRunnable implements Runnable {
        final ScrollerCompat scroller = ScrollerCompat.getScroller(imageView.getContext());
        private int currentX;
        private int currentY;

        void start(RectF rect, int velocityX, int velocityY) {
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            // A picture whose left edge is at -150 starts the window at x 150.
            currentX = Math.round(-rect.left);
            currentY = Math.round(-rect.top);
            // On an axis where the picture fits, min and max both equal the start, so that axis
            // cannot move. Otherwise the range runs from 0 to the picture size minus the view
            // size; a 600-wide picture in a 200 view gives 0 to 400.
            int maxX = rect.width() > width ? Math.round(rect.width() - width) : currentX;
            int minX = rect.width() > width ? 0 : currentX;
            int maxY = rect.height() > height ? Math.round(rect.height() - height) : currentY;
            int minY = rect.height() > height ? 0 : currentY;
            scroller.fling(currentX, currentY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
        }

        @Override
        public void run() {
            // Stopped by cancelFling, a newer fling or cleanup.
            if (flingRunnable != this || imageView == null) {
                return;
            }
            // Once the scroller stops, nothing is posted again, and the fling ends.
            if (scroller.isScrolling()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                // The picture moves opposite to the window: if the window goes from 150 to 170,
                // the picture is translated by -20. applyMatrix then clamps it as usual.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                applyMatrix();
                currentX = newX;
                currentY = newY;
                ShareUtils.postOnAnimation(imageView, this);
            }
        }
    }
}
