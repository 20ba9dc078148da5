/*
 * Returns a blurred copy of a bitmap. It scales the image to 40% of each side, runs RenderScript's
 * intrinsic blur over it, and copies the pixels into a new bitmap of that reduced size.
 */
package com.lorlatix.shareware.Libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class Blurr {

    private static final float BITMAP_SCALE = 0.4f;
    private static final float BITMAP_RADIUS = 10.5f;


    public static Bitmap blur(Context ctx, Bitmap image) {
        // Each side is rounded after scaling, so a 1000 by 501 image becomes 400 by 200.
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        // A copy of the scaled input serves as the output target, giving it the same size and
        // config as the input.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(ctx);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BITMAP_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // The native RenderScript resources are released once the pixels are copied out.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        return outputBitmap;
    }
}
