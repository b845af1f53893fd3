/*
 * Shows and saves the signed-in account's explicit content flag. onCreateView builds the page
 * once. initView sets the switch from the cached user info, and bindSlots then connects the switch
 * to saveExplicitContent. A save posts the new value, and its callbacks reach the views through
 * the base class handler. On success they update the cached user info and the settings page; on
 * failure they put the switch back. setEnabled takes effect only when called before the view is
 * built, because initView reads it once.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iheart.IHeartApiUrls;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;
import config.colors.ColorConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Explicit content option of the signed-in radio account. The switch shows the user's custom
 * radio flag ("1" on, "0" off); a change is saved to the account's preferences, and on success
 * the cached user info and the settings page that opened this page are updated.
 */
public class NFragExplicitContent extends IHeartRadioBase {

    /**
     * Built once and kept, so a return to the page reuses the same view and listeners.
     */
    private View rootView = null;
    private Button backButton;
    private TextView titleView;
    private Button moreButton;
    private CompoundButton explicitSwitch;

    /**
     * Stays null when no opener sets it; the success path then skips the settings refresh.
     */
    private NFragPrivateMainSettings settingsFragment;
    /**
     * Read only in initView, so a setEnabled call after the view exists leaves the switch as it
     * is.
     */
    private boolean enabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // cview is set as well, so base class code that works on cview sees this layout. initView
        // must run before bindSlots, because bindSlots attaches listeners to the views initView
        // finds.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_iheartradio_settings_layout, null);
            cview = rootView;
            initView();
            bindSlots();
            initUtils();
            initPageView(rootView);
        }
        return rootView;
    }

    @Override
    public void initView() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        explicitSwitch = (CompoundButton) rootView.findViewById(R.id.switch_onoff);

        titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Explicit_Content").toUpperCase());
        moreButton.setVisibility(View.INVISIBLE);

        NIHeartRadioGetUserInfoItem userInfo = NIHeartRadioManager.getInstance().getCurrentUserInfo();
        // Set before bindSlots attaches the listener, so showing the stored state sends no save.
        // Missing user info, or any value other than "1", shows the switch off.
        explicitSwitch.setChecked(userInfo != null && "1".equals(userInfo.customRadio));
        explicitSwitch.setEnabled(enabled);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        explicitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveExplicitContent(isChecked);
            }
        });
    }

    @Override
    public void initUtils() {
        rootView.setBackgroundColor(ColorConfig.black141414);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragMenuContentCT.setFooterHidden(true);
    }

    /** The settings page whose custom radio row is refreshed after a change. */
    public void setSettingsFragment(NFragPrivateMainSettings settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    /** Whether the switch can be changed; it only shows the state otherwise. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Saves the flag under the signed-in user's id and session. A failure shows a toast and puts
     * the switch back.
     */
    private void saveExplicitContent(final boolean on) {
        // Without a signed-in user nothing is sent, and the switch keeps the position the user
        // gave it.
        final NIHeartRadioGetUserInfoItem userInfo = NIHeartRadioManager.getInstance().getCurrentUserInfo();
        if (userInfo == null) {
            return;
        }
        showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 20000);

        List<HttpClient.Param> headers = new ArrayList<HttpClient.Param>();
        // A missing id is sent as an empty string, in both the headers and the form.
        headers.add(new HttpClient.Param("X-User-Id", userInfo.profileId == null ? "" : userInfo.profileId));
        headers.add(new HttpClient.Param("X-Session-Id", userInfo.sessionId == null ? "" : userInfo.sessionId));
        List<HttpClient.Param> params = new ArrayList<HttpClient.Param>();
        params.add(new HttpClient.Param("profileId", userInfo.profileId == null ? "" : userInfo.profileId));
        params.add(new HttpClient.Param("sessionId", userInfo.sessionId == null ? "" : userInfo.sessionId));
        // The service gets "true" or "false", while the cached flag that initView reads uses "1"
        // or "0".
        params.add(new HttpClient.Param("custom.radio", on ? "true" : "false"));

        HttpClient2.getInstance().postHeadersAndForm(IHeartApiUrls.getSavePreferencesUrl(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Updates the cached user object itself, then stores it with saveUserInfo under
                // the base class's selectedUUID.
                userInfo.customRadio = on ? "1" : "0";
                NIHeartRadioManager.getInstance().saveUserInfo(userInfo, selectedUUID);
                // View work is posted to the base class handler instead of running inside the
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(null, false, 0);
                        if (settingsFragment != null) {
                            settingsFragment.refreshCustomRadio();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(null, false, 0);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Fail"));
                        // The listener is removed while the switch is put back, otherwise
                        // setChecked(!on) would call saveExplicitContent again; bindSlots then
                        // reattaches it. Example: turning the switch on fails, so it is set off
                        // again with no second request.
                        explicitSwitch.setOnCheckedChangeListener(null);
                        explicitSwitch.setChecked(!on);
                        bindSlots();
                    }
                });
            }
        }, headers, params);
    }

    @Override
    protected boolean useBlurBackground() { return false; }

    @Override
    protected int getBackgroundColor() { return ColorConfig.black141414; }
}
