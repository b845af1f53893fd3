/*
 * The final setup screen: a congratulations title, a ready image and two buttons. onCreateView
 * inflates the layout once, then runs initViews, bindListeners and refreshTheme in that order. The
 * first button opens the Alexa app when launchAlexaIfInstalled finds it, or its store page
 * otherwise, and its label is chosen by the same check when the views are built. The second button
 * finishes the hosting activity and dismisses DlgSettingsOptions.settingsPopup if it is still
 * showing.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.dlg_options.DlgSettingsOptions;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import config.ThemeColors;

public class FragSpotifyReadyToUse extends FragEasyLinkBackBase {
    private View rootView = null;
    private Resources resources = null;

    private TextView descriptionView;

    private ImageView readyImageView;
    private Drawable readyDrawable = null;

    private Button openAlexaButton;
    private Button pureSpeakerButton;

    DataInfo dataInfo = null;

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    private boolean alexaLaunchPending = false;

    public void setAlexaLaunchPending(boolean on) {
        this.alexaLaunchPending = on;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once and reused if the view is recreated, although initViews and the theme
        // still run each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_spotify_ready_to_use, null);
        }

        initViews();
        bindListeners();

        refreshTheme();

        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();

        setNextVisible(rootView, false);
        // Neither navigation arrow is shown; the two buttons are the ways off this screen.
        setPrevVisible(rootView, false);

        setTitleText(rootView, SkinHelper.lookupString("spotify_Congratulations"));

        descriptionView = (TextView) rootView.findViewById(R.id.vtxt1);
        readyImageView = (ImageView) rootView.findViewById(R.id.ready_to_use_iv);

        descriptionView.setText(SkinHelper.lookupString("spotify_Your_speaker_is_ready_to_use_"));

        String iconName = "deviceaddflow_alternateaddsucess_001_2";
        readyDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, iconName);
        readyImageView.setImageDrawable(readyDrawable);

        openAlexaButton = (Button) rootView.findViewById(R.id.vbtn_open_alexa);
        pureSpeakerButton = (Button) rootView.findViewById(R.id.vbtn_pure_speaker);

        // With false, this only checks whether the app has a launch intent, to pick the label;
        // nothing is started here.
        if (launchAlexaIfInstalled(false)) {
            FontManager.setButtonTextWithStyle(openAlexaButton, SkinHelper.lookupString("spotify_Open_the_Alexa_app"), Typeface.NORMAL);
        } else {
            FontManager.setButtonTextWithStyle(openAlexaButton, SkinHelper.lookupString("alexa_Get_the_alexa_app"), Typeface.NORMAL);
        }

        FontManager.setButtonTextWithStyle(pureSpeakerButton, SkinHelper.lookupString("spotify_My_Pure_speakers"), Typeface.NORMAL);

    }

    public void bindListeners() {
        openAlexaButton.setOnClickListener(SpotifyReadyToUseClickListener.create(this));
        pureSpeakerButton.setOnClickListener(SpotifyReadyToUseActionListener.create(this));
    }

    // Opens the Alexa app when installed, otherwise its store page.
    static void access$3300(FragSpotifyReadyToUse use, View view) {
        // Checked again at click time, because the label was fixed when the view was built and the
        // app may have been installed or removed since.
        if (use.launchAlexaIfInstalled(false)) {
            use.launchAlexaIfInstalled(true);
        } else {
            use.openPlayStore();
        }
    }

    // Closes the setup screen and any options dialog still showing.
    static void access$3400(FragSpotifyReadyToUse use, View view) {
        // The activity is finished before the static popup is checked. The popup is dismissed only
        // when it exists and is showing.
        use.getActivity().finish();
        DlgSettingsOptions.SettingsPopupWindow shownDialog = DlgSettingsOptions.settingsPopup;
        if (shownDialog != null && shownDialog.isShowing()) {
            DlgSettingsOptions.settingsPopup.dismiss();
        }
    }

    public void refreshTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        applyTheme(rootView);

        if (descriptionView != null) {
            descriptionView.setTextColor(ThemeColors.textColor);
        }

        // This button uses the fixed color_008698 for both color arguments instead of a
        // ThemeColors value.
        openAlexaButton.setBackground(SkinHelper.getStateDrawable("btn_background", resources.getColor(R.color.color_008698), resources.getColor(R.color.color_008698)));
        openAlexaButton.setTextColor(ThemeColors.buttonTextColor);

        pureSpeakerButton.setBackground(SkinHelper.getButtonBackground());
        pureSpeakerButton.setTextColor(ThemeColors.buttonTextColor);
    }

    /**
     * Fires an implicit VIEW intent for the store web page of the Alexa package; whichever
     * installed app handles that page opens it.
     */
    final void openPlayStore() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Returns true when the package manager has a launch intent for the Alexa package, and also
     * starts it only when direct is true. For example, if the app is not installed the intent is
     * null, so false is returned and nothing starts, whatever direct is.
     */
    private boolean launchAlexaIfInstalled(boolean direct) {
        String packageName = "com.amazon.dee.app";
        Intent launchIntent = WAApplication.instance.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            if (direct) {
                startActivity(launchIntent);
            }
            return true;
        } else {
            return false;
        }
    }

}
