/*
 * Shows a feedback page whose header, labels and theme colors are set when its view is created,
 * and which opens either a request-submission page or a debug-log page in the content area.
 * onCreateView inflates the layout once, then runs initViews, bindListeners and loadContent in
 * that order, because listener binding and theming use the views that initViews looks up.
 * AppConfig.submitRequestEnabled decides which of the two rows is visible. A single shared click
 * listener routes taps by comparing the clicked view with the stored fields.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

public class FeedackFragment extends Fragment {

    private View rootView;

    private Button backButton;

    private Button moreButton;

    private TextView titleText;

    private RelativeLayout submitRequestLayout;

    private RelativeLayout debugLogLayout;

    private TextView submitText;

    private TextView feedbackLabel;

    private View headerView;

    private Resources resources = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a later onCreateView reuses it instead of
        // inflating again; the view lookups and listener setup still run on every call.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_feedback, null);
        initViews();
        bindListeners();
        loadContent();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * find the views and set their texts
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();
        submitRequestLayout = (RelativeLayout) rootView.findViewById(R.id.rl_submit_request);
        submitText = (TextView) rootView.findViewById(R.id.tv_submit);
        // The submit text and feedback label are null-checked, so the layout may leave them out.
        // The header views found below are used without checks, so vmore and vtitle must exist or
        // this method throws.
        if (submitText != null)
            submitText.setText(SkinHelper.lookupString("setting_Submit_a_request"));
        debugLogLayout = (RelativeLayout) rootView.findViewById(R.id.rl_send_debug_log);
        feedbackLabel = (TextView) rootView.findViewById(R.id.tv_feedback_label);
        if (feedbackLabel != null)
            feedbackLabel.setText(SkinHelper.lookupString("setting_Send_us_feedback"));

        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);

        headerView = rootView.findViewById(R.id.vheader);

        moreButton.setVisibility(View.INVISIBLE);
        titleText.setText(SkinHelper.lookupString("setting_Feedback").toUpperCase());

        // Only one of the two rows is visible at a time. With submitRequestEnabled true, the
        // submit row shows and the debug-log row is GONE; otherwise it is the reverse.
        if (AppConfig.submitRequestEnabled) {
            debugLogLayout.setVisibility(View.GONE);
            submitRequestLayout.setVisibility(View.VISIBLE);
        } else {
            debugLogLayout.setVisibility(View.VISIBLE);
            submitRequestLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Matches the clicked view by reference against fields assigned in initViews, so those fields
     * must be set before any click arrives. When the fragment is not attached, getActivity() is
     * null and the click is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getActivity() == null) {

            } else if (v == backButton) {
                FragmentNavigator.goBack(getActivity());

            } else if (v == submitRequestLayout) {
                // The flag is checked again at click time, so no submit page is added while the
                // flag is false, even if the row receives a click.
                if (AppConfig.submitRequestEnabled) {
                    SubmitFeedbackFragment addService = new SubmitFeedbackFragment();
                    FragmentNavigator.addFragment(getActivity(), R.id.vcontent, addService, true);
                }

            } else if (v == debugLogLayout) {
                SendDebugLogFragment addService = new SendDebugLogFragment();
                FragmentNavigator.addFragment(getActivity(), R.id.vcontent, addService, true);
            }
        }
    };

    /**
     * bind all listeners
     */
    public void bindListeners() {

        submitRequestLayout.setOnClickListener(clickListener);
        debugLogLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

    }

    /**
     * init loading content for the page
     */
    public void loadContent() {
        updateTheme();
    }

    // 更新皮肤变更
    private void updateTheme() {
        applyThemeColors();
    }

    /**
     * Colors come from static ThemeColors fields. The back button gets one color list, holding the
     * header text color and its pressed variant, used both as its text color and as the tint for
     * the back icon returned by SkinHelper.mutateDrawable.
     */
    private void applyThemeColors() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBgColor);
        }

        if (titleText != null) {
            titleText.setTextColor(ThemeColors.headerTextColor);
        }

        // rootView needs no null check here, since onCreateView assigns it before loadContent
        // runs.
        rootView.setBackgroundColor(ThemeColors.contentBgColor);

        int themedMediumGrayColor = ThemeColors.contentTextColor;
        if (submitText != null)
            submitText.setTextColor(themedMediumGrayColor);
        if (feedbackLabel != null)
            feedbackLabel.setTextColor(themedMediumGrayColor);

        Drawable backicon = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        backicon = SkinHelper.mutateDrawable(backicon);

        ColorStateList backTextColor = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor);

        // If either helper returns null, the back button keeps the look defined in its layout.
        if (backTextColor != null && backicon != null) {
            Drawable tintedBackground = SkinHelper.tintDrawableWithList(backicon, backTextColor);
            backButton.setTextColor(backTextColor);
            backButton.setBackground(tintedBackground);
        }
    }

}
