/*
 * Adapts a plain Scroller to the ScrollerCompat interface, for flings without overscroll.
 */
package unnamed;

import android.content.Context;
import android.widget.Scroller;

final class ScrollerWrapper extends ScrollerCompat {
    // -------------------------------------------------------------------------
    // Fields

    private Scroller scroller;

    // -------------------------------------------------------------------------
    // Constructors

    public ScrollerWrapper(Context context) {
        scroller = new Scroller(context);
    }

    // -------------------------------------------------------------------------
    // ScrollerCompat implementation

    @Override
    public final boolean isScrolling() {
        // Besides reporting whether the fling is unfinished, computeScrollOffset moves the current
        // position to the present time. Read getCurrX and getCurrY after calling it.
        return scroller.computeScrollOffset();
    }

    @Override
    public final void fling(int startX, int startY, int velocityX, int velocityY,
                            int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // Scroller has no overscroll, so overX and overY are dropped and the fling stops at the
        // bounds.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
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
