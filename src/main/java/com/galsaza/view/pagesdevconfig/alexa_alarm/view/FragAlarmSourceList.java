/*
 * Lists the alarm audio sources and sends a tap to the matching setup page. loadSourceTypes builds
 * the rows the adapter shows, and bindSlots maps each row's source type to an action. Type 1 opens
 * the Spotify preset page at once, while type 2 first asks the device for its iHeartRadio sign-in
 * state. The reply comes through userInfoCallback, which passes it to the handler, so the next
 * page opens only while this page is resumed. onPause drops any reply still queued.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.iheartradio.NIHeartRadioService;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.AlarmSourceAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmSourceTypeItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

public class FragAlarmSourceList extends FragAlexaAlarmBase {

    EmptyRecyclerView recyclerView;
    Button backButton, moreButton;
    TextView titleView;
    AlarmSourceAdapter sourceAdapter;

    /**
     * Filled once by loadSourceTypes. A list index equals the adapter position passed to the row
     * click listener.
     */
    private List<AlarmSourceTypeItem> sourceTypes = new ArrayList<>();
    /**
     * Moves user-info results onto the main thread before a fragment transaction is started; what
     * 1 opens the signed-in view, 2 the signed-out view. A result that arrives while the page is
     * not resumed opens nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isResumed())
                return;
            switch (msg.what) {
                case 1: // user has signed in
                    showIHeartFragment(true);
                    break;
                case 2:// user not signed in
                    showIHeartFragment(false);
                    break;
            }
        }
    };
    /**
     * Receives the reply to the request made in openIHeartRadio and first hides the loading
     * indicator that call showed. "Auto_Define" means a user is already signed in on the device:
     * the user info is saved under the device's UUID before message 1 opens the signed-in view.
     * "not login" and "action timeout" both post message 2. Any other msg text only hides the
     * indicator and opens nothing.
     */
    NIHeartRadioService.UserInfoCallback userInfoCallback = new NIHeartRadioService.UserInfoCallback() {
        @Override
        public void onUserInfo(NIHeartRadioGetUserInfoItem userInfo) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            if (userInfo.msg.equals("Auto_Define")) {
                AppLog.logger.log("MUZO-UI", "IHEART_NEW 盒子已经有iHeartRadio用户登录！！！" + "      msg: " + userInfo.msg + "  customRadio: " + userInfo.customRadio +
                        ", name: " + userInfo.name + ", profileId: " + userInfo.profileId);
                String deviceUUID = WAApplication.instance.tempDevice.devInfoExt.getDeviceUUID();
                NIHeartRadioManager.getInstance().saveUserInfo(userInfo, deviceUUID);

                handler.sendEmptyMessage(1); // Auto_Define
            } else if (userInfo.msg.equals("not login")) {
                AppLog.logger.log("MUZO-UI", "IHEART_NEW 盒子没有iHeartRadio用户登录！！！");
                handler.sendEmptyMessage(2); // not login
            } else if (userInfo.msg.equals("action timeout")) {
                AppLog.logger.log("MUZO-UI", "IHEART_NEW 用户登录超时！！！");
                handler.sendEmptyMessage(2); // login timeout
            }
        }

        // On a failed request no page opens. The indicator is hidden and a load-failure toast is
        // shown, so the user can tap the row again.
        @Override
        public void onError(Throwable error) {
            AppLog.logger.log("MUZO-UI", "IHEART_NEW 从盒子获取用户信息失败: " + error.getMessage());
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("iheart_radio_loadfail"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call. When the user comes back from a
        // page pushed on top, the cached rootView is returned with its list and listeners
        // unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarms_source_list, null);
            initView();
            bindSlots();
            initUtils();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing pending messages here, together with the isResumed check in the handler, keeps
        // a late sign-in reply from starting a fragment transaction while the page is paused.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initView() {
        {
            recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recycle_view);
            titleView = (TextView) rootView.findViewById(R.id.vtitle);
            {
                backButton = (Button) rootView.findViewById(R.id.vback);
                moreButton = (Button) rootView.findViewById(R.id.vmore);
                titleView.setText("AUDIO");
                initPageView(rootView);
            }
        }

        // Runs before the adapter is created, so the rows are already in sourceTypes when the list
        // is handed to it.
        loadSourceTypes();

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        sourceAdapter = new AlarmSourceAdapter(getActivity());
        sourceAdapter.setData(sourceTypes);
        recyclerView.setAdapter(sourceAdapter);
    }

    @Override
    public void bindSlots() {
        {
            // Must run after initView, which creates backButton and sourceAdapter, the objects
            // these listeners attach to.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null)
                        FragmentNavigator.goBack(getActivity());
                }
            });
        }

        sourceAdapter.setOnItemClickListener(new AlarmSourceAdapter.OnSourceClickListener() {
            @Override
            public void onItemClick(int position) {
                AlarmSourceTypeItem item = sourceTypes.get(position);
                // The row's source type picks the action. With the rows from loadSourceTypes,
                // position 0 (type 1, Spotify) opens FragAlarmSpotify carrying the tapped item.
                // Position 1 (type 2, iHeartradio) starts the sign-in check. Any other type does
                // nothing.
                if (item.getSourceType() == 1) {
                    FragAlarmSpotify fragAlarmSpotify = new FragAlarmSpotify();
                    fragAlarmSpotify.setSourceTypeItem(item);
                    FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fragAlarmSpotify, true);
                } else if (item.getSourceType() == 2) {
                    openIHeartRadio();
                }
            }
        });

    }

    /**
     * Does nothing without a current device. Otherwise it shows a loading indicator and asks the
     * device for its iHeartRadio user; the reply arrives in userInfoCallback.
     */
    public void openIHeartRadio() {
        if (WAApplication.instance.tempDevice != null) {
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("content_Please_wait"));
            NIHeartRadioService.getInstance().fetchUserInfo(WAApplication.instance.tempDevice, "iHeartRadio", userInfoCallback);
        }
    }

    /**
     * Passes the sign-in result so FragAlarmiHeartMain can choose what to show, and pushes it into
     * the same container as the Spotify page.
     */
    private void showIHeartFragment(boolean isLogin) {
        FragAlarmiHeartMain fragAlarmiHeartMain = new FragAlarmiHeartMain();
        fragAlarmiHeartMain.setShowContent(isLogin);
        FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fragAlarmiHeartMain, true);
    }

    @Override
    public void initUtils() {
        {

        }
    }

    // Fills the list with the selectable alarm sources
    private void loadSourceTypes() {
        // Insertion order sets the row positions: Spotify at 0 with type 1, iHeartradio at 1 with
        // type 2. The click listener switches on the type, not the position.
        AlarmSourceTypeItem typeItem = new AlarmSourceTypeItem();
        typeItem.setName("Spotify");
        typeItem.setSourceType(1);
        sourceTypes.add(typeItem);
        AlarmSourceTypeItem iHeart = new AlarmSourceTypeItem();
        iHeart.setName("iHeartradio");
        iHeart.setSourceType(2);
        sourceTypes.add(iHeart);
    }
}
