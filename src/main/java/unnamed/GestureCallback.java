/*
 * Receives drag deltas, pinch scale factors with their focus point, and fling start points and
 * velocities.
 */
package unnamed;

public interface GestureCallback {
    void onScroll(float deltaX, float deltaY);
    void onScale(float scaleFactor, float focusX, float focusY);
    void onFling(float x, float y, float velocityX, float velocityY);
}
