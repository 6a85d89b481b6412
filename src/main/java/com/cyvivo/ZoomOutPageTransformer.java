package com.cyvivo;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Zoom-out page transition of the offers pager, with StartActivity.MIN_SCALE and MIN_ALPHA.
 * A scale of 1 means no zoom and full alpha.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    public void transformPage(View view, float position) {
        float minScale = minScale();
        float minAlpha = minAlpha();

        if (position < -1 || position > 1) {
            // page is off-screen
            view.setAlpha(0f);
        } else {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // Shrinks with distance from the centre but never below minScale; for example,
            // position -0.3 gives 0.7 unless minScale is higher.
            float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Pulls a shrunk page back toward the centre: left pages move right, right pages move
            // left.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // fades with the scale; no division when minScale is 1
            float f = minScale < 1 ? (scaleFactor - minScale) / (1 - minScale) : 1f;
            // Alpha runs linearly from minAlpha at minScale up to 1 at full size.
            view.setAlpha(minAlpha + f * (1 - minAlpha));
        }
    }

    float minScale() {
        return StartActivity.MIN_SCALE;
    }

    float minAlpha() {
        return StartActivity.MIN_ALPHA;
    }
}
