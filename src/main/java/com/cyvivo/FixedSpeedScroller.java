/*
 * Forces every scroll to last StartActivity.mDuration milliseconds, which is 1000 by default,
 * whatever duration the caller asks for. mDuration is read on each scroll, so changing it affects
 * later scrolls.
 */
package com.cyvivo;

import android.content.Context;
import android.widget.Scroller;

/**
 * Set into ViewPager by reflection: every scroll lasts StartActivity.mDuration ms.
 */
public class FixedSpeedScroller extends Scroller {

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, StartActivity.mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, StartActivity.mDuration);
    }
}
