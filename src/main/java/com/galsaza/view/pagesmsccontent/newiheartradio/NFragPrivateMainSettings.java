/*
 * Shows the radio service's settings list, which has a header row, and acts on taps. Tapping the
 * logged-in row asks to confirm logout, the explicit-content row pushes a sub-page, and the terms
 * and privacy rows open web pages in an external viewer. Rows are matched to actions by comparing
 * each item's title with localized strings, so the titles given through setItems must use that
 * same localized text. Confirming logout shows a loading indicator, calls the service's checkLogin
 * with logoutCallback, and on a result tells the hosting activity and replaces this page with the
 * index page. showLogoutDialog, onDestroy and dismissDialogs all share the one logoutDialog field.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iheart.IHeartApiUrls;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.iheartradio.NIHeartRadioService;
import com.galsaza.adapter.list.SettingsListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.HeartRadioLoginBase;
import com.galsaza.model.newiheartradio.IHeartRadioMenuItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;
import config.ThemeColors;
import config.colors.ColorConfig;

import java.util.List;

public class NFragPrivateMainSettings extends IHeartRadioBase {

    /**
     * Menu rows for the list; the click handler reads them by the same index the adapter shows, so
     * the two must hold the same list. The adapter gets them only in initView, so a later setItems
     * call changes just this field.
     */
    private List<IHeartRadioMenuItem> items;
    private SettingsListAdapter adapter;

    /**
     * Built once in onCreateView and returned on every later call, so the setup steps run once per
     * fragment instance.
     */
    private View rootView = null;
    View headerView ;
    private PTRListView listView4;
    private Button backButton;
    private TextView titleView;
    private Button moreButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: initView must come before bindSlots because bindSlots attaches
        // listeners to backButton and listView4, which initView looks up.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_iheartradio_settings_layout, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(rootView);
        }
        return rootView;
    }

    @Override
    public void initView() {
        headerView = rootView.findViewById(R.id.vheader);

        listView4 = (PTRListView) rootView.findViewById(R.id.vlist);
        listView4.setMode(PullToRefreshBase.Mode.BOTH);
        listView4.setJustScrolling(true);

        adapter = new SettingsListAdapter(getActivity());
        // If setItems has not been called before the view is built, the adapter starts with no
        // rows.
        if (null != items) {
            adapter.setItems(items);
        }
        listView4.setAdapter(adapter);

        backButton = (Button)rootView.findViewById(R.id.vback);
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        moreButton = (Button)rootView.findViewById(R.id.vmore);

        // INVISIBLE hides the more button but keeps its space in the header layout.
        titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Settings").toUpperCase());
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        listView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The four titles are looked up once, when the listener is built, and reused for every
            // tap.
            String s1 = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Logged_In_As");
            String s2 = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Explicit_Content");
            String s3 = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Terms_of_Use");
            String s4 = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Privacy_Policy");

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has a header row, so item positions are shifted by one
                position = position - 1;
                // Example: a tap on the header arrives as position 0 and becomes -1, so it is
                // ignored, while the first row arrives as 1 and becomes index 0. Rows that the
                // adapter reports as view type 0 are ignored too.
                if (position < 0 || NFragPrivateMainSettings.this.adapter.getItemViewType(position) == 0) {
                    return;
                }
                IHeartRadioMenuItem item = items.get(position);
                // A title that matches none of the four strings does nothing.
                if (item.title.equals(s1)) {
                    showLogoutDialog();
                } else if (item.title.equals(s2)) {
                    showExplicitContent();
                } else if (item.title.equals(s3)) {
                    openTermsOfUse();
                } else if(item.title.equals(s4)) {
                    openPrivacyPolicy();
                }
            }
        });
    }

    /**
     * The new page gets a reference back to this fragment and is added to the container taken from
     * itemInfo, on top of this page.
     */
    private void showExplicitContent() {
        NFragExplicitContent fragment = new NFragExplicitContent();
        fragment.setSettingsFragment(this);
        fragment.setEnabled(true);
        FragmentNavigator.addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the shared footer while this page is shown.
        FragMenuContentCT.setFooterHidden(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing logout dialog from outliving the fragment.
        if (null != logoutDialog && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    /**
     * Holds at most one dialog; showLogoutDialog dismisses any dialog still showing before it
     * creates a new one.
     */
    private ConfirmDialog logoutDialog = null;

    /**
     * Both link methods send a web address with ACTION_VIEW, so the page opens in whatever app
     * handles it, outside this activity.
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.iheart.com/news/iheartradiocom-privacy-and-cookie-notice-12516929/"));
        startActivity(intent);
    }

    private void openTermsOfUse() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.iheart.com/news/terms-of-use-11584658/"));
        startActivity(intent);
    }

    private void showLogoutDialog() {
        if (null != logoutDialog && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        // Touching outside the dialog is turned off, so only the Cancel and Log Out buttons close
        // it. Log Out starts logOut before the dialog closes.
        logoutDialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        logoutDialog.show();
        logoutDialog.setTitleText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Logout"));
        logoutDialog.setMessageText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Would_you_like_to_log_out_"));
        logoutDialog.setCancelButton(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Cancel"), ThemeColors.buttonTextColor);
        logoutDialog.setOptionButton(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Log_Out"), ThemeColors.buttonTextColor);
        logoutDialog.setOptionVisible(true);
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void clickCancel() {
                logoutDialog.dismiss();
            }

            @Override
            public void clickOption() {
                // The flag is set before logging out, and logoutCallback.onError sets it back to
                // false; a successful result leaves it true.
                IHeartApiUrls.sandboxEnabled = true;
                logOut();
                logoutDialog.dismiss();
            }
        });
    }

    @Override
    public void initUtils() {
        rootView.setBackgroundColor(ColorConfig.black141414);
    }

    public void setItems(List<IHeartRadioMenuItem> items) {
        this.items = items;
    }

    /**
     * The device depends on bAlarmMode: tempDevice in alarm mode, selectedDevice otherwise.
     */
    private void logOut() {
        WAApplication.instance.showLoading(getActivity(), true,
                SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Logging_out___"));
        // Hide the loading indicator after a timeout in case no result arrives
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Either callback hides the indicator first. This delayed hide is never removed,
                // so it still runs 20000 ms (20 s) after the request, even when a result came
                // earlier.
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        DeviceItem dItem = bAlarmMode ? WAApplication.instance.tempDevice : WAApplication.instance.selectedDevice;
        NIHeartRadioService.getInstance().checkLogin(dItem, "iHeartRadio", logoutCallback);
    }

    /**
     * The info argument is never read; any result counts as a completed logout.
     */
    private NIHeartRadioService.LoginCallback logoutCallback = new NIHeartRadioService.LoginCallback() {
        @Override
        public void onLoginResult(final HeartRadioLoginBase info) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (null != handler) {
                // The UI work is posted through handler so that it runs on that handler's thread.
                // If handler is null, only the indicator is hidden.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time the post runs; when getActivity
                        // is null the whole step is skipped.
                        if (getActivity() != null) {
                            if (getActivity() instanceof MusicContentPagersActivity) {
                                ((MusicContentPagersActivity) getActivity()).onIHeartRadioLogout();
                            } else if (getActivity() instanceof AlarmMusicSelectActivity) {
                                ((AlarmMusicSelectActivity) getActivity()).onIHeartRadioLogout();
                            }

                            // The index page reuses this page's itemInfo, so it shows in the same
                            // container and can navigate on from there.
                            NFragTabIndexPage fragment = new NFragTabIndexPage();
                            fragment.setItemInfo(itemInfo);
                            FragmentNavigator.showFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, false);
                        }

                    }
                });
            }
        }

        @Override
        public void onError(Throwable error) {
            // On failure the page stays as it is: the indicator is hidden, a localized toast
            // reports the failure and the sandbox flag is reset.
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Log_out_failed"));
            IHeartApiUrls.sandboxEnabled = false;
        }
    };

    /**
     * Reads the cached user info for selectedUUID and returns with no change if either the info or
     * its customRadio value is null. A value of "0" gives the Off label, "1" the On label, and any
     * other value an empty string. Needs the adapter, so it must be called after onCreateView.
     */
    public void refreshCustomRadio() {
        NIHeartRadioGetUserInfoItem userInfo = NIHeartRadioManager.getInstance().getUserInfo(selectedUUID);
        if (userInfo == null) return;
        if (userInfo.customRadio == null) return;

        String customRadio = "";
        if (userInfo.customRadio.equals("0")) {
            customRadio = SkinHelper.lookupString("iheartradio_Off");
        } else if (userInfo.customRadio.equals("1")) {
            customRadio = SkinHelper.lookupString("iheartradio_On");
        }

        adapter.setCustomRadio(customRadio);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void dismissDialogs() {
        super.dismissDialogs();
        if (null != logoutDialog && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    @Override
    protected boolean useBlurBackground() { return false; }

    /**
     * The same color that initUtils sets on the root view.
     */
    @Override
    protected int getBackgroundColor() { return ColorConfig.black141414; }
}
