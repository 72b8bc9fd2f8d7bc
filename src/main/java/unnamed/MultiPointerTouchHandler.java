/*
 * Extends drag and fling tracking to multi-touch by following one active pointer id. Its
 * coordinates reach the base class through getEventX and getEventY. Each event first updates the
 * active id, then maps that id to its current index, then runs the base handler.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.ECLAIR)
class MultiPointerTouchHandler extends VelocityTouchHandler {
    // -------------------------------------------------------------------------
    // Fields

    private int activePointerId = -1;
    /**
     * Pointer indexes shift as fingers go down and up, so this is recomputed from the stable id on
     * every event.
     */
    private int activePointerIndex = 0;


    // -------------------------------------------------------------------------
    // Constructors

    public MultiPointerTouchHandler(Context context) {
        super(context);
    }

    // -------------------------------------------------------------------------
    // Methods

    @Override
    final float getEventX(MotionEvent event) {
        try {
            // If the index is -1 or out of range the call can throw, and the first pointer's
            // coordinate is used instead.
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    @Override
    final float getEventY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    // -------------------------------------------------------------------------
    // VelocityTouchHandler implementation

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    // When the active finger lifts, the other of the first two pointers becomes
                    // active. lastX and lastY are reset to its position so the next move does not
                    // jump by the distance between the fingers. For example, with ids 0 and 1, if
                    // id 0 lifts at index 0, the pointer at index 1 takes over.
                    int index = pointerIndex == 0 ? 1 : 0;

                    activePointerId = event.getPointerId(index);

                    lastX = event.getX(index);
                    lastY = event.getY(index);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                break;
        }

        activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);

        return super.onTouchEvent(event);
    }
}
