/*
 * Keeps a checked flag and repaints its own background whenever the state changes. setChecked
 * builds two rounded drawables and installs the one that matches the state. toggle goes through
 * setChecked, and isChecked reads the same flag.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.pure.discovr.R;

import config.AppConfig;
import config.ThemeColors;

public class CheckableLayout extends RelativeLayout implements Checkable {
	public CheckableLayout(Context context) {
		super(context);
	}

	public CheckableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean mChecked;

	@Override
	public void setChecked(boolean b) {

		mChecked = b;
		// Fresh drawables are built on every call, so a theme color changed in between is picked
		// up the next time the state is set.
		GradientDrawable gradientDrawable = new GradientDrawable();
		GradientDrawable gradientDrawableNo = new GradientDrawable();
		gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.width_3));
		gradientDrawableNo.setCornerRadius(getResources().getDimension(R.dimen.width_3));
		int color = ThemeColors.baseColor;
		int color2 = getResources().getColor(R.color.color_10ffffff);
		// Both branches overwrite both colors, so the baseColor and color_10ffffff starting values
		// never reach a drawable. With themedCheckableBackground off, both states get the same
		// transparent fill.
		if (AppConfig.themedCheckableBackground) {
			color = ThemeColors.checkedBackgroundColor;
			color2 = ThemeColors.uncheckedBackgroundColor;
		} else {
			color = getResources().getColor(R.color.transparent);
			color2 = getResources().getColor(R.color.transparent);
		}
		gradientDrawable.setColor(color);
		gradientDrawableNo.setColor(color2);
		if (b) {
			setBackground(gradientDrawable);

		} else {
			setBackground(gradientDrawableNo);
		}
	}

	@Override
	public boolean isChecked() {

		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

}
