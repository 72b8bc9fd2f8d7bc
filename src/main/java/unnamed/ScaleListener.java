/*
 * Forwards pinch gestures from a ScaleGestureDetector to the GestureCallback held by the owning
 * ScaleTouchHandler.
 */
package unnamed;

import android.view.ScaleGestureDetector;

final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    // -------------------------------------------------------------------------
    // Fields

    private ScaleTouchHandler handler;

    // -------------------------------------------------------------------------
    // Constructors

    ScaleListener(ScaleTouchHandler handler) {
        this.handler = handler;
    }

    // -------------------------------------------------------------------------
    // OnScaleGestureListener implementation

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // The factor is relative to the previous scale event, for example 1.05 for a slight
        // spread, so a receiver multiplies it into its running scale.
        handler.listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on recognizing the gesture.
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
    }
}
