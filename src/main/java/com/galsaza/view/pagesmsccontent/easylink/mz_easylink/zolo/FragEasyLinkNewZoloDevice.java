/*
 * Shows the name and picture of one speaker model, chosen by the index in
 * LinkDeviceAddActivity.stepCounter from two parallel skin arrays, together with a power-on hint.
 * The page's Continue button calls goNext, which pushes a new FragEasyLinkNewDeviceWiFiSettingZolo
 * through the activity's replaceFragment. goBack pops the fragment back stack instead of calling
 * showStep. Only the views are stored, so each onCreateView reads the index again.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.ThemeColors;

/**
 * Shows the speaker model picked on the previous page (its list position is in
 * LinkDeviceAddActivity.stepCounter) and asks the user to power it on; Continue goes on to joining
 * the speaker's Wi-Fi.
 */
public class FragEasyLinkNewZoloDevice extends FragEasyLinkBackBase {

    /**
     * Inflated only once and reused by later onCreateView calls.
     */
    private View rootView = null;
    private ImageView speakerImage;
    private TextView noticeText;
    private TextView hintText;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_speaker_notice, null);
        }
        initViews();
        applyStyle();
        setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Add_Device").toUpperCase());
        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);
        speakerImage = (ImageView) rootView.findViewById(R.id.iv_speaker_notice);
        noticeText = (TextView) rootView.findViewById(R.id.tv_notice_1);
        hintText = (TextView) rootView.findViewById(R.id.tv_notice_2);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);

        // stepCounter must hold the chosen position before this page is created; the same index is
        // used for both arrays.
        int index = LinkDeviceAddActivity.stepCounter;
        String[] names = SkinHelper.getStringArray("zolo_speaker_name_array");
        String[] imageKeys = SkinHelper.getStringArray("zolo_speaker_img_array");
        // Each array is bounds-checked on its own. For example, index 3 with four names but three
        // image keys shows the name and leaves the layout's image in place.
        if (names != null && index >= 0 && index < names.length) {
            noticeText.setText(SkinHelper.lookupString(names[index]));
        }
        if (imageKeys != null && index >= 0 && index < imageKeys.length) {
            Drawable image = SkinHelper.getDrawableByName(WAApplication.instance, 0, imageKeys[index]);
            // An image key with no matching drawable also keeps the current image.
            if (image != null) {
                speakerImage.setImageDrawable(image);
            }
        }
        // The lookup key here is the full sentence itself rather than an adddevice_ key.
        hintText.setText(SkinHelper.lookupString("Ensure the speaker that you'd like to setup is fully charged or plugged into a power outlet. Turn on the speaker by pressing the power button"));
        nextButton.setText(SkinHelper.lookupString("adddevice_Continue"));
        nextButton.setOnClickListener(v -> goNext());
    }

    private void applyStyle() {
        applyTheme(rootView);
        noticeText.setTextColor(ThemeColors.textColor);
        hintText.setTextColor(ThemeColors.textColor);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        nextButton.setBackground(SkinHelper.getButtonBackground());
    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null) {
            // Back uses the fragment back stack, so it returns to whatever entry lies below this
            // page on that stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void goNext() {
        super.goNext();
        // A fresh Wi-Fi setting page is created on every Continue.
        if (getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(new FragEasyLinkNewDeviceWiFiSettingZolo(), true);
        }
    }
}
