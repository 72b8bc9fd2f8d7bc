/*
 * Lets FlingRunnable drive either scroller through the same calls. getScroller picks the
 * implementation by platform level, and the wrapper subclasses carry out the fling, the stop and
 * the position reads.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * Common face of Scroller and OverScroller for the image fling.
 */
abstract class ScrollerCompat {

    public static ScrollerCompat getScroller(Context context) {
        // OverScroller exists from API 9; older platforms get the plain Scroller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return new OverScrollerWrapper(context);
        }
        return new ScrollerWrapper(context);
    }

    public abstract boolean isScrolling();

    /**
     * ImageZoomAttacher passes 0 for overX and overY.
     */
    public abstract void fling(int startX, int startY, int velocityX, int velocityY,
                               int minX, int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();
}
