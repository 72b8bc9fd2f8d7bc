/*
 * Adds pinch detection on top of multi-pointer drag and fling. Each event goes first to a
 * ScaleGestureDetector and then to the inherited handling, so a pinch can also produce scroll
 * deltas from the active pointer.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(Build.VERSION_CODES.FROYO)
final class ScaleTouchHandler extends MultiPointerTouchHandler {
    // -------------------------------------------------------------------------
    // Fields

    private final ScaleGestureDetector scaleDetector;
    /**
     * Built in the field initializer, which runs before the constructor body, so it exists when
     * the detector is created.
     */
    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleListener(this);

    // -------------------------------------------------------------------------
    // Constructors
    
    public ScaleTouchHandler(Context context) {
        super(context);
        
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }
    
    // -------------------------------------------------------------------------
    // MultiPointerTouchHandler implementation
    
    @Override
    public final boolean isScrolling() {
        // True only while a pinch is in progress; the base handlers always answer false.
        return scaleDetector.isInProgress();
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
