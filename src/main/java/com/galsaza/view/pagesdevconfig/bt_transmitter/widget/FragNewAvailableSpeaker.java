/*
 * Runs the Bluetooth screen that lists speakers found by the device in WAApplication.tempDevice
 * and pairs with the one the user taps. initView builds the list, hides the retry panel, locks
 * selection, then asks the presenter to prepare and start discovery. The presenter calls back
 * through PairingView methods to update the list, spinner, dialogs, retry panel and selectable
 * state. While the fragment is resumed, EventBus delivers pairing events on the main thread; a
 * successful pairing of the selected speaker opens FragBTDevicesInfo. An offline event for the
 * same device finishes the activity.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.event_bus.DeviceStatusEventMessage;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.AvailableSpeakerPresenter;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.AvailableSpeakerPresenterImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.callback.PairingView;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTEventMessage;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragNewAvailableSpeaker extends FragBTTransmitterBase implements PairingView {

    private Button backButton;
    private TextView titleView;
    private ListView speakerList;
    private TextView tipView;
    private TextView subtitleView;
    private ImageView loadingImage;
    private TextView searchingView;
    private Button cancelButton;
    private RelativeLayout retryLayout;
    private TextView errorView;
    private ImageView closeImage;

    private Animation spinAnimation;
    private AvailableSpeakerPresenter presenter;
    private AvailableSpeakerAdapter speakerAdapter;
    /**
     * The same list reference is handed to the adapter, so positions from row clicks index
     * straight into it.
     */
    private List<BTDeviceItem> speakerItems = new ArrayList<>();
    private DeviceItem deviceItem;
    private String deviceUuid = "";
    // 当前点击项
    private BTDeviceItem selectedSpeaker;
    // 是否处于可选状态
    private boolean isSelectable = false;
    /**
     * A no-argument Handler posts to the Looper of the thread that built the fragment, so
     * updateDeviceList can queue message 1 and the adapter is refreshed on that thread.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                speakerAdapter.setDevices(speakerItems);
                speakerAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tempDevice must already be set before this fragment is created; a null value fails on
        // the next line.
        deviceItem = WAApplication.instance.tempDevice;
        deviceUuid = deviceItem.uuid;
        // The presenter is created here, before onCreateView, because initView calls it at the
        // end.
        presenter = new AvailableSpeakerPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflation, listeners and the first discovery
        // run only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_available_speaker, null);
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subscription exists only between onResume and onPause, so pairing or offline events
        // that arrive while the fragment is paused are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        speakerList = (ListView) rootView.findViewById(R.id.vlist);
        tipView = (TextView) rootView.findViewById(R.id.tv_1);
        subtitleView = (TextView) rootView.findViewById(R.id.tv_2);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        searchingView = (TextView) rootView.findViewById(R.id.tv_search);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        retryLayout = (RelativeLayout) rootView.findViewById(R.id.relayout2);
        errorView = (TextView) rootView.findViewById(R.id.tv_3);
        closeImage = (ImageView) rootView.findViewById(R.id.iv_close);
        backButton.setVisibility(View.INVISIBLE);
        titleView.setMaxWidth(resources.getDimensionPixelOffset(R.dimen.width_260));
        titleView.setTextSize(18);
        titleView.setText(SkinHelper.lookupString("devicelist_Bluetooth_Setting"));
        tipView.setText(SkinHelper.lookupString("devicelist_Available_Speakers"));
        subtitleView.setText(SkinHelper.lookupString("devicelist_Please_make_sure_your_speaker_is_in_pairing_mode_"));
        errorView.setText(SkinHelper.lookupString("devicelist_Unable_to_connect_to_your_Bluetooth_device__Please_try_again_"));
        closeImage.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_003);
        searchingView.setText(SkinHelper.lookupString("content_Searching") + "...");
        cancelButton.setText(SkinHelper.lookupString("devicelist_Cancel_Bluetooth_Setup"));

        spinAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_circle);
        LinearInterpolator interpolator = new LinearInterpolator(); // 设置匀速旋转
        spinAnimation.setInterpolator(interpolator);

        // An empty ViewStub is added as a list footer; it is added before setAdapter.
        speakerList.addFooterView(new ViewStub(getActivity()));
        speakerAdapter = new AvailableSpeakerAdapter(getActivity().getApplicationContext());
        speakerList.setAdapter(speakerAdapter);

        // 初始时隐藏重新连接布局
        hideRetryLayout();
        // 设置不可选状态
        setSelectable(false);
        // prepareDiscovery is called before startDiscovery on the same device, with null as the
        // second argument both times.
        presenter.prepareDiscovery(deviceItem, null);
        // 开始发现蓝牙设备
        presenter.startDiscovery(deviceItem, null);
    }

    @Override
    public void bindSlots() {

        speakerAdapter.setSpeakerListener(new AvailableSpeakerAdapter.OnSpeakerSelectedListener() {
            @Override
            public void onSpeakerSelected(final int position) {
                // Taps are ignored until the presenter calls setSelectable(true). The tapped item
                // is kept in selectedSpeaker so that onPairStatusChanged can match later events by
                // address.
                if (isSelectable) {
                    selectedSpeaker = speakerItems.get(position);
                    // 开启配对
                    presenter.startPairing(deviceItem, selectedSpeaker);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A detached fragment has no activity to navigate in, so the click does nothing
                // then.
                if (getActivity() != null) {
                    // 停止配对
                    presenter.stopPairing(true);
                    // 返回设备列表界面
                    openDevicesInfo();
                }
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the retry panel reopens selection through the fragment's flag alone, so
                // the next row click can start pairing again.
                isSelectable = true;
                hideRetryLayout();
            }
        });
    }

    @Override
    public void initUtils() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void showLoading() {
        // Both the view and the animation exist only after initView, so calls that come earlier
        // are ignored.
        if (loadingImage != null && spinAnimation != null) {
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(spinAnimation);
        }
    }

    @Override
    public void showProgress(boolean show) {
        if (getActivity() != null) {
            if (show) {
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("devicelist_Please_wait"));
            } else {
                WAApplication.instance.showToast(getActivity(), false, null);
            }
        }
    }

    @Override
    public void hideLoading() {
        if (loadingImage != null) {
            loadingImage.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }

    @Override
    public void showSearching() {
        if (searchingView != null) {
            searchingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSearching() {
        if (searchingView != null) {
            searchingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateDeviceList(Object result) {
        // Results of any other type are ignored. The list is replaced by the result's own list,
        // not merged with the old one, and the refresh is posted through updateHandler.
        if (result != null && result instanceof BTDiscoveryResultItem) {
            BTDiscoveryResultItem discovery = (BTDiscoveryResultItem) result;
            if (speakerItems == null) {
                speakerItems = new ArrayList<>();
            }

            speakerItems = discovery.btDeviceItemList;
            updateHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void showPairingFailed(String reason) {
        // A toast appears only when the reason is exactly "pairing failed"; any other reason, or a
        // blank one, shows nothing.
        if (!StringUtils.isBlank(reason) && reason.equals("pairing failed")) {
            // 显示配对失败提示
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("devicelist_Pairing_Failed"));
        }
    }

    @Override
    public void showConnecting() {
        // 显示连接中等待提示
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("devicelist_Start_connection"));
    }

    @Override
    public void showPairingOn() {
        // 显示配对打开中等待提示
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("devicelist_Pairing_On"));
    }

    @Override
    public void dismissProgress() {
        // 关闭等待提示框
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    @Override
    public void showRetryLayout() {
        if (retryLayout != null) {
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideRetryLayout() {
        if (retryLayout != null) {
            retryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
        if (speakerAdapter != null) {
            speakerAdapter.setSelectable(selectable);
            speakerAdapter.setDevices(speakerItems);
        }
    }

    @Override
    public void openDevicesInfo() {
        WeakReference<FragBTDevicesInfo> pr = new WeakReference<>(new FragBTDevicesInfo());
        FragmentNavigator.replaceFragment(getActivity(), R.id.frmlayout_bt, pr.get(), false);
        System.gc();
    }

    /**
     * 处理设备掉线
     */
    private void handleDeviceOffline(DeviceStatusEventMessage message) {
        // This local name hides the field, so the code below uses this.deviceUuid for the device
        // this screen is working on.
        String deviceUuid = message.getUuid();
        if (StringUtils.isBlank(deviceUuid)) {
            return;
        }
        // With no device to compare against, any offline event that carries a uuid closes the
        // activity.
        if (deviceItem == null || StringUtils.isBlank(this.deviceUuid)) {
            getActivity().finish();

            return;
        }
        // The uuids are compared through DeviceRegistry.isSameUuid, not String.equals.
        boolean inSameUuid = DeviceRegistry.getInstance().isSameUuid(deviceUuid, this.deviceUuid);
        if (inSameUuid) {
            if (getActivity() != null) {
                AppLog.INSTANCE.log("BLUETOOTH", "\u5f53\u524d\u64cd\u4f5c\u7684\u8bbe\u5907\u6389\u7ebf");
                getActivity().finish();
            }
        }
    }

    /**
     * 处理设备配对状态变更
     */
    private void onPairStatusChanged(String address, int status) {
        // Events for any address other than the selected speaker are ignored, and so is every
        // event received before a speaker has been tapped.
        if (selectedSpeaker != null && !StringUtils.isBlank(selectedSpeaker.address)
                && selectedSpeaker.address.equals(address)) {
            // Only BT_STATUS_OK acts here: it closes the wait dialog and opens the device info
            // page. Other statuses change nothing in this method.
            if (status == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.toInt()) {
                dismissProgress();
                openDevicesInfo();
            }
        }
    }

    /**
     * 接收配对回调事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBTEventMessage(BTEventMessage event) {
        AppLog.INSTANCE.log("BLUETOOTH", "\u641c\u7d22\u84dd\u7259\u9875\u9762\u8fde\u63a5\u53d8\u5316\u65f6\u56de\u8c03\u54cd\u5e94: " + event.toString());
        onPairStatusChanged(event.getAddress(), event.getBTPairStatus());
    }

    /**
     * 接收设备掉线回调事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStatusEventMessage(DeviceStatusEventMessage event) {
        AppLog.INSTANCE.log("BLUETOOTH", "\u641c\u7d22\u84dd\u7259\u9875\u9762\u8bbe\u5907\u6389\u7ebf\u56de\u8c03\u54cd\u5e94: " + event.toString() + ", \u5f53\u524d\u64cd\u4f5c\u8bbe\u5907\u7684\u6570\u636e: "
                        + deviceUuid);
        // Only event_dev_status 1 reaches the offline handling; events with any other status are
        // only logged.
        if (event.getEvent_dev_status() == 1) {
            handleDeviceOffline(event);
        }
    }
}
