/*
 * Applies skin images to views; only radio buttons get a skin drawable, looked up by image name.
 */
package com.galsaza.action.skin;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;

public class SkinViewHelper {

	/**
	 * setBackground needs API 16, hence the annotation. A null button is ignored, and a null
	 * drawable clears the button's background.
	 */
	@TargetApi(16)
	public static void applyRadioButtonSkin(RadioButton button, String imgName) {
		if (button != null) {
			Drawable drawable = SkinResourceHelper.getDrawable(
					WAApplication.instance, imgName);
			if (drawable == null) {
				drawable = SkinHelper.getDrawable(imgName);
			}
			button.setBackground(drawable);
		}
	}

	public static void applyTextSkin(TextView v) {

	}

	public static void applyViewSkin(View v) {

	}

	public static void applyImageSkin(ImageView iv) {

	}

}
