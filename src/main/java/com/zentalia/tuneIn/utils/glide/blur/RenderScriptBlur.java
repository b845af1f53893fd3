package com.zentalia.tuneIn.utils.glide.blur;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.views.view.images.BitmapBlurer;

/**
 * Blurs a bitmap with the RenderScript blur intrinsic, writing the result back into the same
 * bitmap.
 */
public class RenderScriptBlur {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        // Blurs the bitmap in place; falls back to the pure Java blur when RenderScript fails
        Bitmap output;


        // Only RSRuntimeException is caught; any other failure from RenderScript propagates to the
        // caller.
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            // The output allocation shares the input's type, so its size and format match the
            // bitmap it is copied back into.
            Allocation output2 = Allocation.createTyped(rs, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The intrinsic is created for U8_4, so the bitmap is expected to be in a
            // four-byte-per-pixel format.
            script.setInput(input);

            // Set the blur radius
            script.setRadius(radius);

            // Start the ScriptIntrinisicBlur
            script.forEach(output2);

            // Copy the output to the blurred bitmap
            output2.copyTo(bitmap);

            // The context is destroyed only on the success path; if an exception is thrown
            // earlier, this line is skipped.
            rs.destroy();
            output = bitmap;
        } catch (RSRuntimeException e) {
            // The fallback receives the same radius, so callers get a blur either way, though the
            // result may be a different bitmap.
            output = BitmapBlurer.blur(bitmap, radius, true);

        }

        return output;
    }
}
