/*
 * Shows the options screen after a failed setup: a clickable password hint that returns to the
 * password step, a Next button that switches to the direct device-selection step, and a Cancel
 * action. onCreateView inflates once, then runs initViews, bindListeners and applyTheme. The
 * hint's link text is built in initViews through setupPasswordHint, so its span is in place before
 * the colours are set. The Retry button is wired to the 2.4 GHz step but hidden.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import config.ThemeColors;

public class FragEasyLinkCancel extends FragEasyLinkBackBase {
	Resources resources = WAApplication.instance.getResources();
	private View rootView = null;
	private TextView failedText = null;
	private TextView nextButton = null;
	private TextView retryButton = null;
	private TextView cancelButton;
	private TextView passwordHintText;
	TextView alternativeHintText;

	public FragEasyLinkCancel() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_cancel, null);
		}

		initViews();
		bindListeners();
		applyTheme();
		setupNavButtons(rootView);
		return rootView;
	}

	public void initViews() {
		passwordHintText = (TextView) rootView.findViewById(R.id.select_tip);
		failedText = (TextView) rootView.findViewById(R.id.txt_dev_add_failed);
		nextButton = (TextView) rootView.findViewById(R.id.vtxt_connect);
		retryButton = (TextView) rootView.findViewById(R.id.vtxt_retry);
		alternativeHintText = (TextView) rootView.findViewById(R.id.select_tip02);
		setPrevText(rootView, SkinHelper.lookupString("adddevice_Retry"));
		setNextText(rootView, SkinHelper.lookupString("adddevice_Next"));

		// The title is set twice in initViews, and the later Options title is the one shown.
		String title = SkinHelper.lookupString("adddevice_Setup_failed").toUpperCase();
		setTitleText(rootView, title);
		nextButton.setText(SkinHelper.lookupString("adddevice_Next"));
		alternativeHintText.setText(SkinHelper.lookupString("adddevice_Tap_Next_for_an_alternative_way_to_setup_"));

		cancelButton = (TextView) rootView.findViewById(R.id.cancel_all);
		setTitleText(rootView, SkinHelper.lookupString("adddevice_Options").toUpperCase());
		// The button is set to GONE, so its LINK_2P4G listener below cannot be tapped unless this
		// visibility changes.
		retryButton.setVisibility(View.GONE);
		setupPasswordHint();
		if (cancelButton != null) {
			cancelButton.setText(SkinHelper.capitalizeWords(SkinHelper.lookupString("adddevice_Cancel_setup")));
		}
		setPrevShown(rootView, false);
		setNextShown(rootView, false);
		setTitleShown(rootView, true);
	}

	public void bindListeners() {
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkDeviceAddActivity.stepStarted = true;
				((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_DIRECT_SELECT_DEVICE);
			}
		});
		retryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_2P4G);
			}
		});
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					exitToSearchOrFinish();
				}
			});
		}
	}

	public void applyTheme() {
		applyThemeColors();
	}

	private void applyThemeColors() {
		applyTheme(rootView);

		passwordHintText.setTextColor(ThemeColors.textColor);
		alternativeHintText.setTextColor(ThemeColors.textColor);

		// This is the same tinting as the 2.4 GHz step's Next button. A normal/pressed colour list
		// is applied when available, and the button is restyled only if the base drawable loaded.
		Drawable normalDrawable = resources.getDrawable(R.drawable.btn_background);
		Drawable mutableDrawable = SkinHelper.mutateDrawable(normalDrawable);
		ColorStateList colorStateList = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
		if (colorStateList != null) {
			mutableDrawable = SkinHelper.tintDrawableWithList(mutableDrawable, colorStateList);
		}
		if (normalDrawable != null && nextButton != null) {
			nextButton.setBackground(mutableDrawable);
			nextButton.setTextColor(config.ThemeColors.buttonTextColor);

		}

		cancelButton.setTextColor(config.ThemeColors.highlightColor);

	}

	private void setupPasswordHint() {
		// Builds the hint as HTML so the Try Again part takes the highlight colour. The HTML is
		// the prefix text, then a space unless DeviceUtils.isChineseMainland() is true, then the
		// link text inside a font tag.
		if (passwordHintText != null) {
			String colorString = HtmlTips.toHexColor(ThemeColors.highlightColor);
			String htmlp13 = String.format("%s%s", SkinHelper.lookupString("adddevice_If_your_password_was_incorrect__tap_here_to_") + (DeviceUtils.isChineseMainland() ? "" : " "),
					"<font color=" + colorString + ">" + SkinHelper.lookupString("adddevice_Try_Again") + "</font>");
			CharSequence mSpanned = Html.fromHtml(htmlp13);
			// Appending a String turns the Spanned from fromHtml into a plain String, so the font
			// colour is dropped. The ClickableSpan below supplies the colour instead.
			mSpanned = mSpanned + ".";
			passwordHintText.setText(mSpanned);

			// Make the text from "Try Again" to the end clickable
			int subStart = passwordHintText.getText().toString().indexOf(SkinHelper.lookupString("adddevice_Try_Again"));
			SpannableString spanText = new SpannableString(passwordHintText.getText().toString());
			ClickableSpan clickableSpan1 = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(config.ThemeColors.highlightColor);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_INPUT_PWD);
				}
			};

			spanText.setSpan(clickableSpan1, subStart, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			passwordHintText.setText(spanText);
			// A transparent highlight keeps a tap from flashing a background. LinkMovementMethod
			// is what routes touches to the ClickableSpan.
			passwordHintText.setHighlightColor(Color.TRANSPARENT);
			passwordHintText.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

}
