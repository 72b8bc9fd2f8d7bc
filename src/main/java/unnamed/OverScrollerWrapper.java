/*
 * Adapts an OverScroller to the ScrollerCompat interface, so a fling can overshoot its bounds by a
 * given amount before settling.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
final class OverScrollerWrapper extends ScrollerCompat {
    // -------------------------------------------------------------------------
    // Fields

    private OverScroller scroller;

    // -------------------------------------------------------------------------
    // Constructors

    public OverScrollerWrapper(Context context) {
        scroller = new OverScroller(context);
    }

    // -------------------------------------------------------------------------
    // ScrollerCompat implementation

    @Override
    public final boolean isScrolling() {
        // computeScrollOffset advances the animation to the current time and returns false once it
        // is done. Call it once per frame before reading getCurrX and getCurrY.
        return scroller.computeScrollOffset();
    }

    @Override
    public final void fling(int startX, int startY, int velocityX, int velocityY,
                            int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // overX and overY are how far, in pixels, the fling may travel past min and max.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY,
                overX, overY);
    }

    @Override
    public final void forceFinished(boolean finished) {
        scroller.forceFinished(true);
    }

    @Override
    public final int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public final int getCurrY() {
        return scroller.getCurrY();
    }
}
