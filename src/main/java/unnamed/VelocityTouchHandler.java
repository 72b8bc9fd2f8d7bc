/*
 * Turns a single-pointer touch stream into scroll and fling callbacks. ACTION_DOWN starts a
 * VelocityTracker and records the start point. Moves report deltas once the finger has passed the
 * touch slop, and ACTION_UP reports a fling if the tracked speed is high enough. Subclasses supply
 * other coordinates by overriding getEventX and getEventY, and listener must be set before a drag
 * starts.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class VelocityTouchHandler extends TouchHandler {
    // -------------------------------------------------------------------------
    // Fields
    
    private VelocityTracker velocityTracker;
    
    private float touchSlop;
    private float minFlingVelocity;
   
    private boolean dragging;
   
    /**
     * Last reported position; it is package-visible so the multi-pointer subclass can reset it
     * when the active finger changes.
     */
    float lastX;
    float lastY;
    
    // -------------------------------------------------------------------------
    // Constructors
    
    public VelocityTouchHandler(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }
    
    // -------------------------------------------------------------------------
    // Methods
    
    float getEventX(MotionEvent event) {
        return event.getX();
    }
    
    float getEventY(MotionEvent event) {
        return event.getY();
    }
    
    // -------------------------------------------------------------------------
    // TouchHandler implementation
    
    @Override
    public boolean isScrolling() {
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so secondary-pointer down and up events match no case and are
        // ignored here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);

                lastX = getEventX(event);
                lastY = getEventY(event);

                dragging = false;
                break;
                
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float newX = getEventX(event);
                float newY = getEventY(event);

                float deltaX = newX - lastX;
                float deltaY = newY - lastY;

                // Until dragging starts, lastX and lastY stay at the down point, so the first
                // reported delta includes the slop distance. For example, with a slop of 8, a move
                // to x+5 reports nothing and a move to x+10 reports onScroll(10, 0).
                if (!dragging) {
                    float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    dragging = distance >= touchSlop;
                }

                if (dragging) {
                    listener.onScroll(deltaX, deltaY);

                    lastX = newX;
                    lastY = newY;

                    // Only moves past the slop feed the tracker, so jitter below the slop does not
                    // affect the fling speed.
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (velocityTracker != null) {
                        lastX = getEventX(event);
                        lastY = getEventY(event);

                        velocityTracker.addMovement(event);
                        // A unit of 1000 gives pixels per second, the same unit as the scaled
                        // minimum fling velocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        float velocityX = velocityTracker.getXVelocity();
                        float velocityY = velocityTracker.getYVelocity();

                        if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) >= minFlingVelocity) {
                            // Velocities are negated, so a finger moving right at 2000 px/s yields
                            // a velocityX of -2000. The fling starts at the lift point.
                            listener.onFling(lastX, lastY, -velocityX, -velocityY);
                        }
                    }
                }

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Every event is reported as consumed.
        return true;
    }
}
