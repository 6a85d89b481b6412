package com.cyvivo;

/**
 * Zoom-out page transition of the about-club pager, with StartActivity.MIN_SCALE_AC and MIN_ALPHA_AC.
 */
public class ZoomOutPageTransformerAC extends ZoomOutPageTransformer {

    /**
     * Only the two limits differ; the transition itself is inherited.
     */
    @Override
    float minScale() {
        return StartActivity.MIN_SCALE_AC;
    }

    @Override
    float minAlpha() {
        return StartActivity.MIN_ALPHA_AC;
    }
}
