/*
 * Makes a blurred copy of a bitmap. It first scales the bitmap to half its width and height, then
 * applies the RenderScript intrinsic blur with radius 15. It destroys every RenderScript object
 * before returning the smaller, blurred bitmap.
 */
package com.cyvivo;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.5f;
    private static final float BLUR_RADIUS = 15f;

    public static Bitmap blur( Context context, Bitmap image ) {
        // Example: a 1080x1920 image becomes 540x960, which reduces the work the blur has to do.
        int width = Math.round( image.getWidth() * BITMAP_SCALE );
        int height = Math.round( image.getHeight() * BITMAP_SCALE );
        Bitmap inputBitmap = Bitmap.createScaledBitmap( image, width, height, false );

        // The output bitmap matches the scaled input in size and config, as the blur allocations
        // require.
        Bitmap outputBitmap = Bitmap.createBitmap( inputBitmap );
        RenderScript rs = RenderScript.create( context );
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create( rs, Element.U8_4( rs ) );
        Allocation inAlloc = Allocation.createFromBitmap( rs, inputBitmap );
        Allocation outAlloc = Allocation.createFromBitmap( rs, outputBitmap );
        blur.setRadius( BLUR_RADIUS );
        blur.setInput( inAlloc );
        blur.forEach( outAlloc );
        outAlloc.copyTo( outputBitmap );
        inAlloc.destroy();
        outAlloc.destroy();
        blur.destroy();
        rs.destroy();
        return outputBitmap;
    }


}
