/*
 * Shows a help screen for connecting to Spotify. onCreateView inflates the layout once and keeps
 * it, then looks up views and labels the title, buttons and learn-more link. It chooses which
 * description lines to show from the selected device's alexa version and a config flag, then
 * attaches click handlers. The open button launches the installed Spotify app and finishes the
 * activity; when no launch intent exists, it opens the Play Store page instead. The link button
 * shows a link dialog, and back finishes the activity. The package manager is asked whether
 * Spotify is launchable each time labels are set and each time the open button is tapped.
 */
package com.galsaza.view.pagesmsccontent.spotify;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.SpotifyLinkDialog;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import config.AppConfig;

/**
 * 
 * 帮助页面
 *
 */
public class FragSpotifyInstructions extends FragTabBackBase
{

    private View rootView = null;
    private Button backButton = null;
    private TextView titleView = null;
    private TextView descriptionView1 = null;
    private TextView descriptionView2 = null;
    private TextView descriptionView3 = null;
    private TextView descriptionView4 = null;
    private TextView learnMoreView = null;

    private Button openButton = null;
    private Button linkButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // rootView is kept across calls, so a recreated fragment view reuses the same inflated
        // views and listeners instead of building them again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.spotify_instructions, null);
            initView();

            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void initUtils() {
        // Runs after initView, which must already have found the views.
        updateTexts();
    }

    private void updateTexts() {
        // Sets the same strings that initView set, again, this time through style-based
        // FontManager calls; because this runs last, these calls are the final ones applied.
        FontManager.setTextWithStyle(titleView, SkinHelper.lookupString("Spotify").toUpperCase(), Typeface.BOLD);

        // The open button offers to open Spotify when a launch intent exists, and otherwise offers
        // to get it.
        if (getSpotifyLaunchIntent() != null) {
            FontManager.setButtonTextWithStyle(openButton, SkinHelper.lookupString("spotify_OPEN_SPOTIFY"), Typeface.NORMAL);
        } else {
            FontManager.setButtonTextWithStyle(openButton, SkinHelper.lookupString("spotify_GET_SPOTIFY_FREE"), Typeface.NORMAL);
        }
        FontManager.setButtonTextWithStyle(linkButton, SkinHelper.lookupString("spotify_Link_Spotify"), Typeface.NORMAL);
        FontManager.setTextWithStyle(learnMoreView, SkinHelper.lookupString("spotify_Learn_More"), Typeface.NORMAL);
    }

    @Override
    public void initView() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        descriptionView1 = (TextView) rootView.findViewById(R.id.txt1);
        descriptionView2 = (TextView) rootView.findViewById(R.id.txt2);
        descriptionView3 = (TextView) rootView.findViewById(R.id.txt3);
        descriptionView4 = (TextView) rootView.findViewById(R.id.txt4);
        learnMoreView = (TextView) rootView.findViewById(R.id.txt_learn_more);

        openButton = (Button) rootView.findViewById(R.id.btn_open);
        linkButton = (Button) rootView.findViewById(R.id.btn_link);

        titleView.setText(SkinHelper.lookupString("Spotify").toUpperCase());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));

        if (getSpotifyLaunchIntent() != null) {
            FontManager.setButtonText(openButton, SkinHelper.lookupString("spotify_OPEN_SPOTIFY"), "fonts/Helvetica-Bold.otf");
        } else {
            FontManager.setButtonText(openButton, SkinHelper.lookupString("spotify_GET_SPOTIFY_FREE"), "fonts/Helvetica-Bold.otf");
        }
        FontManager.setButtonText(linkButton, SkinHelper.lookupString("spotify_Link_Spotify"), "fonts/Helvetica-Bold.otf");

        // The description lines depend on the currently selected device. With no device selected,
        // showVoiceControl is not called and the four text views keep their layout defaults.
        DeviceItem curDevice = WAApplication.instance.selectedDevice;

        if (curDevice != null)
        {
                // Voice lines are shown only when the device reports a non-blank alexa version and
                // the app config allows alexa.
                if (!StringUtils.isBlank(curDevice.devStatus.alexa_ver) && AppConfig.alexaSupported)
                {
                     showVoiceControl(true);
                }
                else
                {
                    showVoiceControl(false);
                }
        }

        FontManager.setTextWithFontFile(learnMoreView, SkinHelper.lookupString("spotify_Learn_More"), "fonts/Helvetica-Bold.otf");
    }

    /**
     * true shows four lines: voice heading, voice example, remote heading and remote text. It also
     * shows the link button when voice control is enabled in config. false shows two lines, with
     * the remote text moved into the second line. The link button is only ever made visible here,
     * never hidden.
     */
    private void showVoiceControl(boolean show)
    {

        if (show)
        {
            descriptionView1.setVisibility(View.VISIBLE);
            descriptionView2.setVisibility(View.VISIBLE);
            descriptionView3.setVisibility(View.VISIBLE);
            descriptionView4.setVisibility(View.VISIBLE);

            FontManager.setTextWithStyle(descriptionView1, SkinHelper.lookupString("spotify_Use_your_voice_to_control_Spotify_"), Typeface.BOLD);
            descriptionView2.setText(SkinHelper.lookupString("spotify_Ask_Alexa_to_play_your_favourite_playlists__artists_and_genres__For_example__just_say____Alexa__play"));
            FontManager.setTextWithFontFile(descriptionView3, SkinHelper.lookupString("spotify_Remote_control_"), "fonts/Helvetica-Bold.otf");
            descriptionView4.setText(SkinHelper.lookupString("spotify_Listen_on_your_speakers_or_TV__using_the_Spotify_app_as_a_remote_"));

            // Otherwise the link button keeps whatever visibility the layout gives it.
            if (AppConfig.voiceControlEnabled)
            {
                linkButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            descriptionView1.setVisibility(View.VISIBLE);
            descriptionView2.setVisibility(View.VISIBLE);
            descriptionView3.setVisibility(View.GONE);
            descriptionView4.setVisibility(View.GONE);

            FontManager.setTextWithStyle(descriptionView1, SkinHelper.lookupString("spotify_Use_your_voice_to_control_Spotify_"), Typeface.BOLD);
            descriptionView2.setText(SkinHelper.lookupString("spotify_Listen_on_your_speakers_or_TV__using_the_Spotify_app_as_a_remote_"));
        }
    }

    @Override
    public void bindSlots() {

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // getActivity returns null once the fragment is detached, so it is checked before
                // finishing.
                if (FragSpotifyInstructions.this.getActivity() != null) {

                    FragSpotifyInstructions.this.getActivity().finish();
                }
            }
        });

        learnMoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hands the connect page to whatever app handles a view intent for that URL.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://spotify.com/connect");
                intent.setData(content_url);
                FragSpotifyInstructions.this.startActivity(intent);
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Asked again at tap time, so an install or removal since the label was set is
                // picked up here.
                Intent spotify = getSpotifyLaunchIntent();
                if (spotify != null) {

                    FragSpotifyInstructions.this.startActivity(spotify);
                    // Closes the host activity once Spotify has been launched.
                    FragSpotifyInstructions.this.getActivity().finish();
                } else {

                    // No launch intent for the package, so the user is sent to the store listing
                    // instead.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music");
                    intent.setData(content_url);
                    FragSpotifyInstructions.this.startActivity(intent);
                }
            }
        });

        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		
        		SpotifyLinkDialog dlg = new SpotifyLinkDialog(getActivity());
        		dlg.show();
            }
        });
    }

    /**
     * Returns null when the package has no launcher entry, and callers treat null as Spotify being
     * unavailable.
     */
    private Intent getSpotifyLaunchIntent() {

        PackageManager pm = WAApplication.instance.getApplicationContext().getPackageManager();
        return pm.getLaunchIntentForPackage("com.spotify.music");
    }
}
