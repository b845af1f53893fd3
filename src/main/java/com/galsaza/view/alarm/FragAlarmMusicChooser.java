/*
 * Lists the music sources an alarm can play and sends the user's choice to the matching picker.
 * initView builds the list: a preset entry first, then the sources from MusicSourceManager. A tap
 * dispatches on the item's source type: presets open a fragment in the same container, the other
 * known types start AlarmMusicSelectActivity with a MusicSourceType extra, and several first test
 * the device's capability flags through supportsSource, showing a firmware toast when the flag is
 * missing. Douban, iHeartRadio and Rhapsody ask the device for its account login state first and
 * pass the result on as hasLogin.
 */
package com.galsaza.view.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.douban.DoubanLoginManager;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.iheartradio.NIHeartRadioService;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.flags.Capability;
import com.galsaza.model.flags.CapabilityUtil;
import com.galsaza.model.local_music.MusicSourceManager;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.service.DlnaService;
import com.galsaza.view.alarm.adapter.ChooseMusicAdapter;
import com.galsaza.view.alarm.bean.AlarmSourceItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

public class FragAlarmMusicChooser extends FragTabAlarmBase {
    private View rootView;
    private ListView sourceListView;
    private ChooseMusicAdapter sourceAdapter;
    TextView titleView;
    private Button moreButton;
    private Button backButton;
    private View headerView;
    private String selectedSource = "";
    private String pendingSource = "";
    /**
     * Runs the 20-second timeouts that clear the loading indicator when a login query gets no
     * reply.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated against the container without attaching, so its layout parameters apply; a
        // reused root is detached from its old parent before being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_music_menu, container, false);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        headerView = rootView.findViewById(R.id.vheader);

        // INVISIBLE keeps the button's space in the header while hiding it.
        moreButton.setVisibility(View.INVISIBLE);
        titleView.setText(SkinHelper.lookupString("alarm_Music"));
        sourceListView = (ListView) rootView.findViewById(R.id.frg_ttmusic_listview);
        if (AppConfig.alarmSourceFlag) {

        }

        // A new list and adapter are built every time initView runs, including for a reused root
        // view.
        ArrayList<AlarmSourceItem> sources = buildSourceList();
        sourceAdapter = new ChooseMusicAdapter(getActivity(), sources);
        sourceListView.setAdapter(sourceAdapter);

        initPageView(rootView);
        rootView.findViewById(R.id.line_container).setBackgroundColor(ThemeColors.backgroundColor);
    }

    private ArrayList<AlarmSourceItem> buildSourceList() {
        ArrayList<AlarmSourceItem> resultList = new ArrayList<AlarmSourceItem>();

        // The preset entry always comes first, ahead of every source from MusicSourceManager.
        AlarmSourceItem presetItem = new AlarmSourceItem();
        presetItem.setTitle(SkinHelper.lookupString("alarm_Preset_Content"));
        presetItem.setSourceType("PresetSongs");
        presetItem.setItemType(1);

        resultList.add(presetItem);
        resultList.addAll(MusicSourceManager.getAlarmSources(getActivity()));
        return resultList;
    }

    @Override
    public void bindSlots() {
        // The root consumes every touch, so touches on blank areas are not passed to views lying
        // beneath in the same container.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back pops the fragment stack instead of finishing the activity.
                FragmentNavigator.popBack(getActivity());
            }
        });
        sourceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AlarmSourceItem item = (AlarmSourceItem) sourceAdapter.getItem(position);
                String sourceType = item.getSourceType();

                // Type names are compared ignoring case; a MyFavouriteQueue item, or a type that
                // matches none of the branches, has no effect.
                if (!sourceType.equalsIgnoreCase("MyFavouriteQueue")) {
                    if (sourceType.equalsIgnoreCase("PresetSongs")) {
                        FragmentNavigator.showFragment(getActivity(), R.id.vfrag, new FragAlarmPresetsChooser(), true);
                    } else if (sourceType.equalsIgnoreCase("TuneIn")) {
                        // TuneIn and Tidal open the picker directly, with no capability check.
                        startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "TuneIn"));
                    } else if (sourceType.equalsIgnoreCase("Douban")) {
                        // The number is the feature bit passed to supportsSource; when the device
                        // lacks it, the toast is shown and nothing opens.
                        if (!supportsSource(11, WAApplication.instance.tempDevice)) {
                            showOutOfDateToast();
                            return;
                        }
                        loginDouban();
                    } else if (sourceType.equalsIgnoreCase("iHeartRadio")) {
                        if (!supportsSource(17, WAApplication.instance.tempDevice)) {
                            showOutOfDateToast();
                            return;
                        }
                        loginIHeartRadio();
                    } else if (sourceType.equalsIgnoreCase("Ximalaya")) {
                        if (!supportsSource(15, WAApplication.instance.tempDevice)) {
                            showOutOfDateToast();
                            return;
                        }
                        startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "Ximalaya"));
                    } else if (sourceType.equalsIgnoreCase("Qingtingfm")) {
                        if (!supportsSource(14, WAApplication.instance.tempDevice)) {
                            showOutOfDateToast();
                            return;
                        }
                        startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "Qingtingfm"));
                    } else if (sourceType.equalsIgnoreCase("Rhapsody")) {
                        if (!supportsSource(23, WAApplication.instance.tempDevice)) {
                            showOutOfDateToast();
                            return;
                        }
                        loginRhapsody();
                    } else if (sourceType.equalsIgnoreCase("Tidal")) {
                        startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "Tidal"));
                    } else if (sourceType.equalsIgnoreCase(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL)) {
                    }
                }
            }
        });
    }

    /**
     * Returns true when there is no device, so it only blocks when a known device lacks the
     * feature. The Capability is built from capability and plm_support plus streamAll when that is
     * not -1, else streams, and hasExtFeature decides whether sourceId is set in it.
     */
    public static boolean supportsSource(int sourceId, DeviceItem deviceItem) {
        boolean supported = true;
        if (deviceItem != null) {
            int streams = deviceItem.devStatus.streams;
            int plmSupport = deviceItem.devStatus.plm_support;
            int capability = deviceItem.devStatus.capability;
            if (deviceItem.devStatus.streamAll != -1) {
                Capability streamCaps = new Capability(capability, plmSupport, deviceItem.devStatus.streamAll);
                if (!CapabilityUtil.hasExtFeature(streamCaps, sourceId)) {
                    supported = false;
                }
            } else {
                Capability holderCaps = new Capability(capability, plmSupport, streams);
                if (!CapabilityUtil.hasExtFeature(holderCaps, sourceId)) {
                    supported = false;
                }
            }

        }
        return supported;
    }

    @Override
    public void initUtils() {
        initPlaceholder();
    }

    private void initPlaceholder() {

    }

    /**
     * Uses the application context, so the toast does not depend on this fragment still having an
     * activity.
     */
    public void showOutOfDateToast() {
        Toast.makeText(WAApplication.instance.getApplicationContext(),
                SkinHelper.lookupString("content_Current_version_is_out_of_date__Please_upgrade_your_firmware_"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the device for the iHeartRadio user; a logged-in account is stored under the device
     * UUID before the picker opens.
     */
    private void loginIHeartRadio() {

        // Without a device, or its extended info, nothing is looked up.
        final DeviceInfoExt d = WAApplication.instance.tempDevice == null ? null : WAApplication.instance.tempDevice.devInfoExt;
        if (d == null) {
            return;
        }

        String txt = SkinHelper.lookupString("alarm_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, txt);
        // The 20-second timeout is not cancelled when the reply arrives, so it later hides the
        // indicator again either way.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }

        }, 20000);
        NIHeartRadioService.getInstance().fetchUserInfo(WAApplication.instance.tempDevice, "iHeartRadio",
                new NIHeartRadioService.UserInfoCallback() {
                    @Override
                    public void onUserInfo(NIHeartRadioGetUserInfoItem item) {
                        boolean hasLogin = false;
                        AppLog.AppLogger.log("MUZO-UI", "IHEART_NEW 从盒子获取用户信息成功！！！");
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        // Only Auto_Define counts as logged in; not login, action timeout and any
                        // other message are logged at most and open the picker with hasLogin
                        // false.
                        if (item.msg.equals("Auto_Define")) {// 已经有用户登录
                            AppLog.AppLogger.log("MUZO-UI", "IHEART_NEW 盒子已经有iHeartRadio用户登录！！！" + "      msg: " + item.msg
                                    + "  customRadio: " + item.customRadio + ", name: " + item.name
                                    + ", profileId: " + item.profileId);
                            hasLogin = true;
                            String uuid = d.getDeviceUUID();
                            NIHeartRadioManager.getInstance().saveUserInfo(item, uuid);
                        } else if (item.msg.equals("not login")) {// 没有用户登录
                            AppLog.AppLogger.log("MUZO-UI", "IHEART_NEW 盒子没有iHeartRadio用户登录！！！");
                        } else if (item.msg.equals("action timeout")) {
                            AppLog.AppLogger.log("MUZO-UI", "IHEART_NEW 用户登录超时！！！");
                        }

                        // A reply that comes after the page is left opens nothing.
                        if (getActivity() == null) {
                            return;
                        }
                        startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "iHeartRadio")
                                .putExtra("hasLogin", hasLogin));
                    }

                    // On an error no picker opens; the indicator is hidden and a failure toast is
                    // shown.
                    @Override
                    public void onError(Throwable error) {
                        AppLog.AppLogger.log("MUZO-UI", "IHEART_NEW 从盒子获取用户信息失败！！！");
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("alarm_Fail"));
                    }
                });

    }

    /**
     * Asks the device for Douban login details; both success and failure end in the picker.
     */
    private void loginDouban() {
        String txt = SkinHelper.lookupString("alarm_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, txt);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }

        }, 20000);

        DoubanLoginManager manager = new DoubanLoginManager();

        manager.getLoginInfo(WAApplication.instance.tempDevice, new DlnaService.DoubanCallback() {

            @Override
            public void onSuccess(SourceItemDouban item) {
                boolean hasLogin = false;
                WAApplication.instance.showLoading(getActivity(), false, null);
                // A reply that comes after the page is left opens nothing.
                if (getActivity() == null) {
                    return;
                }

                Intent intent = new Intent(getActivity(), AlarmMusicSelectActivity.class);
                // The login details from the device reply go into the intent only when isLoginOK
                // holds; otherwise the picker gets just the type and hasLogin false.
                if (item.isLoginOK()) {
                    hasLogin = true;
                    intent.putExtra("MarkSearch", item.MarkSearch);
                    intent.putExtra("Name", item.Name);
                    intent.putExtra("Icon", item.Icon);
                    intent.putExtra("Login_username", item.Login_username);
                    intent.putExtra("Login_password", item.Login_password);
                }
                intent.putExtra("MusicSourceType", "Douban").putExtra("hasLogin", hasLogin);
                startActivity(intent);
            }

            // Unlike the iHeartRadio and Rhapsody errors, a failure here still opens the picker,
            // with hasLogin false.
            @Override
            public void onFailure(Throwable error) {

                WAApplication.instance.showLoading(getActivity(), false, null);
                // A reply that comes after the page is left opens nothing.
                if (getActivity() == null) {
                    return;
                }
                startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "Douban").putExtra(
                        "hasLogin", false));
            }
        });
    }

    private void loginRhapsody() {
        // The device is required because its uuid keys both the request and the saved account.
        if (WAApplication.instance.tempDevice == null) {
            return;
        }
        String txt = SkinHelper.lookupString("alarm_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, txt);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }

        }, 20000);

        RhapsodyAccountManager.getInstance().getUserInfo(WAApplication.instance.tempDevice.uuid, "Rhapsody",
                new RhapsodyAccountManager.UserInfoCallback() {

                    @Override
                    public void onUserInfo(RhapsodyGetUserInfoItem item) {
                        boolean hasLogin = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);

                        // Only Auto_Define marks the user as logged in and saves the account under
                        // the device uuid; the other messages leave hasLogin false and still open
                        // the picker.
                        if (item.msg.equals("Auto_Define")) {// 已经有用户登录，存用户信息
                            hasLogin = true;
                            AccountProvider.getInstance().saveUserInfo(item, WAApplication.instance.tempDevice.uuid, "Rhapsody");

                        } else if (item.msg.equals("action timeout")) {

                        } else if (item.msg.equals("not login")) {

                        }
                        // A reply that comes after the page is left opens nothing.
                        if (getActivity() == null) {
                            return;
                        }
                        startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "Rhapsody")
                                .putExtra("hasLogin", hasLogin));
                    }

                    // On an error no picker opens; the indicator is hidden and a failure toast is
                    // shown.
                    @Override
                    public void onUserInfoError(Throwable error) {

                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("alarm_Fail"));

                    }
                });

    }
}
