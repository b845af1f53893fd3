/*
 * Drives the Spotify step of speaker setup: it asks the speaker whether a Spotify account is
 * linked, then shows either that account with a switch option or a login prompt, plus a skip
 * button. initViews finds the views and starts checkSpotifyLogin, then bindListeners and
 * applyTheme follow. Login opens SpotifyAuthenticationActivity for a result, and onActivityResult
 * hands the returned code to handleToken. handleToken trades the code for a refresh token, sends
 * it hex-encoded to the speaker and moves to a success or failure screen. Skip moves to an update
 * tip or to FragSpotifyReadyToUse, and every screen change carries dataInfo forward.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.spotify.SpotifyCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.spotify.SpotifyStatusResponse;
import com.galsaza.model.spotify.SpotifyTokenResponse;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.iotaccountcontrol.util.GsonUtil;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.spotify.SpotifyAuthenticationActivity;
import config.ThemeColors;

public class FragSpotifyReadyInfo extends FragSpotifyBase {
    /**
     * Kept across onCreateView calls so the layout is inflated only once. A recreated view reuses
     * the same tree, but initViews still runs again and so queries the speaker again each time.
     */
    private View rootView = null;
    private Resources resources = null;

    private TextView descriptionView;
    private TextView loginHintView;
    private TextView accountNameView;

    private Button loginButton;
    private Button skipButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_spotify_ready_info, null);
        }

        // initViews must run first: bindListeners and applyTheme both dereference loginButton and
        // skipButton, which are only looked up there, and would throw NullPointerException if run
        // earlier.
        initViews();
        bindListeners();

        applyTheme();

        return rootView;
    }

    /**
     * Besides finding the views, this starts the asynchronous status request. Its callbacks later
     * overwrite the description set here and supply the login button label, which is not set in
     * this method.
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();

        // Only the back arrow is shown; moving forward happens through the login and skip buttons
        // instead.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, true);

        String discovery = SkinHelper.lookupString("spotify_Discovery");
        String discoveryDescription = SkinHelper.lookupString("spotify_The_Discovery_feature_lets_you_identify_what_s_playing_and_add_it_to_your_Spotify_playlist_");
        setTitleText(rootView, discovery);

        descriptionView = (TextView) rootView.findViewById(R.id.vtxt1);
        FontManager.setTextWithSpans(descriptionView, discoveryDescription, discovery);

        loginHintView = (TextView) rootView.findViewById(R.id.vtxt2);
        accountNameView = (TextView) rootView.findViewById(R.id.vtxt3);

        loginButton = (Button) rootView.findViewById(R.id.vbtn_login);
        skipButton = (Button) rootView.findViewById(R.id.vbtn_skip);

        String skip = SkinHelper.lookupString("spotify_Skip");

        FontManager.setButtonTextWithStyle(skipButton, skip, Typeface.NORMAL);

        // Runs last so that every view the callbacks write to (loginHintView, descriptionView,
        // accountNameView, loginButton) has already been found.
        checkSpotifyLogin();
    }

    public void bindListeners() {
        loginButton.setOnClickListener(SpotifyReadyInfoClickListener.create(this));

        skipButton.setOnClickListener(SpotifyReadyInfoActionListener.create(this));
    }

    // Login button handler.
    static void access$3900(FragSpotifyReadyInfo info, View view) {
        // Only starts the auth activity; the outcome comes back later through onActivityResult
        // with REQUEST_CODE.
        info.openSpotifyAuth();
    }

    // Skip button handler: shows the update tip when the device flags a firmware update, else the ready screen.
    static void access$4000(FragSpotifyReadyInfo info, View view) {
        // The device comes from WAApplication.instance.tempDevice, the same one checkSpotifyLogin
        // queried, not from dataInfo.deviceItem, which handleToken uses.
        DeviceItem device = WAApplication.instance.tempDevice;
        // All three conditions must hold: a device, an update flag of exactly 1 and an ezlink2
        // flow. A null device, a flag of 0 or 2, or a non-ezlink2 flow goes to the ready screen
        // instead.
        if (device != null && device.devInfoExt.getVerUpdateFlag() == 1 && info.isFromEzlink2()) {
            FragSoftwareUpdateTip tip = new FragSoftwareUpdateTip();
            tip.setDataInfo(info.dataInfo);
            // When hosted in LinkDeviceAddActivity, that activity swaps the fragment itself; any
            // other host gets the fragment placed into R.id.vcontent through FragmentNavigator.
            if (info.getActivity() instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) info.getActivity()).replaceFragment(tip, false);
            } else {
                FragmentNavigator.replace(info.getActivity(), R.id.vcontent, tip, false);
            }
        } else {
            FragSpotifyReadyToUse use = new FragSpotifyReadyToUse();
            use.setDataInfo(info.dataInfo);
            use.setAlexaLaunchPending(info.isFromEzlink2());
            if (info.getActivity() instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) info.getActivity()).replaceFragment(use, false);
            } else {
                FragmentNavigator.replace(info.getActivity(), R.id.vcontent, use, false);
            }
        }
    }

    public void applyTheme() {
        applyThemeColors();
    }

    /**
     * Called from onCreateView after initViews, which guarantees both buttons have already been
     * found. Only descriptionView is null-checked.
     */
    private void applyThemeColors() {
        applyTheme(rootView);

        if (descriptionView != null) {
            descriptionView.setTextColor(ThemeColors.textColor);
        }

        loginButton.setBackground(SkinHelper.getButtonBackground());
        loginButton.setTextColor(ThemeColors.buttonTextColor);

        // The same theme background color is passed for both color arguments of getStateDrawable.
        skipButton.setBackground(SkinHelper.getStateDrawable("btn_background2", ThemeColors.buttonBackgroundColor,
                ThemeColors.buttonBackgroundColor));
        skipButton.setTextColor(ThemeColors.buttonTextColor);
    }

    /**
     * Shows a loader, then asks the speaker for its Spotify status. A parsed response with a
     * non-empty user_id counts as linked. A null result, an empty body, a null parse result, an
     * empty user_id or a request failure all fall back to the same login prompt. The loader is
     * hidden at the end of onSuccess and in onFailure, so every outcome that reaches a callback
     * clears it.
     */
    private void checkSpotifyLogin() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));

        SpotifyCommands.requestSpotifyStatus(WAApplication.instance.tempDevice, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                HttpResponse result = (HttpResponse) o;

                if (result != null) {
                    String body = result.body;
                    if (!TextUtils.isEmpty(body)) {
                        SpotifyStatusResponse response = GsonUtil.fromJson(body, SpotifyStatusResponse.class);

                        // A linked account switches the screen to account mode: the hint,
                        // description and button label change, and display_name is shown in bold.
                        // A null display_name leaves accountNameView with whatever text it had.
                        if (response != null && !TextUtils.isEmpty(response.getUser_id())) {
                            String accountName = response.getDisplay_name();
                            String hint = SkinHelper.lookupString("spotify_If_you_don_t_need_to_switch_account__skip_this_step_");

                            loginHintView.setText(hint);

                            descriptionView.setText(SkinHelper.lookupString("spotify_Discovery_from_this_speaker_is_linked_to_the_following_Spotify_account_"));

                            if (accountName != null) {
                                FontManager.setTextWithStyle(accountNameView, accountName, Typeface.BOLD);
                            }

                            FontManager.setButtonTextWithStyle(loginButton, SkinHelper.lookupString("spotify_Switch_account"), Typeface.NORMAL);
                        } else {
                            // Not linked: the button reads the localized Log in text, and the hint
                            // gets styled words chosen just below.
                            FontManager.setButtonTextWithStyle(loginButton, SkinHelper.lookupString("spotify_Log_in"), Typeface.NORMAL);

                            String login = SkinHelper.lookupString("spotify_Log_in");

                            String hint = SkinHelper.lookupString("spotify_To_enable_this_feature__Log_in_to_Spotify_");

                            // The words passed to setTextWithSpans are picked by exact match on
                            // the localized login label: "Anmelden" gets "Melden" and "an",
                            // "Connexion" gets "connectez-vous", "Iniciar sesión" gets "inicie
                            // sesión", and any other label gets "Log in" and "login".
                            if (login.equals("Anmelden")) {
                                FontManager.setTextWithSpans(loginHintView, hint, new String[]{"Melden", "an"});
                            } else if (login.equals("Connexion")) {
                                FontManager.setTextWithSpans(loginHintView, hint, new String[]{"connectez-vous"});
                            } else if (login.equals("Iniciar sesión")) {
                                FontManager.setTextWithSpans(loginHintView, hint, new String[]{"inicie sesión"});
                            } else {
                                FontManager.setTextWithSpans(loginHintView, hint, new String[]{"Log in", "login"});
                            }
                        }
                    } else {
                        // An empty body is treated like an unlinked account and gets the same
                        // login prompt and word choice.
                        FontManager.setButtonTextWithStyle(loginButton, SkinHelper.lookupString("spotify_Log_in"), Typeface.NORMAL);

                        String login = SkinHelper.lookupString("spotify_Log_in");

                        String hint = SkinHelper.lookupString("spotify_To_enable_this_feature__Log_in_to_Spotify_");

                        if (login.equals("Anmelden")) {
                            FontManager.setTextWithSpans(loginHintView, hint, new String[]{"Melden", "an"});
                        } else if (login.equals("Connexion")) {
                            FontManager.setTextWithSpans(loginHintView, hint, new String[]{"connectez-vous"});
                        } else if (login.equals("Iniciar sesión")) {
                            FontManager.setTextWithSpans(loginHintView, hint, new String[]{"inicie sesión"});
                        } else {
                            FontManager.setTextWithSpans(loginHintView, hint, new String[]{"Log in", "login"});
                        }
                    }

                } else {
                    // A null result likewise gets the login prompt.
                    FontManager.setButtonTextWithStyle(loginButton, SkinHelper.lookupString("spotify_Log_in"), Typeface.NORMAL);

                    String login = SkinHelper.lookupString("spotify_Log_in");

                    String hint = SkinHelper.lookupString("spotify_To_enable_this_feature__Log_in_to_Spotify_");

                    if (login.equals("Anmelden")) {
                        FontManager.setTextWithSpans(loginHintView, hint, new String[]{"Melden", "an"});
                    } else if (login.equals("Connexion")) {
                        FontManager.setTextWithSpans(loginHintView, hint, new String[]{"connectez-vous"});
                    } else if (login.equals("Iniciar sesión")) {
                        FontManager.setTextWithSpans(loginHintView, hint, new String[]{"inicie sesión"});
                    } else {
                        FontManager.setTextWithSpans(loginHintView, hint, new String[]{"Log in", "login"});
                    }

                }

                // Reached after every success branch, hiding the loader shown before the request.
                WAApplication.instance.showLoading(getActivity(), false, null);
            }

            @Override
            public void onFailure(Exception error) {
                // A failed request also shows the login prompt, so the user can still log in or
                // skip.
                FontManager.setButtonTextWithStyle(loginButton, SkinHelper.lookupString("spotify_Log_in"), Typeface.NORMAL);

                String login = SkinHelper.lookupString("spotify_Log_in");

                String hint = SkinHelper.lookupString("spotify_To_enable_this_feature__Log_in_to_Spotify_");

                if (login.equals("Anmelden")) {
                    FontManager.setTextWithSpans(loginHintView, hint, new String[]{"Melden", "an"});
                } else if (login.equals("Connexion")) {
                    FontManager.setTextWithSpans(loginHintView, hint, new String[]{"connectez-vous"});
                } else if (login.equals("Iniciar sesión")) {
                    FontManager.setTextWithSpans(loginHintView, hint, new String[]{"inicie sesión"});
                } else {
                    FontManager.setTextWithSpans(loginHintView, hint, new String[]{"Log in", "login"});
                }

                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * Tags the auth launch. onActivityResult reads the "SOPTIFY_CODE" extra for request code 17
     * and the "SOPTIFY_TOKEN" extra for any other code.
     */
    static final int REQUEST_CODE = 17;

    /**
     * Does nothing when the fragment has no activity. Any exception from building or starting the
     * intent, such as ActivityNotFoundException, is printed and swallowed, so a failed launch
     * leaves the screen unchanged.
     */
    final void openSpotifyAuth() {
        try {

            FragmentActivity activity = getActivity();

            if (activity != null) {
                Intent intent = new Intent(activity, SpotifyAuthenticationActivity.class);
                // Started from the fragment rather than the activity, so the result arrives in
                // this fragment's onActivityResult with REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK proceeds; a cancelled auth leaves this screen as it is and shows no
        // failure screen.
        if (resultCode == Activity.RESULT_OK) {

            String token = null;

            if (requestCode == REQUEST_CODE) {
                token = data.getStringExtra("SOPTIFY_CODE");
            } else {
                token = data.getStringExtra("SOPTIFY_TOKEN");
            }

            // Every OK result reaches handleToken, which treats a null or empty value as a failed
            // login.
            handleToken(token);
        }
    }

    /**
     * Chains two asynchronous calls. swapRefreshCode turns the auth code into a token response,
     * and only its success triggers requestSpotifyLogin on the speaker with the hex-encoded
     * refresh token. An empty code or a null dataInfo.deviceItem goes straight to the failure
     * screen without any request.
     */
    private void handleToken(final String token) {
        // Logs only whether a token arrived, never the token itself.
        Log.d("SPOTIFY1111", "token received: " + !TextUtils.isEmpty(token));

        if (TextUtils.isEmpty(token)) {
            showLoginFailed();
        } else {

            // Declared final so the nested callbacks can capture it; it is dataInfo's device, not
            // tempDevice.
            final DeviceItem device = this.dataInfo.deviceItem;

            if (device == null) {
                showLoginFailed();
            } else {

                // This loader is hidden by showLoginSuccess or showLoginFailed at the end of the
                // chain.
                WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));

                SpotifyCommands.swapRefreshCode(token, new EmptyResultCallback() {

                    @Override
                    public void onSuccess(Object o) {
                        HttpResponse result = (HttpResponse) o;
                        String resultBody = result.body;

                        SpotifyTokenResponse response = GsonUtil.fromJson(resultBody, SpotifyTokenResponse.class);

                        // A null parse result is routed to this callback's own onFailure, so both
                        // problems share one path to the failure screen.
                        if (response == null) {
                            onFailure(new Exception("spotifyTokenResponse == null"));
                        } else {

                            String refreshCode = response.getRefresh_token();
                            String TAG = "FragSpotifyReadyInfo";

                            Log.i(TAG, "getRefreshToken onSuccess: result ");

                            // The refresh token is sent to the speaker in the hex form produced by
                            // StringUtils.toHex, not as raw text.
                            String hexCode = StringUtils.toHex(refreshCode);

                            // Nested inside the swap's success so the speaker is contacted only
                            // once a refresh token exists.
                            SpotifyCommands.requestSpotifyLogin(device, hexCode, new EmptyResultCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    HttpResponse result = (HttpResponse) o;

                                    // A null result goes through the failure path, so the loader
                                    // is hidden.
                                    if (result != null) {
                                        String resultBody = result.body;

                                        Log.i(TAG, "refreshSpotifyToken onSuccess: result " + resultBody);

                                        // Any non-null response counts as success; the body is
                                        // only logged, never checked.
                                        showLoginSuccess();
                                    } else {
                                        onFailure(new Exception("result == null"));
                                    }

                                }

                                @Override
                                public void onFailure(Exception error) {

                                    Log.i(TAG, "refreshSpotifyToken onFailure: error " + error.getMessage());

                                    showLoginFailed();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        String TAG = "FragSpotifyReadyInfo";
                        Log.i(TAG, "refreshSpotifyToken onFailure: error " + error.getMessage());

                        showLoginFailed();
                    }
                });
            }
        }
    }

    /**
     * Hides the loader and replaces this screen with FragSpotifyLoginSuccess, passing dataInfo and
     * the ezlink2 flag. When the fragment is detached it does nothing at all, including leaving
     * the loader up.
     */
    private void showLoginSuccess() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            WAApplication.instance.showLoading(activity, false, null);

            FragSpotifyLoginSuccess fragment = new FragSpotifyLoginSuccess();

            fragment.setDataInfo(dataInfo);
            fragment.setFromEzlink(isFromEzlink2());

            if (activity instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) activity).replaceFragment(fragment, false);
            } else {
                FragmentNavigator.replace(getActivity(), R.id.vcontent, fragment, false);
            }
        }
    }

    /**
     * Mirrors showLoginSuccess with FragSpotifyLoginFailed. Each failure branch in handleToken
     * ends here.
     */
    private void showLoginFailed() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            WAApplication.instance.showLoading(activity, false, null);

            FragSpotifyLoginFailed fragment = new FragSpotifyLoginFailed();

            fragment.setDataInfo(dataInfo);
            fragment.setFromEzlink(isFromEzlink2());

            if (activity instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) activity).replaceFragment(fragment, false);
            } else {
                FragmentNavigator.replace(getActivity(), R.id.vcontent, fragment, false);
            }
        }
    }
}
