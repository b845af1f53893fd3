/*
 * Shows the setup help page with two troubleshooting texts and a feedback link that opens
 * FeedbackActivity. onCreateView inflates once, fills and wires the views and applies colours. It
 * then sets the base-class title and navigation state, with only the previous control shown. Back
 * pops the top entry of the support fragment back stack instead of running the base handling.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import config.AppConfig;

public class FragEasyLinkHelp extends FragEasyLinkBackBase {
	private View rootView = null;
	private TextView feedbackLink;
	private ImageView helpImage = null;
	private ImageView helpImageSecond = null;
	private TextView helpText1;
	private TextView helpText2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_help, null);
		}
		initViews();
		bindListeners();
		applyTheme();
		setupNavButtons(rootView);
		setTitleShown(rootView, true);
		setPrevVisible(rootView, true);
		setNextVisible(rootView, false);
		setTitleText(rootView, SkinHelper.lookupString("adddevice_Help"));
		return rootView;
	}

	public void initViews() {
		feedbackLink = (TextView) rootView.findViewById(R.id.feedback);
		helpText1 = (TextView) rootView.findViewById(R.id.help_txt_01);
		helpText2 = (TextView) rootView.findViewById(R.id.help_txt_02);
		String helpString1 = SkinHelper.lookupString("adddevice_1_Make_sure_the_speaker_is_within_range_of_the_router__");
		// The signal-strength text is a format string filled with the selected model's SSID,
		// decoded from hex by ByteStringUtils. When WAApplication's tempDevice or the selected
		// model is null, an empty string is filled in instead.
		String helpString2 = String.format(SkinHelper.lookupString("adddevice____signal_strength_is_too_weak_"),
				WAApplication.instance.tempDevice!=null && LinkDeviceAddActivity.selectedModel!=null ?
						ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid) :"");
		helpText1.setText(helpString1 + " " + helpString2);

		helpText2.setText(SkinHelper.lookupString(
				"adddevice_2_If_the_speaker_notifies_you_that_your_password_was_incorrect__please_try_entering_your_p"));
		SpannableString msg = new SpannableString(SkinHelper.lookupString("adddevice_Send_us_feedback"));
		// AppConfig.useSubmitRequest swaps the link label, and the span is applied to whichever
		// label ends up in msg.
		if (AppConfig.useSubmitRequest) {
			msg = new SpannableString(SkinHelper.lookupString("adddevice_Submit_a_request"));
		}
		msg.setSpan(new ClickableSpan() {// 可点击
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(config.ThemeColors.highlightColor);
				ds.setUnderlineText(true); // 下划线
			}

			// The span's onClick is empty, so the span only styles the text with the highlight
			// colour and an underline. Taps are handled by the TextView listener set in
			// bindListeners.
			@Override
			public void onClick(View widget) {
			}
		}, 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// append adds the styled label after any text the TextView already holds rather than
		// replacing it.
		feedbackLink.append(msg);
	}

	public void bindListeners() {
		feedbackLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), com.galsaza.view.pagesmsccontent.FeedbackActivity.class));
			}
		});
	}

	public void applyTheme() {
		applyThemeColors();
	}

	private void applyThemeColors() {
		applyTheme(rootView);
		if (helpText1 != null)
			helpText1.setTextColor(config.ThemeColors.textColor);
		if (helpText2 != null)
			helpText2.setTextColor(config.ThemeColors.textColor);
		// This sets the base text colour of the whole view, while the span's updateDrawState still
		// paints the link part in the highlight colour.
		if (feedbackLink != null)
			feedbackLink.setTextColor(config.ThemeColors.textColor);
	}

	@Override
	public void goBack() {
		// The check matters because getActivity() returns null once the fragment is detached, and
		// popping needs the activity's fragment manager.
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void goNext() {
		super.goNext();
	}

}
