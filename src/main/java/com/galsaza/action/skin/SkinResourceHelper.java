/*
 * Looks up skin colors and drawables, falling back to the app's own color resource when the skin
 * lookup fails.
 */
package com.galsaza.action.skin;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.zalsabex.SkinHelper;

public class SkinResourceHelper {

	public static int getColorOrDefault(Application ctx, int defaultRes,
			android.content.res.Resources skinRes, String colorKey,
			String pageName) {
		int resId;
		// Integer.MIN_VALUE marks a failed lookup: if getIdentifier or getColor throws, color
		// keeps this value and the defaultRes color from ctx is returned.
		int color = Integer.MIN_VALUE;
		try {
			resId = skinRes.getIdentifier(colorKey, "color", pageName);
			color = skinRes.getColor(resId);
		} catch (Exception e) {

		}

		if (color == Integer.MIN_VALUE) {
			color = ctx.getResources().getColor(defaultRes);
		}
		return color;
	}

	public static Drawable getDrawable(Application ctx, String name) {
		Drawable drawable = SkinHelper.getDrawable(name);
		return drawable;
	}

}
