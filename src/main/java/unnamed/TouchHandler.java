/*
 * Base for touch-gesture handlers that turn MotionEvents into calls on the listener field.
 */
package unnamed;

import android.view.MotionEvent;

public abstract class TouchHandler {

	GestureCallback listener;
    
    public abstract boolean onTouchEvent(MotionEvent event);
    
    public abstract boolean isScrolling();
}
