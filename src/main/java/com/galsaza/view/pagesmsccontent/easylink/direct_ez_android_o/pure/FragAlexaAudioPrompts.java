/*
 * Lets the user choose whether the speaker plays a sound when the voice assistant starts and stops
 * listening. On creation it asks the temporary device for its current mode and checks the matching
 * radio button. The group keeps promptMode in step with the checked button, and Done sends that
 * mode, leaving AudioPromptSetCallback to close the activity. Arguments can replace the title and
 * make Back close the activity instead of popping the fragment stack.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.leon.util.NumberUtils;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.spotify.SpotifyCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragAlexaAudioPrompts extends FragEasyLinkBackBase {
    private View rootView = null;
    /**
     * Package-visible so AudioPromptSetCallback can pass it to the loading indicator.
     */
    Activity activity;
    private RadioGroup promptGroup;
    private RadioButton offPromptButton;
    private RadioButton onPromptButton;
    private Button continueButton;
    /**
     * Read from the "form_setting" argument; true makes goBack finish the activity, false pops the
     * fragment back stack.
     */
    private boolean formSetting;
    /**
     * 0 means no listening sounds and 1 means play them; this is the value sent to the device. It
     * starts at 0 until a button is checked.
     */
    int promptMode = 0;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_alexa_audio_prompts, null);
        }
        activity = getActivity();
        initViews();
        bindListeners();
        loadAudioPrompt();
        // Nav buttons are set up after the request is sent, so the page is usable while the
        // current mode loads.
        setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {
        setNextVisible(rootView, false);
        setPrevVisible(rootView, true);
        String title = SkinHelper.lookupString("devicelist_Alexa_audio_prompts");
        Bundle args = getArguments();
        // When arguments are present, "setting_title" replaces the default title.
        if (args != null) {
            title = args.getString("setting_title");
            formSetting = args.getBoolean("form_setting");
        }
        setTitleText(rootView, title);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        continueButton.setText(SkinHelper.lookupString("devicelist_Done"));
        continueButton.setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.tv_audio_prompts_title)).setText(SkinHelper.lookupString("devicelist_Choose_whether_your_speaker_plays_a_sound_when_Alexa_starts_and_stops_listening_to_you_"));
        promptGroup = (RadioGroup) rootView.findViewById(R.id.rg_audio_prompts);
        offPromptButton = (RadioButton) rootView.findViewById(R.id.audio_prompt0);
        onPromptButton = (RadioButton) rootView.findViewById(R.id.audio_prompt1);
        offPromptButton.setText(SkinHelper.lookupString("devicelist_Don_t_play_listening_sounds"));
        onPromptButton.setText(SkinHelper.lookupString("devicelist_Play_listening_sounds"));
    }

    public void bindListeners() {
        // Maps the two radio ids to the modes sent to the device; any other id leaves promptMode
        // unchanged.
        promptGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.audio_prompt0:
                    promptMode = 0;
                    break;
                case R.id.audio_prompt1:
                    promptMode = 1;
                    break;
                default:
                    break;
            }
        });
        continueButton.setOnClickListener(view -> {
            DeviceItem deviceItem = WAApplication.instance.tempDevice;
            if (deviceItem != null) {
                // Nothing is sent when there is no temporary device, and then the screen stays
                // open.
                SpotifyCommands.requestSetPrompt(deviceItem, promptMode, new AudioPromptSetCallback(this));
            }
        });
    }

    @Override
    public void goBack() {
        if (getActivity() != null) {
            if (formSetting) {
                getActivity().finish();
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Styles the buttons, then, when a temporary device exists, shows the loading indicator and
     * asks the device for its current prompt mode.
     */
    public void loadAudioPrompt() {
        applyButtonStyle();
        DeviceItem deviceItem = WAApplication.instance.tempDevice;
        if (deviceItem != null) {
            WAApplication.instance.showLoading(activity, true, null);
            SpotifyCommands.requestGetPrompt(deviceItem, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    WAApplication.instance.showLoading(activity, false, null);

                    HttpResponse httpResponse = (HttpResponse) data;
                    if (httpResponse != null) {
                        String result = httpResponse.body;
                        Log.d("FragAlexaAudioPrompts", "getAudioPrompt onSuccess: " + result);
                        // Only a numeric body is applied; a failed request or a non-numeric body
                        // leaves the buttons as they were and only hides the indicator.
                        if (NumberUtils.isNumeric(result)) {
                            setPromptChecked(Integer.parseInt(result));
                        } else {
                            WAApplication.instance.showLoading(activity, false, null);
                        }
                    }
                }

                @Override
                public void onFailure(Exception httpCommandException) {
                    WAApplication.instance.showLoading(activity, false, null);
                }
            });

        }
    }

    /**
     * Any value other than 1 counts as off: "1" checks the play option, "0" or "2" check the
     * other. Checking a button inside the RadioGroup also fires its listener, so promptMode
     * follows the loaded value.
     */
    private void setPromptChecked(int status) {
        if (status == 1) {
            offPromptButton.setChecked(false);
            onPromptButton.setChecked(true);
        } else {
            offPromptButton.setChecked(true);
            onPromptButton.setChecked(false);
        }
    }

    /**
     * Applies the base class theme to the page, then the skin's button background to Done.
     */
    private void applyButtonStyle() {
        applyTheme(rootView);
        continueButton.setBackground(SkinHelper.getButtonBackground());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
