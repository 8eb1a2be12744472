package com.allavel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur of a bitmap with RenderScript's intrinsic blur.
 */
public class RenderScriptBlurHelper {

	/**
	 * radius is in pixels, 1..25 (clamped). With canReuse the input bitmap itself receives the
	 * result; otherwise a blurred copy is returned.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuse, Context context) {
		Bitmap bitmap = canReuse && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		RenderScript rs = RenderScript.create(context);
		Allocation input = Allocation.createFromBitmap(rs, bitmap);
		Allocation output = Allocation.createTyped(rs, input.getType());
		ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		script.setRadius(Math.max(1, Math.min(25, radius)));
		script.setInput(input);
		script.forEach(output);
		output.copyTo(bitmap);
		rs.destroy();
		return bitmap;
	}
}
