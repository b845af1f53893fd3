/*
 * Drives the speaker-list page: a drag-sortable list where dropping one row on another groups
 * speakers, moves them between groups or makes them standalone. onCreate registers the fragment
 * with three observables and EventBus, and onDestroy removes every one of those registrations.
 * onCreateView runs initView, bindSlots and initUtils in that order, because each step uses views
 * or adapters made by the step before it. A drag starts in the controller's startDrag, which
 * copies the rows into deviceItems and sets dragItem. The drag and drop listeners then route to
 * handleDeviceDrop or handleSingleRoomDrop, and those call the grouping helpers. The helpers
 * change the local list first, then poll the devices on a Timer until the change appears or the
 * wait times out. The flags isOperating, isTimerBusy and the static isGroupOperating gate
 * refreshDeviceList, which rebuilds the list on the main thread through handler.
 */
package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.views.view.dslv.DragLineView;
import com.views.view.dslv.DragSortListView;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.PrivacyPolicyStatus;
import com.galsaza.action.SlaveDeviceActions;
import com.galsaza.action.alexa.AlexaActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.DeviceListAdapter2;
import com.galsaza.adapter.DeviceListAdapter2.ViewHolder;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.alexa.AlexaEntry;
import com.galsaza.model.amazon.AlexaLoginResult;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.event.EventNotifier;
import com.galsaza.model.playstate.PlayStateMessage;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.MessageMenuRightFragObject;
import com.galsaza.model.rightfrag_obervable.MessageType;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.utils.AppConstants;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.utils.ExternalAppUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.cache.ForcedUpgradeUtil;
import com.galsaza.utils.upgrade.UpgradeInfo;
import com.galsaza.view.dlg.GroupNameDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.PureConfigStore;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is also a java.util.Observer, so the singletons it registers with in onCreate call
 * update() with album, play-state, skin and list-action messages. It also receives UpgradeInfo and
 * AlexaEntry events through its EventBus subscriber methods.
 */
@SuppressLint("NewApi")
public class FragMenuContentRT extends FragTabBackBase implements Observer {
    /**
     * onCreateView inflates this layout only the first time. initView and bindSlots then look up
     * every view id they use inside it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_content_right_pure;
    }

    /**
     * rootView is kept across view re-creation instead of being inflated again. A View can have
     * only one parent, so a kept root that is still attached to its old container is detached
     * before it is returned. Without that step, adding it to the new container would throw
     * IllegalStateException. initView, bindSlots and initUtils run on every call, so the adapter,
     * the drag controller and all click listeners are rebuilt each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            // The view is inflated with a null parent, so the root's layout params come from the
            // layout alone and not from the container.
            rootView = inflater.inflate(getLayoutId(), null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
                parentViewGroup.removeView(rootView);
            }
        }
        // The order matters: bindSlots uses firstShowImage, knowButton and dragListView, which
        // initView assigns, and initUtils hides the pause-all button that initView made visible.
        initView();
        bindSlots();
        initUtils();

        Log.d("RUNNNSSS","这里执行了22");
        return rootView;
    }

    /**
     * Makes the pause-all label match the shared busy flag of the play state. updatePauseAllText
     * only posts the change, so the text changes on a later turn of the handler's looper.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updatePauseAllText(MenuSlideManager.getInstance().getPlayMediumState()
                .isBusy());
    }

    /**
     * When the application's bExitApp flag is set, resuming closes the host activity, stops
     * services and exits, and the list is not refreshed. Otherwise every resume rebuilds the list
     * through refreshDeviceList.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("RUNNNSSS","这里执行了44  WAApplication.instance.bExitApp="+WAApplication.instance.bExitApp);
        if (WAApplication.instance.bExitApp) {
            if (getActivity() != null)
                getActivity().finish();
            WAApplication.instance.closeServices();
            WAApplication.instance.exitApp();
        } else {
            refreshDeviceList();
        }
    }

    /**
     * The three drag-status texts are looked up once here. The preview code compares status
     * strings against these exact instances with equals, so they must be set before any drag
     * begins. Each addObserver and the EventBus register call must be matched in onDestroy, or the
     * singletons keep delivering to a destroyed fragment.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        resources = WAApplication.instance.getResources();
        dragCancelText = SkinHelper
                .lookupString("devicelist_Drag_and_drop_to_cancel");
        dragReleaseText = SkinHelper
                .lookupString("devicelist_Release_to_synchronous_play_with");
        singleModeText = SkinHelper
                .lookupString("devicelist_Drag_and_drop_to_enter_single_mode");
        EventNotifier.getInstance().addObserver(this);
        RightFragObservable.getInstance().addObserver(this);
        AlbumInfoObservable.getInstance().addObserver(this);
        EventBus.getDefault().register(this);
        Log.d("RUNNNSSS","这里执行了11");
    }

    /**
     * Clears the stored first-run status, then removes the fragment from the same three
     * observables and from EventBus that onCreate registered it with.
     */
    @Override
    public void onDestroy() {
        AppFirstTimeSessions.saveAppRunFirstStatus(false);
        EventNotifier.getInstance().deleteObserver(this);
        RightFragObservable.getInstance().deleteObserver(this);
        AlbumInfoObservable.getInstance().deleteObserver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Looks up every view, sets the initial texts and colours, builds the drag list and its
     * adapter, then applies the first-start state. The adapter is new on each call, because
     * onCreateView runs this method every time.
     */
    @Override
    public void initView() {
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);

        headerView = rootView.findViewById(R.id.vheader);

        // The lookup can return null when the layout has no new_update view, so the panel is only
        // hidden when it was found.
        newUpdateLayout = (RelativeLayout) rootView
                .findViewById(R.id.new_update);
        if (newUpdateLayout != null) {
            newUpdateLayout.setVisibility(View.GONE);
        }

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        addButton = (Button) rootView.findViewById(R.id.vadd);
        pauseAllButton = (TextView) rootView.findViewById(R.id.vpauseall);
        bottomAddText = (AutofitTextView) rootView
                .findViewById(R.id.tv_bottom_add);
        bottomAlexaText = (AutofitTextView) rootView
                .findViewById(R.id.tv_bottom_alexa);
        knowButton = (TextView) rootView.findViewById(R.id.vimg_know);
        firstStartLayout = (RelativeLayout) rootView
                .findViewById(R.id.vfirst_start_layout);

        firstShowImage = (ImageView) rootView.findViewById(R.id.first_show_iv);
        alexaIcon = (ImageView) rootView.findViewById(R.id.valexa_icon);

        // The first-show overlay stays visible until PureConfigStore records that it was
        // dismissed, which the overlay's click listener in bindSlots does.
        if (PureConfigStore.isFirstShowDone(getActivity())) {
            firstShowImage.setVisibility(View.GONE);
        } else {
            firstShowImage.setVisibility(View.VISIBLE);
        }

        // The label starts as the "play all" text and the button is made visible here. initUtils
        // hides it again right after bindSlots.
        pauseAllButton.setText(SkinHelper
                .lookupString("devicelist_Play_All"));
        pauseAllButton.setVisibility(View.VISIBLE);

        bottomAddText.setText(SkinHelper.lookupString("devicelist_Tap_here_to_set_up_a_new_speaker"));
        bottomAlexaText.setText(SkinHelper.lookupString("devicelist_Tap_here_to_browse_music_via_Alexa"));

        pauseAllButton
                .setBackgroundColor(ThemeColors.accentColor);


        FontManager.setTextWithStyle(titleView,
                SkinHelper.lookupString("setting_My_Pure_speakers"),
                Typeface.BOLD);
        moreButton.setVisibility(View.VISIBLE);

        // initDragList assigns dragListView and dragLineView, so it must run before the adapter is
        // attached and before bindSlots adds the drag and drop listeners.
        initDragList();

        deviceAdapter = new DeviceListAdapter2(getActivity(), this);

        dragListView.setAdapter(deviceAdapter);

        updateFirstStartViews();

        checkPrivacyPolicy();

        if (deviceAdapter != null) {
        }
    }

    private void checkPrivacyPolicy() {
        if (!PrivacyPolicyStatus.getPrivacyPolicyStatus()) {
        }
    }

    /**
     * Switches between two states. In first-run state the back, more, add and pause-all buttons
     * are disabled, knowButton is enabled, the list is hidden, the first-start panel is shown, and
     * the static RUDY_ViewPagerCompat.bScrollLeftRight is set to false. The other state reverses
     * each of these. Every view is null-checked, so a layout without one of them still works.
     * knowButton's click clears the stored first-run status and calls this again.
     */
    private void updateFirstStartViews() {
        boolean isFirstRun = false;

        if (AppFirstTimeSessions.getAppRunFirstStatus()) {
        }

        if (isFirstRun) {

            if (backButton != null) {
                backButton.setEnabled(false);
            }

            if (moreButton != null) {
                moreButton.setEnabled(false);
            }

            if (addButton != null) {
                addButton.setEnabled(false);
            }

            if (pauseAllButton != null) {
                pauseAllButton.setEnabled(false);
            }

            if (knowButton != null) {
                knowButton.setEnabled(true);
            }
            RUDY_ViewPagerCompat.bScrollLeftRight = false;

            if (dragListView != null) {
                dragListView.setVisibility(View.GONE);
            }

            if (firstStartLayout != null) {
                firstStartLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (backButton != null) {
                backButton.setEnabled(true);
            }

            if (moreButton != null) {
                moreButton.setEnabled(true);
            }

            if (addButton != null) {
                addButton.setEnabled(true);
            }

            if (pauseAllButton != null) {
                pauseAllButton.setEnabled(true);
            }

            if (knowButton != null) {
                knowButton.setEnabled(false);
            }
            RUDY_ViewPagerCompat.bScrollLeftRight = true;

            if (dragListView != null) {
                dragListView.setVisibility(View.VISIBLE);
            }

            if (firstStartLayout != null) {
                firstStartLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When isPlayAll is true the button shows the "play all" text, and when it is false it shows
     * "pause all". The text is set inside a Runnable posted to handler, so callers on observer or
     * callback threads do not touch the view themselves. handler was created with the no-argument
     * Handler constructor and so runs on the looper of the thread that built the fragment.
     */
    private void updatePauseAllText(final boolean isPlayAll) {
        if (handler == null)
            return;

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (isPlayAll) {
                    pauseAllButton.setText(SkinHelper
                            .lookupString("devicelist_Play_All"));
                } else {
                    pauseAllButton
                            .setText(SkinHelper
                                    .lookupString("devicelist_Pause_All"));
                }
            }
        });
    }

    /**
     * Adds the click listeners and the drag and drop listeners. It needs the views from initView,
     * and it is called again on each onCreateView, which replaces the earlier listeners on the
     * same views.
     */
    @Override
    public void bindSlots() {

        // Dismissing the overlay stores the done flag first, so initView hides the overlay on
        // every later view creation.
        firstShowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PureConfigStore.markFirstShowDone(getActivity());
                firstShowImage.setVisibility(View.GONE);
            }
        });
        knowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppFirstTimeSessions.saveAppRunFirstStatus(false);
                updateFirstStartViews();
            }
        });
        // Acts only when the application has a selected device. It casts the host activity to
        // MusicContentPagersActivity, so this fragment has to be hosted by that activity for the
        // button to work.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WAApplication.instance.selectedDevice != null) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            }
        });

        // Starts a device search and disables the button for five seconds so searches cannot
        // overlap. After the delay the device cache is cleared, WAApplication.initialized goes
        // back to false, the list is refreshed and the button is enabled again. The delayed
        // Runnable uses the same handler as the rest of the fragment.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moreButton.setEnabled(false);
                WAApplication.initialized = true;
                WAApplication.instance.mainService.search();
                WAApplication.instance.showToast(getActivity(), true,
                        SkinHelper.lookupString("devicelist_Please_wait"));
                // 5秒后重刷
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.deviceCache.clear();
                        WAApplication.initialized = false;
                        refreshDeviceList();
                        moreButton.setEnabled(true);
                    }
                }, 5000);
            }
        });

        // addButton is null-checked, but the vrl_add row below is used directly, so the layout
        // must contain vrl_add.
        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            LinkDeviceAddActivity.class);
                    startActivity(intent);
                }
            });
        }


        rootView.findViewById(R.id.vrl_add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        LinkDeviceAddActivity.class));
            }
        });


        // The branch depends on the selected device. If it has ext info with isSpotifyPlay set,
        // ExternalAppUtils opens that app. If not, launchAmazonApp(false) only checks whether the
        // companion package is installed; when it is, a second call with true launches it, and
        // when it is not, its store page is opened. With no selected device infoExt stays null, so
        // the install check runs.
        rootView.findViewById(R.id.vrl_alexa).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceItem currentDevice = WAApplication.instance.selectedDevice;
                DeviceInfoExt infoExt = null;
                if (currentDevice != null) {
                    infoExt = currentDevice.devInfoExt;
                }
                if (infoExt != null && infoExt.isSpotifyPlay()) {
                    ExternalAppUtils.openSpotify(getActivity());
                } else if (launchAmazonApp(false)) {
                    launchAmazonApp(true);
                } else {
                    openAmazonAppStore();
                }
            }
        });


        // playAll is the busy flag read before anything changes. When it is true, every eligible
        // device is paused and marked PAUSED_PLAYBACK locally. When it is false, each is played
        // and marked PLAYING. For example, with busy true the devices are paused, the label
        // becomes "play all" and busy becomes false, so the next tap plays them again.
        pauseAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean playAll = MenuSlideManager.getInstance()
                        .getPlayMediumState().isBusy();
                DeviceItem[] deviceItems = null;
                // Group mode sends the command only to master devices, and single mode sends it to
                // every registered device.
                if (WAApplication.instance.isGroupMode) {
                    deviceItems = (DeviceRegistry.getInstance()
                            .getMasterDevices()).toArray(new DeviceItem[0]);
                } else {
                    deviceItems = (DeviceRegistry.getInstance().getAllDevices())
                            .toArray(new DeviceItem[0]);
                }

                if (deviceItems != null) {
                    for (DeviceItem item : deviceItems) {
                        // Only devices with no ext info or in PLAYING, STOPPED or PAUSED_PLAYBACK
                        // state get the command. A device with null ext info gets the command but
                        // no local status update.
                        if (item != null && (item.devInfoExt == null || item.devInfoExt.getDlnaPlayStatus().equals("PLAYING") || item.devInfoExt.getDlnaPlayStatus().equals("STOPPED") || item.devInfoExt.getDlnaPlayStatus().equals("PAUSED_PLAYBACK"))) {
                            String deviceUuid = item.uuid;
                            // Devices without a DLNA service registered under their uuid are
                            // skipped without any command or status change.
                            DlnaService service = DlnaServiceManager.getInstance()
                                    .getService(deviceUuid);
                            if (service != null) {
                                if (playAll) {
                                    service.pause();
                                    // The status is set on the local ext info, so the rows can
                                    // show the new state right away.
                                    if (item.devInfoExt != null)
                                        item.devInfoExt
                                                .setDlnaPlayStatusByLocal("PAUSED_PLAYBACK");

                                } else {
                                    service.play();
                                    if (item.devInfoExt != null)
                                        item.devInfoExt
                                                .setDlnaPlayStatusByLocal("PLAYING");
                                }
                            }
                        }

                    }
                }

                // The label and the busy flag use the old playAll value, so both flip together
                // with the command that was just sent.
                updatePauseAllText(playAll);

                MenuSlideManager.getInstance().getPlayMediumState()
                        .setBusy(!playAll);
            }
        });

        // DragSortListView calls drag() each time the hover target changes, with isDrop false. The
        // handlers then only preview the status text and the connecting line, and nothing is sent
        // to devices.
        dragListView.setDragListener(new DragSortListView.DragListener() {
            @Override
            public void drag(int from, int to) {
                AppLogger.log("drag from to = " + from + "   " + to);
                if (WAApplication.instance.isGroupMode) {
                    handleDeviceDrop(from, to, false);
                } else {
                    handleSingleRoomDrop(from, to, false);
                }

            }
        });

        // A drop runs the same handler with isDrop true, and that is the only path that starts a
        // grouping action.
        dragListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (WAApplication.instance.isGroupMode) {
                    handleDeviceDrop(from, to, true);
                } else {
                    handleSingleRoomDrop(from, to, true);
                }
            }
        });
    }

    /**
     * Opens the store listing for the same package that launchAmazonApp checks, through an
     * ACTION_VIEW intent built from the store URL.
     */
    final void openAmazonAppStore() {

        Intent intent = new Intent();

        intent.setAction("android.intent.action.VIEW");

        Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");

        intent.setData(content_url);

        startActivity(intent);
    }

    /**
     * PackageManager.getLaunchIntentForPackage returns null when the package is not installed or
     * has no launcher activity, so a non-null intent is treated as installed. With bNavLaunch
     * false the method only reports this. With true it also starts the app.
     */
    final boolean launchAmazonApp(boolean bNavLaunch) {
        boolean bInstalled = false;
        Intent intent = WAApplication.instance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.amazon.dee.app");
        if (intent != null) {
            bInstalled = true;
            if (bNavLaunch)
                startActivity(intent);
        }
        return bInstalled;
    }

    /**
     * Runs last in onCreateView, after initView made the pause-all button visible, and hides it
     * again.
     */
    @Override
    public void initUtils() {
        hidePauseAllButton();
    }

    private void hidePauseAllButton() {
        pauseAllButton.setVisibility(View.GONE);
        if (AppConstants.enabled) {
        }
    }

    /**
     * Handles group-mode drags. Each device's pendSlave is "slave", "master" or "end release" (a
     * drop area), and the pair of values for the dragged row and the target row picks cancel,
     * release-to-join or single-mode. When there is a target, targetName and targetUuid name the
     * group master to join. The method is synchronized because drag and drop callbacks both call
     * it. Any exception is printed and leaves the drag state alone.
     */
    private synchronized void handleDeviceDrop(int from, int to, boolean isDrop) {
        try {
            if (dragItem != null) {
                String statusText = "";
                String targetName = "";
                String targetUuid = "";
                String draggedDeviceRouterUuid = dragItem.Router;
                String draggedDeviceUuid = dragItem.uuid;
                // to indexes the snapshot taken in startDrag, so the list's row order must match
                // that array. Despite their names, targetDeviceItemRouterUuid holds the target's
                // own uuid, and targetDeviceRouterUuid holds its Router.
                DeviceItem targetDeviceItem = deviceItems[to];
                String targetDeviceItemRouterUuid = targetDeviceItem.uuid;
                String targetDeviceRouterUuid = targetDeviceItem.Router;
                // 如果拖动和当前位置相同，取消拖动
                if (to == from) {
                    statusText = dragCancelText;
                    isOperating = false;
                } else if (dragItem.pendSlave.equals("slave")) {
                    // 如果拖动的device原先是slave
                    // 如果当前位置是slave,释放合群变更地址
                    if (targetDeviceItem.pendSlave.equals("slave")) {
                        // 如果拖动的device原先的地址和当前位置的地址相同，取消拖动
                        if (targetDeviceRouterUuid
                                .equals(draggedDeviceRouterUuid)) {
                            // A slave dropped on another slave of the same group, where both
                            // Routers match, changes nothing.
                            statusText = dragCancelText;
                            isOperating = false;
                        } else {
                            // A slave dropped on a slave of another group joins that group. The
                            // target group's master is found through the target row's Router, and
                            // the previous master through the dragged row's Router.
                            // joinGroupAsSlave receives the dragged device first, the previous
                            // master second and the new master third.
                            DeviceItem targetItem = DeviceRegistry.getInstance()
                                    .findDevice(targetDeviceRouterUuid);
                            statusText = dragReleaseText;
                            targetName = targetItem.Name;
                            targetUuid = targetItem.uuid;
                            if (isDrop) {
                                isOperating = true;
                                DeviceItem originItem = DeviceRegistry
                                        .getInstance().findDevice(
                                                draggedDeviceRouterUuid);
                                joinGroupAsSlave(dragItem, originItem,
                                        targetItem);
                            }
                        }
                    } else if (targetDeviceItem.pendSlave.equals("master")) {
                        // 如果当前位置是master,转换为目标master的slave
                        // 如果当前位置的master就是拖动的device原先的master，取消拖动
                        if (targetDeviceItemRouterUuid
                                .equals(draggedDeviceRouterUuid)) {
                            // A slave dropped on its own master's row is cancelled. The uuid of
                            // the target master equals the dragged device's Router.
                            statusText = dragCancelText;
                            isOperating = false;
                        } else {
                            // A slave dropped on the master of another group moves into that
                            // group, and the target row itself is the new master.
                            statusText = dragReleaseText;
                            targetName = targetDeviceItem.Name;
                            targetUuid = targetDeviceItem.uuid;
                            if (isDrop) {
                                isOperating = true;
                                DeviceItem originItem = DeviceRegistry
                                        .getInstance().findDevice(
                                                draggedDeviceRouterUuid);
                                joinGroupAsSlave(dragItem, originItem,
                                        targetDeviceItem);
                            }
                        }
                    } else if (targetDeviceItem.pendSlave.equals("end release")) {
                        // 如果当前位置是end release，变更为独立设备
                        AppLogger.info("DEVICE-OPRATION", logTag + "解组");
                        // A slave dropped on the release area becomes standalone, but only if its
                        // current master can still be found in DeviceRegistry. Without that master
                        // the drop does nothing and isOperating stays as it was.
                        statusText = singleModeText;
                        if (isDrop) {
                            DeviceItem originItem = DeviceRegistry
                                    .getInstance().findDevice(
                                            draggedDeviceRouterUuid);
                            if (originItem != null) {
                                isOperating = true;
                                doExitGroup(false, dragItem, originItem);
                            }
                        }
                    }
                } else if (dragItem.pendSlave.equals("master")) {
                    // 如果拖动的device原先是master
                    // 如果当前位置是slave，加入该slave所在的组
                    if (targetDeviceItem.pendSlave.equals("slave")) {
                        // A master dropped on one of its own slaves is cancelled, since that
                        // slave's Router is the dragged master's uuid.
                        if (targetDeviceRouterUuid
                                .equals(draggedDeviceUuid)) {
                            statusText = dragCancelText;
                            isOperating = false;
                        } else {
                            // A master dropped on another group's slave joins that slave's master.
                            // Afterwards the dragged master becomes a slave of the target, as
                            // addSlaveToGroup shows.
                            DeviceItem targetItem = DeviceRegistry
                                    .getInstance().findDevice(
                                            targetDeviceRouterUuid);
                            statusText = dragReleaseText;
                            targetName = targetItem.Name;
                            targetUuid = targetItem.uuid;
                            if (isDrop && targetItem != null) {
                                isOperating = true;
                                joinGroupAsMaster(dragItem, targetItem);
                            }
                        }
                    } else if (targetDeviceItem.pendSlave.equals("master")) {
                        // 如果拖动的位置是master,并且拖动的device的uuid和当前位置device的uuid相同，取消拖动
                        if (targetDeviceItemRouterUuid
                                .equals(draggedDeviceUuid)) {
                            // A master dropped on a master row with the same uuid is cancelled. If
                            // the uuids differ, the dragged master joins the target's group.
                            statusText = dragCancelText;
                            isOperating = false;
                        } else {
                            statusText = dragReleaseText;
                            targetName = targetDeviceItem.Name;
                            targetUuid = targetDeviceItem.uuid;
                            if (isDrop) {
                                isOperating = true;
                                joinGroupAsMaster(dragItem, targetDeviceItem);
                            }
                        }
                    } else if (targetDeviceItem.pendSlave.equals("end release")) {
                        // 释放解组变更地址
                        statusText = singleModeText;
                        // A master dropped on the release area dissolves its own group.
                        // doExitGroup then looks up its slaves itself, so no second device is
                        // passed.
                        if (isDrop) {
                            isOperating = true;
                            doExitGroup(true, dragItem, null);
                        }
                    }
                }

                // Only the hover preview changes the screen here. On a drop the helpers started
                // above rebuild the list themselves.
                if (!isDrop) {
                    if (AppConfig.useAlternateLayout) {
                        updateDeviceStatusTextWithLayout(statusText, targetName);
                    } else {
                        updateDeviceStatusText(statusText, targetName);
                    }
                    updateDragLinePoints(to, statusText, targetName, targetUuid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The release text is passed to String.format together with the target name. The name fills
     * the text's first format specifier if there is one, and is ignored if there is none. The view
     * group found for the dragged row is the row's first child. Master and masked rows keep the
     * status TextView in child 0 and hide child 1. Other rows nest one level deeper. A view tree
     * of another shape throws, and the exception is printed.
     */
    private void updateDeviceStatusText(String statusText, String name) {
        try {
            if (statusText.equals(dragReleaseText)) {
                statusText = String.format(statusText, name);
            }

            if (dragItem != null) {
                ViewGroup deviceItemViewGroup = findGroupViewByUuid(dragItem.uuid);
                if (deviceItemViewGroup != null) {
                    if (dragItem.pendSlave.equals("master")
                            || dragItem.pendMask.equals("mask")) {
                        View leftDeviceItemView = deviceItemViewGroup
                                .getChildAt(0);
                        TextView statusTextView = (TextView) leftDeviceItemView
                                .findViewById(R.id.vmenu_setting);
                        deviceItemViewGroup.getChildAt(1).setVisibility(
                                View.INVISIBLE);
                        statusTextView.setText(statusText);
                        statusTextView.setVisibility(View.VISIBLE);
                    } else {
                        View leftDeviceItemView = ((ViewGroup) deviceItemViewGroup
                                .getChildAt(0)).getChildAt(0);
                        TextView statusTextView = (TextView) leftDeviceItemView
                                .findViewById(R.id.vmenu_setting);
                        ((ViewGroup) deviceItemViewGroup.getChildAt(0))
                                .getChildAt(1).setVisibility(View.INVISIBLE);
                        statusTextView.setText(statusText);
                        statusTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like updateDeviceStatusText and also hides the sortview_selectbackground highlight
     * when the row has one. The layout choice comes from AppConfig.useAlternateLayout.
     */
    private void updateDeviceStatusTextWithLayout(String statusText,
                                                  String name) {
        try {
            if (statusText.equals(dragReleaseText)) {
                statusText = String.format(statusText, name);
            }

            if (dragItem != null) {
                ViewGroup deviceItemViewGroup = findGroupViewByUuid(dragItem.uuid);
                if (deviceItemViewGroup != null) {
                    if (dragItem.pendSlave.equals("master")
                            || dragItem.pendMask.equals("mask")) {
                        View leftDeviceItemView = deviceItemViewGroup
                                .getChildAt(0);
                        TextView statusTextView = (TextView) leftDeviceItemView
                                .findViewById(R.id.vmenu_setting);
                        deviceItemViewGroup.getChildAt(1).setVisibility(
                                View.INVISIBLE);
                        RelativeLayout relativeLayoutSelectBg = (RelativeLayout) deviceItemViewGroup
                                .findViewById(R.id.sortview_selectbackground);
                        if (relativeLayoutSelectBg != null) {
                            relativeLayoutSelectBg.setVisibility(View.INVISIBLE);
                        }

                        statusTextView.setText(statusText);
                        statusTextView.setVisibility(View.VISIBLE);
                    } else {
                        View leftDeviceItemView = ((ViewGroup) deviceItemViewGroup
                                .getChildAt(0)).getChildAt(0);
                        TextView statusTextView = (TextView) leftDeviceItemView
                                .findViewById(R.id.vmenu_setting);
                        ((ViewGroup) deviceItemViewGroup.getChildAt(0))
                                .getChildAt(1).setVisibility(View.INVISIBLE);
                        RelativeLayout relativeLayoutSelectBg = (RelativeLayout) deviceItemViewGroup
                                .findViewById(R.id.sortview_selectbackground);
                        if (relativeLayoutSelectBg != null) {
                            relativeLayoutSelectBg.setVisibility(View.INVISIBLE);
                        }
                        statusTextView.setText(statusText);
                        statusTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新拖动时的线的underdrawable的位置
    private void updateDragLinePoints(int currentDropPosition,
                                      String statusText, String name, String uuid) {
        // Positions the line drawn while dragging. It only acts while the list has a floating
        // view. Cancel and single-mode both collapse the line to 0, 0. For release, one end is the
        // centre of the floating view and the other is the target row's window top minus a quarter
        // of its height. If the target row is not visible, the top stays 0. Exceptions are
        // swallowed, so a failed lookup leaves the line as it was.
        try {
            if (dragListView.getmFloatView() != null) {
                if (statusText.equals(singleModeText)) {
                    dragLineView.setPointYs(0, 0);
                    AppLogger.debug("toPosition", "##1 toPosition"
                            + currentDropPosition);
                } else if (statusText.equals(dragCancelText)) {
                    dragLineView.setPointYs(0, 0);
                    AppLogger.debug("toPosition", "##2 toPosition"
                            + currentDropPosition);
                } else {
                    AppLogger.debug("toPosition", "##3 toPosition"
                            + currentDropPosition + "," + name + "," + uuid);
                    if (statusText.equals(dragReleaseText)) {
                        float sourceBottomViewY = 0;
                        float sourceTopViewY = 0;
                        float floatViewTipY = dragListView.getmFloatLoc().y;
                        ViewGroup deviceItemViewGroup = findGroupViewByUuid(uuid);
                        if (deviceItemViewGroup == null) {
                            sourceBottomViewY = floatViewTipY
                                    + dragListView.getmFloatViewHeight() / 2;
                        } else {

                            int[] location = new int[2];
                            deviceItemViewGroup.getLocationInWindow(location);// 获取在当前窗口内的绝对坐标
                            // Worked example: the float view is at y 400 with height 120, so its
                            // centre is 460. The row top is 200 with height 160, giving 200 - 40 =
                            // 160. 160 is not greater than 460, so the values are swapped and
                            // setPointYs(160, 460) draws from the row down to the floating view.
                            sourceBottomViewY = location[1] - deviceItemViewGroup.getMeasuredHeight() / 4;

                            sourceTopViewY = floatViewTipY
                                    + dragListView.getmFloatViewHeight() / 2;
                            if (!(sourceBottomViewY > sourceTopViewY)) {
                                float temp = sourceTopViewY;
                                sourceTopViewY = sourceBottomViewY;
                                sourceBottomViewY = temp;
                            }
                        }
                        dragLineView.setPointYs(sourceTopViewY, sourceBottomViewY);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Makes devices standalone. With isMasterExitFirst, itemFirst is a master and every device
     * whose Router is its uuid leaves the group; if it has none, the operation ends at once and
     * the list is refreshed. Otherwise itemFirst is a slave leaving itemSec's group, and nothing
     * happens unless itemSec is non-null. Rows are changed locally first, then the exit commands
     * are sent, then checkGroupStatus polls for the result.
     */
    private void doExitGroup(boolean isMasterExitFirst,
                             final DeviceItem itemFirst, final DeviceItem itemSec) {
        AppLogger.info("DEVICE-OPRATION",
                logTag + " doExitGroup start, fromMaster:" + isMasterExitFirst
                        + ", fromItem:" + (itemFirst == null ? "null" : itemFirst.ssidName)
                        + ", masterItem:" + (itemSec == null ? "null" : itemSec.ssidName));
        if (isMasterExitFirst) {
            List<DeviceItem> subDeviceList = DeviceGroupManager
                    .getInstance().getDevicesByRouter(itemFirst.uuid);
            if (subDeviceList.size() == 0) {
                AppLogger.info("DEVICE-OPRATION",
                        (logTag + " doExitGroup 没有子设备，无需进行解组操作"));
                isOperating = false;
                refreshDeviceList();
                return;
            }
        }

        // Setting the static isGroupOperating makes refreshDeviceList and showSetupIfNoDevices
        // skip their work until checkGroupStatus clears it. This keeps the local layout from being
        // replaced by stale registry data in the meantime.
        isGroupOperating = true;
        List<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
        if (isMasterExitFirst) {
            deviceItems.addAll(DeviceGroupManager
                    .getInstance().getDevicesByRouter(itemFirst.uuid));
        } else {
            if (itemSec != null) {
                deviceItems.addAll(Arrays
                        .asList(new DeviceItem[]{itemFirst}));
            }
        }

        List<DeviceItem> deviceList = new ArrayList<DeviceItem>();

        // this.deviceItems is the drag snapshot field, which the local list deviceItems shadows.
        // Cloning keeps the snapshot unchanged while the copies are marked.
        for (int i = 0; i < this.deviceItems.length; i++) {
            deviceList.add(this.deviceItems[i].cloneVal());
        }

        // 退组的设备在本地先标记为独立的主设备
        for (int i = 0; i < deviceItems.size(); i++) {
            for (int j2 = 0; j2 < deviceList.size(); j2++) {
                DeviceItem curItem = deviceList.get(j2);
                if (curItem.uuid.equals(deviceItems.get(i).uuid)) {
                    curItem.pendSlave = "master";
                    // Each leaving device gets its own made-up Router value, so arrange puts every
                    // one of them in a group of its own. For index 3 the Router is the current
                    // millisecond count followed by "pos3", and the alias is "RouterAlias3".
                    curItem.Router = System.currentTimeMillis() + "pos" + j2;
                    curItem.RouterAlias = "RouterAlias" + j2;
                }
            }

        }
        // arrange runs on the calling thread. Only the view update is posted to handler.
        final List<DeviceItem> sorted = deviceAdapter.arrange(deviceList);
        // If handler is null, neither the list update nor any exit command is sent.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<DeviceItem> tmpList = deviceAdapter.getSortedDevices();

                    dragListView.removeAllViewsInLayout();
                    updateGroupNameCache(tmpList);
                    deviceAdapter.setDevices(sorted);
                    Log.d("RUNNNSSS","111");
                    showSetupIfNoDevices();
                }
            });

            // uiRefreshEnabled stays false until checkGroupStatus reaches success or timeout, and
            // both of those paths set it back to true.
            WAApplication.instance.uiRefreshEnabled = false;
            if (isMasterExitFirst) {
                List<DeviceItem> subDeviceList = DeviceGroupManager
                        .getInstance().getDevicesByRouter(itemFirst.uuid);
                // For each former slave, an exit command goes through the master with the slave's
                // IP, the slave's DLNA service and registry entry are removed, and a search for
                // the master is started. The slaves are removed so that checkGroupStatus can
                // detect them when they reappear.
                for (DeviceItem subItem : subDeviceList) {
                    SlaveDeviceActions.exitGroup(itemFirst,
                            subItem.IP, null);
                    DlnaServiceManager.getInstance().removeService(subItem.uuid);
                    DeviceRegistry.getInstance()
                            .removeDevice(subItem.uuid);
                    WAApplication.serviceManager.searchDevice(itemFirst.uuid);
                }

                // itemSec is null on this path, so checkGroupStatus will not send setUnGroup
                // afterwards.
                checkGroupStatus(subDeviceList, true, itemSec);
            } else {
                // The exit command goes to the master with the slave's IP. The static
                // masterGroupUuid and slaveGroupUuid record the pair that checkGroupStatus's slave
                // branch reads.
                if (itemSec != null) {

                    SlaveDeviceActions.exitGroup(itemSec,
                            itemFirst.IP, null);
                    masterGroupUuid = itemSec.uuid;
                    slaveGroupUuid = itemFirst.uuid;
                    AppLogger.info("DEVICE-OPRATION", logTag
                            + " doExitGroup 子设备退组, masterGroupUUID:"
                            + masterGroupUuid + ", slaveGroupUUID:"
                            + slaveGroupUuid);

                    checkGroupStatus(
                            Arrays.asList(new DeviceItem[]{itemFirst}),
                            false, itemSec);
                }
            }
        }
    }

    /**
     * Despite its parameter names, this is called with the dragged master first and the target
     * device second, and it makes the first one a slave of the second. It fetches the target's
     * secure mode and stores the result in devStatus.psk. When the target's WifiChannel is "0", it
     * first loads the device properties and replaces devStatus with them. Then it calls
     * ApcliConfigAction.joinGroup, and addSlaveToGroup waits for the change to appear.
     */
    private void joinGroupAsMaster(final DeviceItem masterDevice,
                                   final DeviceItem slaveDevice) {
        final String loadingMessage = SkinHelper
                .lookupString("devicelist_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loadingMessage);

        SlaveDeviceActions.fetchSecureMode(slaveDevice,
                new SlaveDeviceActions.SecureModeCallback() {

                    @Override
                    public void onResult(String result, String digest) {
                        slaveDevice.devStatus.psk = result;
                        AppLogger.info("MUZO-UI", "wlanConnectAp WifiChannel: " + slaveDevice.devStatus.WifiChannel);
                        if (slaveDevice.devStatus.WifiChannel.equals("0")) {
                            DeviceCommands.fetchDeviceProperty(slaveDevice,
                                    new DeviceCommands.PropertyCallback() {

                                        @Override
                                        public void onSuccess(
                                                String responseStatus,
                                                DeviceProperty properties) {
                                            slaveDevice.devStatus = properties;
                                            AppLogger.info("AUDIOPROAUDIOPRO", "主音箱加组1");
                                            ApcliConfigAction.joinGroup(
                                                    masterDevice,
                                                    slaveDevice);
                                            addSlaveToGroup(masterDevice,
                                                    slaveDevice);

                                        }

                                        // Every failure path does the same cleanup: it clears
                                        // isTimerBusy, refreshes, hides the loading indicator,
                                        // shows the multi-room timeout text, clears isOperating
                                        // and enables UI refresh again.
                                        @Override
                                        public void onFailure(Throwable error) {
                                            isTimerBusy = false;
                                            refreshDeviceList();
                                            WAApplication.instance.showLoading(
                                                    getActivity(),
                                                    false, null);
                                            WAApplication.instance
                                                    .showToast(getActivity(),
                                                            true,
                                                            SkinHelper
                                                                    .lookupString("devicelist_Multi_room_mode_timed_out__refresh_system"));
                                            isOperating = false;
                                            WAApplication.instance.uiRefreshEnabled = true;
                                        }
                                    });

                        } else {
                            AppLogger.info("AUDIOPROAUDIOPRO", "主音箱加组2");
                            ApcliConfigAction.joinGroup(masterDevice, slaveDevice);
                            addSlaveToGroup(masterDevice, slaveDevice);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        isTimerBusy = false;
                        refreshDeviceList();
                        WAApplication.instance.showLoading(getActivity(), false,
                                null);
                        WAApplication.instance
                                .showToast(getActivity(),
                                        true,
                                        SkinHelper
                                                .lookupString("devicelist_Multi_room_mode_timed_out__refresh_system"));
                        isOperating = false;
                        WAApplication.instance.uiRefreshEnabled = true;
                    }
                });
    }

    /**
     * Moves a device that is already a slave into another group. It is called with the dragged
     * device, its previous master and the new master, in that order. The secure mode of the new
     * master is fetched first. Then ApcliConfigAction.moveToGroup runs and addSlaveToGroup waits
     * for the dragged device to appear under the new master.
     */
    private void joinGroupAsSlave(final DeviceItem masterDevice,
                                  final DeviceItem originalMasterDevice, final DeviceItem slaveDevice) {
        final String loadingMessage = SkinHelper
                .lookupString("devicelist_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loadingMessage);

        SlaveDeviceActions.fetchSecureMode(slaveDevice,
                new SlaveDeviceActions.SecureModeCallback() {

                    @Override
                    public void onResult(String result, String digest) {
                        slaveDevice.devStatus.psk = result;
                        AppLogger.info("AUDIOPROAUDIOPRO", "子音箱加组");
                        ApcliConfigAction.moveToGroup(masterDevice,
                                originalMasterDevice, slaveDevice);
                        addSlaveToGroup(masterDevice, slaveDevice);
                    }

                    @Override
                    public void onError(Throwable error) {
                        isTimerBusy = false;
                        refreshDeviceList();
                        WAApplication.instance.showLoading(getActivity(), false,
                                null);
                        WAApplication.instance
                                .showToast(getActivity(),
                                        true,
                                        SkinHelper
                                                .lookupString("devicelist_Multi_room_mode_timed_out__refresh_system"));
                        isOperating = false;
                        WAApplication.instance.uiRefreshEnabled = true;
                    }
                });
    }

    /**
     * The first argument becomes the slave and the second is its new master. The first snapshot
     * row with the slave's uuid is changed locally to slave, with Router set to the master's uuid
     * and RouterAlias to its Name, and the rearranged list is posted. A Timer then polls the
     * master's slave list every 3000 ms, starting after 3000 ms. It cancels itself on success or
     * after 35000 ms.
     */
    private void addSlaveToGroup(final DeviceItem slaveDevice,
                                 DeviceItem masterDevice) {
        final String loadingMessage = SkinHelper
                .lookupString("devicelist_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loadingMessage);
        WAApplication.instance.uiRefreshEnabled = false;
        AppLogger.debug("toPosition", slaveDevice.Router + " ====" + masterDevice.uuid);
        for (int i = 0; i < deviceItems.length; i++) {
            if (deviceItems[i].uuid.equals(slaveDevice.uuid)) {
                deviceItems[i].pendSlave = "slave";
                deviceItems[i].Router = masterDevice.uuid;
                deviceItems[i].RouterAlias = masterDevice.Name;
                break;
            }
        }
        final List<DeviceItem> sorted = deviceAdapter
                .arrange(Arrays.asList(deviceItems));
        // Without a handler the method returns before the Timer starts, so no polling or
        // completion handling happens.
        if (handler == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<DeviceItem> tmpList = deviceAdapter.getSortedDevices();

                dragListView.removeAllViewsInLayout();
                updateGroupNameCache(tmpList);
                deviceAdapter.setDevices(sorted);
                Log.d("RUNNNSSS","222");
                showSetupIfNoDevices();
            }
        });

        final Timer timer = new java.util.Timer();
        final long startTime = System.currentTimeMillis();

        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // Each tick only posts work to handler, so the timeout check, the flag changes and
                // the callbacks all start on the handler's thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Ticks fall at about 3, 6, ..., 33 seconds, which is at most 11 fetch
                        // attempts, and the tick at about 36 seconds times out. Ticks that arrive
                        // while a fetch is still running are skipped.
                        long DURATION = 35000L;
                        boolean isTimeout = (System.currentTimeMillis() - startTime) >= DURATION;
                        if (isTimeout) {
                            timer.cancel();
                            isTimerBusy = false;
                            refreshDeviceList();
                            WAApplication.instance.showLoading(getActivity(), false,
                                    null);
                            WAApplication.instance
                                    .showToast(getActivity(),
                                            true,
                                            SkinHelper
                                                    .lookupString("devicelist_Multi_room_mode_timed_out__refresh_system"));
                            isOperating = false;
                            WAApplication.instance.uiRefreshEnabled = true;
                        } else if (!isTimerBusy) {
                            // isTimerBusy is set before the fetch and cleared in both of its
                            // callbacks, so at most one slave-list request is running at a time.
                            isTimerBusy = true;
                            SlaveDeviceActions.fetchSlaveList(
                                    masterDevice,
                                    new SlaveDeviceActions.SlaveListCallback() {

                                        @Override
                                        public void onSlaveList(
                                                List<DeviceItem> slaveDevices) {
                                            DeviceItem slaveDeviceItem = null;

                                            boolean foundSlave = false;
                                            for (int i = 0; i < slaveDevices
                                                    .size(); i++) {
                                                slaveDeviceItem = slaveDevices
                                                        .get(i);
                                                if (slaveDeviceItem.uuid
                                                        .equals(slaveDevice.uuid)) {
                                                    foundSlave = true;
                                                    break;
                                                }
                                            }
                                            if (foundSlave) {
                                                timer.cancel();

                                                // With AppConfig.keepVolumeSync, the master's
                                                // current volume is copied into the slave's ext info
                                                // before updateDlnaDevice. setSlaveVolume then sends
                                                // the same value to the device.
                                                boolean keepVedio = AppConfig.keepVolumeSync;
                                                DeviceGroupManager
                                                        .getInstance()
                                                        .putDevice(slaveDeviceItem.uuid,
                                                                slaveDeviceItem);
                                                if (keepVedio) {
                                                    slaveDeviceItem.devInfoExt
                                                            .setDlnaCurrentVolume(masterDevice.devInfoExt
                                                                    .getDlnaCurrentVolume());
                                                }
                                                WAApplication.serviceManager
                                                        .updateDlnaDevice(slaveDeviceItem);

                                                WAApplication.serviceManager
                                                        .searchDevice(slaveDeviceItem.uuid);

                                                if (keepVedio) {
                                                    setSlaveVolume(
                                                            masterDevice,
                                                            slaveDeviceItem);
                                                }
                                                refreshDeviceList();
                                                WAApplication.instance.showLoading(
                                                        getActivity(),
                                                        false, null);
                                                WAApplication.instance
                                                        .showToast(getActivity(),
                                                                true,
                                                                SkinHelper
                                                                        .lookupString("devicelist_Multi_room_mode_successful"));
                                                isOperating = false;
                                                WAApplication.instance.uiRefreshEnabled = true;
                                                // With AppConfig.groupNamesEnabled, a successful
                                                // join also asks for a name for the master's group.
                                                if (AppConfig.groupNamesEnabled) {
                                                    showGroupNameDialog(masterDevice);
                                                }
                                            }

                                            // Cleared after every response, whether or not the
                                            // slave was found, so the next tick can fetch again.
                                            isTimerBusy = false;
                                        }

                                        @Override
                                        public void onError(
                                                Throwable error) {
                                            refreshDeviceList();
                                            isTimerBusy = false;
                                        }
                                    });
                        }
                    }
                });

            }

        }, 3000, 3000);
    }

    /**
     * Polls until a standalone change shows up. The Timer starts after 3000 ms and repeats every
     * 2000 ms, and it runs on the Timer thread, not through handler. refreshDeviceList posts its
     * own work. It stops after 40000 ms with the single-room timeout text. Each tick ends with
     * mainService.search(), including the tick that finishes or times out.
     */
    private void checkGroupStatus(final List<DeviceItem> deviceItems,
                                  final boolean isMaster, final DeviceItem masterItem) {
        AppLogger.info("DEVICE-OPRATION", new StringBuilder().append(
                this.logTag).append(" doCheckingGroup start, isMaster:")
                .append(isMaster).append(", deviceItems.size():")
                .append(deviceItems == null ? "null" : Integer.valueOf(deviceItems
                        .size())).append(", masterItem:")
                .append(masterItem == null ? "null" : masterItem.ssidName)
                .toString());
        String loadingMessage = SkinHelper
                .lookupString("devicelist_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loadingMessage);
        AppLogger.info("DEVICE-OPRATION",
                this.logTag + " doCheckingGroup 正在重新搜索");
        final long startTime = System.currentTimeMillis();
        final java.util.Timer timer = new java.util.Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                long endTime = System.currentTimeMillis();
                long DURATION = 40000L;
                boolean isTimeout = (endTime - startTime) >= DURATION;

                if (isTimeout) {
                    timer.cancel();
                    isGroupOperating = false;
                    onlineFromUpnp = false;
                    refreshDeviceList();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("devicelist_Single_room_mode_timed_out__refresh_system"));
                    isOperating = false;
                    WAApplication.instance.uiRefreshEnabled = true;
                    AppLogger.info("DEVICE-OPRATION", logTag + " doCheckingGroup 等待已超时");
                    return;
                }

                // In master mode the change counts as done when any former slave is found again in
                // DeviceRegistry. doExitGroup removed those slaves, so finding one means it came
                // back as its own device.
                boolean done = false;
                if (isMaster) {
                    for (DeviceItem item : deviceItems) {
                        DeviceItem curItem = DeviceRegistry
                                .getInstance().findDevice(item.uuid);
                        if (curItem != null) {
                            done = true;
                            break;
                        }
                    }
                } else {
                    AppLogger.info("DEVICE-OPRATION", logTag + " doCheckingGroup removeFromSlaveList:" + FragMenuContentRT.removeFromSlaveList + ", onlineFromUPNP:" + FragMenuContentRT.onlineFromUpnp);
                    // Slave mode finishes early when both static flags removeFromSlaveList and
                    // onlineFromUpnp are true. The slave is then dropped from DeviceGroupManager,
                    // and if the registry no longer holds it, the slave item is turned into a
                    // master using the IP and data of the itemsByUuid entry.
                    if (FragMenuContentRT.removeFromSlaveList && FragMenuContentRT.onlineFromUpnp) {
                        DeviceGroupManager.getInstance().removeDevice(FragMenuContentRT.slaveGroupUuid);
                        // The registry lock is held across the lookup and the item update, so both
                        // see the same registry state. unlock is reached on the normal path.
                        DeviceRegistry.getInstance().lock();
                        if (DeviceRegistry.getInstance().findDevice(FragMenuContentRT.slaveGroupUuid) == null) {
                            DeviceItem item = deviceItems.get(0);
                            DeviceItem adapterItem = DeviceRegistry.itemsByUuid.get(item.uuid);
                            if (adapterItem != null) {
                                item.IP = adapterItem.IP;
                                item.pendSlave = "master";
                                item.Router = "";
                                item.RouterAlias = "";
                                item.devStatus.setInternet(1);
                                item.IP = adapterItem.devStatus.apcli0;
                                item.devStatus.ssid = item.ssidName;
                                WAApplication.serviceManager.updateDlnaDevice(item);
                            }
                        }
                        DeviceRegistry.getInstance().unlock();
                        done = true;
                    } else {
                        // If the flags are not both set, slave mode counts as done once more than
                        // 5000 ms have passed, at the 7-second tick at the latest. A group-manager
                        // entry that is still there is changed to a master locally and removed
                        // from DeviceGroupManager.
                        done = (System.currentTimeMillis() - startTime) > 5000;
                        DeviceItem item = DeviceGroupManager.getInstance().getDevice(FragMenuContentRT.slaveGroupUuid);
                        if (item != null) {
                            AppLogger.info("DEVICE-OPRATION", "本地解组，找到子设备，本地更改为主设备");
                            item.pendSlave = "master";
                            item.Router = "";
                            item.RouterAlias = "";
                            item.devStatus.setInternet(1);
                            item.devStatus.ssid = item.ssidName;
                            WAApplication.serviceManager.updateDlnaDevice(item);
                            DeviceGroupManager.getInstance().removeDevice(FragMenuContentRT.slaveGroupUuid);
                        }
                    }
                }

                // Success clears isGroupOperating and onlineFromUpnp, refreshes, hides the loading
                // indicator, shows the single-room success text, and enables UI refresh again.
                if (done) {
                    timer.cancel();
                    isGroupOperating = false;
                    onlineFromUpnp = false;
                    refreshDeviceList();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("devicelist_Single_room_mode_successful"));
                    isOperating = false;
                    WAApplication.instance.uiRefreshEnabled = true;
                    AppLogger.info("DEVICE-OPRATION", logTag + " doCheckingGroup 单独播放成功 size:" + DeviceRegistry.getInstance().getAllDevices().size());
                    // In slave mode, if the master has no slaves left in DeviceGroupManager, it
                    // also receives DeviceCommands.setUnGroup.
                    if (!isMaster) {
                        if (masterItem != null) {
                            List<DeviceItem> list = DeviceGroupManager.getInstance().getDevicesByRouter(masterItem.uuid);
                            if (list == null || list.size() == 0) {
                                DeviceCommands.setUnGroup(masterItem, null);
                                AppLogger.info("DEVICE-OPRATION", logTag + " doCheckingGroup ,发送DeviceDebugAction.setUnGroup");
                            }
                        }
                    }
                }
                WAApplication.instance.mainService.search();

                long eTime = System.currentTimeMillis();
                System.out.println("实际耗时(ms) " + (eTime - endTime));

            }
        }, 3000, 2000);
    }

    /**
     * Sends the master's current volume from its ext info to the slave through the master. It is
     * used by addSlaveToGroup only when keepVolumeSync is on.
     */
    private void setSlaveVolume(final DeviceItem masterDevice,
                                final DeviceItem slaveDevice) {
        SlaveDeviceActions.setSlaveVolume(masterDevice, slaveDevice,
                masterDevice.devInfoExt.getDlnaCurrentVolume());
    }

    /**
     * Handles drags in single-room mode, where membership is the "mask" or "unmask" value of
     * pendMask. isOperating is cleared first, so only a drop that starts an action sets it again.
     * A non-slave row whose IP is SOFT_AP_ADDRESS cannot be dragged. The status defaults to the
     * cancel text. Any exception ends the call silently.
     */
    private void handleSingleRoomDrop(int from, int to, boolean isDrop) {
        this.isOperating = false;
        try {
            if (dragItem != null) {
                if (!dragItem.pendSlave.equals("slave")
                        && dragItem.IP.equals(ApcliConfigAction.SOFT_AP_ADDRESS)) {
                    return;
                }
                String originalDeviceRouter = dragItem.Router;
                // A row with an empty Router uses the device whose ipByUuid address is
                // SOFT_AP_ADDRESS. That device's name and uuid become the preview target.
                if (TextUtils.isEmpty(originalDeviceRouter)) {
                    for (Map.Entry<String, String> entry : DeviceRegistry.ipByUuid
                            .entrySet()) {

                        if (entry.getValue() != null
                                && entry.getValue()
                                .equals(ApcliConfigAction.SOFT_AP_ADDRESS)) {
                            originalDeviceRouter = entry.getKey();
                            break;
                        }
                    }
                }
                DeviceItem draggingItem = deviceItems[to];
                DeviceItem originalDevice = DeviceRegistry
                        .getInstance().findDevice(originalDeviceRouter);
                String toName = originalDevice.Name;
                String toUuid = originalDevice.uuid;

                String dragStatus = dragCancelText;
                // A masked row dropped on a master, or on an unmasked slave, is offered
                // release-to-join. The drop calls addMaskedDevice with the resolved device.
                if (dragItem.pendMask.equals("mask")) {
                    if (draggingItem.pendSlave.equals("master")) {
                        dragStatus = dragReleaseText;
                        if (isDrop) {
                            isOperating = true;
                            addMaskedDevice(dragItem, originalDevice);
                        }
                    } else if (draggingItem.pendSlave.equals("slave")
                            && draggingItem.pendMask.equals("unmask")) {
                        dragStatus = dragReleaseText;
                        if (isDrop) {
                            isOperating = true;
                            addMaskedDevice(dragItem, originalDevice);
                        }
                    }
                } else if (dragItem.pendMask.equals("unmask")) {
                    AppLogger.debug("dragdrop",
                            "from unmask --->" + draggingItem.pendSlave);
                    if (draggingItem.pendSlave.equals("end release")) {
                        dragStatus = singleModeText;
                        if (isDrop) {
                            isOperating = true;
                            removeSlaveFromGroup(dragItem,
                                    originalDevice);
                        }
                    }
                }

                if (!isDrop) {
                    if (AppConfig.useAlternateLayout) {
                        updateDeviceStatusTextWithLayout(dragStatus, toName);
                    } else {
                        updateDeviceStatusText(dragStatus, toName);
                    }

                    updateDragLinePoints(to, dragStatus, toName, toUuid);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends setDeviceMode to the resolved device with the dragged device's IP, then polls in
     * single-room mode until the dragged device reports pendMask "mask".
     */
    private void removeSlaveFromGroup(final DeviceItem draggingItem,
                                      final DeviceItem originalDevice) {
        final String slaveIp = originalDevice.IP;
        SlaveDeviceActions.setDeviceMode(originalDevice,
                draggingItem.IP, null);
        toggleMaskState(draggingItem, originalDevice, true);
    }

    /**
     * Sends setDeviceOption to the resolved device with the dragged device's IP, then polls in
     * multi-room mode until the dragged device reports "unmask".
     */
    private void addMaskedDevice(DeviceItem draggingItem,
                                 DeviceItem originalDevice) {
        final String slaveIp = originalDevice.IP;
        SlaveDeviceActions.setDeviceOption(originalDevice,
                draggingItem.IP, (SlaveDeviceActions.StringCallback) null);
        toggleMaskState(draggingItem, originalDevice, false);
    }

    /**
     * Flips the dragged snapshot row locally between mask and unmask and marks it slave, then
     * posts the rearranged list. A Timer then starts after 1000 ms and repeats every 3000 ms. It
     * fetches originalDevice's slave list until the dragged uuid appears with the expected
     * pendMask. The timeout is 15000 ms, and the toast texts depend on singleRoom.
     */
    private void toggleMaskState(final DeviceItem draggingItem,
                                 final DeviceItem originalDevice, final boolean singleRoom) {
        String loadingMessage = SkinHelper
                .lookupString("devicelist_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loadingMessage);

        WAApplication.instance.uiRefreshEnabled = false;
        for (int i = 0; i < deviceItems.length; i++) {
            DeviceItem item = deviceItems[i];
            if (item.uuid.equals(draggingItem.uuid)) {
                deviceItems[i].pendSlave = "slave";
                deviceItems[i].pendMask = draggingItem.pendMask
                        .equals("mask") ? "unmask" : "mask";

                break;
            }
        }

        final List<DeviceItem> sorted = deviceAdapter
                .arrange(Arrays.asList(deviceItems));
        if (handler == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<DeviceItem> tmpList = deviceAdapter.getSortedDevices();
                dragListView.removeAllViewsInLayout();
                updateGroupNameCache(tmpList);
                deviceAdapter.setDevices(sorted);
                Log.d("RUNNNSSS","333");
                showSetupIfNoDevices();
            }
        });

        final Timer timer = new java.util.Timer();
        final long startTime = System.currentTimeMillis();

        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Ticks fall at about 1, 4, 7, 10 and 13 seconds, which gives at most five
                        // fetches, and the tick at about 16 seconds times out.
                        long DURATION = 15000L;
                        boolean isTimeout = (System.currentTimeMillis() - startTime) >= DURATION;
                        AppLogger.warn("wlanConnectAp", " isChecking ... isTimeout ? "
                                + isTimeout);
                        if (isTimeout) {
                            timer.cancel();
                            isTimerBusy = false;
                            refreshDeviceList();
                            WAApplication.instance.showLoading(getActivity(), false,
                                    null);
                            if (singleRoom) {
                                WAApplication.instance
                                        .showToast(getActivity(),
                                                true,
                                                SkinHelper
                                                        .lookupString("devicelist_Single_room_mode_timed_out__refresh_system"));
                            } else {
                                WAApplication.instance
                                        .showToast(getActivity(),
                                                true,
                                                SkinHelper
                                                        .lookupString("devicelist_Multi_room_mode_timed_out__refresh_system"));
                            }

                            isOperating = false;
                            WAApplication.instance.uiRefreshEnabled = true;
                        } else if (!isTimerBusy) {
                            isTimerBusy = true;
                            SlaveDeviceActions.fetchSlaveList(
                                    originalDevice,
                                    new SlaveDeviceActions.SlaveListCallback() {

                                        @Override
                                        public void onSlaveList(
                                                List<DeviceItem> slaveDevices) {
                                            DeviceItem slaveDeviceItem = null;

                                            boolean foundSlave = false;
                                            for (int i = 0; i < slaveDevices
                                                    .size(); i++) {
                                                slaveDeviceItem = slaveDevices
                                                        .get(i);
                                                // The expected value matches the local flip above.
                                                // Single-room waits for "mask" and multi-room for
                                                // "unmask". For example, an unmasked row dropped on
                                                // the release area became "mask" locally, and the
                                                // poll waits for the device to confirm "mask".
                                                if (singleRoom) {
                                                    if (slaveDeviceItem.uuid
                                                            .equals(draggingItem.uuid)
                                                            && slaveDeviceItem.pendMask
                                                            .equals("mask")) {
                                                        foundSlave = true;
                                                        break;
                                                    }
                                                } else {
                                                    if (slaveDeviceItem.uuid
                                                            .equals(draggingItem.uuid)
                                                            && slaveDeviceItem.pendMask
                                                            .equals("unmask")) {
                                                        foundSlave = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            // On a match the slave is filed under originalDevice
                                            // in DeviceGroupManager, and the registry entry's
                                            // pendMask is synced. selectedDevice is cleared before
                                            // the refresh, so showSetupIfNoDevices can pick a
                                            // master again.
                                            if (foundSlave) {
                                                slaveDeviceItem.Router = originalDevice.uuid;
                                                slaveDeviceItem.RouterAlias = originalDevice.Name;
                                                timer.cancel();
                                                DeviceGroupManager
                                                        .getInstance()
                                                        .putDevice(slaveDeviceItem.uuid,
                                                                slaveDeviceItem);
                                                DeviceItem selectedItem = DeviceRegistry
                                                        .getInstance()
                                                        .findDevice(slaveDeviceItem.uuid);
                                                if (selectedItem != null) {
                                                    selectedItem.pendMask = slaveDeviceItem.pendMask;
                                                }

                                                WAApplication.instance.selectedDevice = null;
                                                refreshDeviceList();
                                                WAApplication.instance.showLoading(
                                                        getActivity(),
                                                        false, null);
                                                if (singleRoom) {
                                                    WAApplication.instance
                                                            .showToast(getActivity(),
                                                                    true,
                                                                    SkinHelper
                                                                            .lookupString("devicelist_Single_room_mode_successful"));
                                                } else {
                                                    WAApplication.instance
                                                            .showToast(getActivity(),
                                                                    true,
                                                                    SkinHelper
                                                                            .lookupString("devicelist_Multi_room_mode_successful"));
                                                }

                                                isOperating = false;
                                                WAApplication.instance.uiRefreshEnabled = true;

                                            }

                                            isTimerBusy = false;
                                        }

                                        @Override
                                        public void onError(
                                                Throwable error) {
                                            // Unlike addSlaveToGroup, an error here only clears
                                            // the busy flag and does not refresh the list, so the
                                            // next tick simply tries again.
                                            isTimerBusy = false;
                                        }
                                    });
                        }
                    }
                });

            }

        }, 1000, 3000);
    }

    /**
     * Rebuilds the list on the handler thread. The adapter's sorted rows are taken, the list's
     * child views are dropped, the name caches are filled, the same rows are set back, and the
     * setup check runs. The rebuild is skipped when there is no activity, the app is in the
     * background, a firmware update is running, DeviceRegistry.enabled is set, or a standalone
     * change is in progress. The forced-upgrade scan runs outside the posted Runnable.
     */
    public void refreshDeviceList() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null
                        && ((WAApplication) getActivity().getApplication()).isAppInForeground()
                        && !FirmwareUpdateState.updating
                        && !DeviceRegistry.enabled
                        && !isGroupOperating) {
                    List<DeviceItem> tmpList = deviceAdapter
                            .getSortedDevices();
                    dragListView.removeAllViewsInLayout();
                    updateGroupNameCache(tmpList);
                    deviceAdapter.setDevices(tmpList);
                    showSetupIfNoDevices();
                }
            }
        });

        if (AppConfig.firmwareCheckEnabled) {
            scanDevicesThrottled();
        }
    }

    /**
     * Starts at 0, so the first scan runs at once.
     */
    long lastScanTime = 0;

    /**
     * Scans run at most once per 5000 ms. Calls at t and t + 3000 scan only once, and a call at t
     * + 5001 scans again. The timestamp is updated before the device check, so a call with an
     * empty registry also uses up the window. The scanner is created lazily on the first scan that
     * has devices.
     */
    private void scanDevicesThrottled() {
        // throttle scans to once every 5 seconds
        if (System.currentTimeMillis() - lastScanTime > 5000) {
            lastScanTime = System.currentTimeMillis();
            List<DeviceItem> items = DeviceRegistry.getInstance()
                    .getAllDevices();
            if (items != null && items.size() > 0) {
                if (deviceScanner == null) {
                    deviceScanner = new ForcedUpgradeUtil();
                }
                deviceScanner.checkForcedUpgrade(getActivity(), items);
            }
        }
    }

    /**
     * Created only by scanDevicesThrottled. Until a scan has run, appForceUpgrade has no scanner
     * to show the dialog with.
     */
    ForcedUpgradeUtil deviceScanner = null;

    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread, so the dialog is built there.
     * Delivery needs the registration made in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appForceUpgrade(UpgradeInfo event) {
        // Only a non-negative status with needUpdate set and a non-empty URL shows the dialog. The
        // dialog also needs a scanner that already exists.
        if (event != null && event.status >= 0) {
            if (event.needUpdate && !TextUtils.isEmpty(event.url)) {
                if (deviceScanner != null) {
                    deviceScanner.showUpgradeDialog(getActivity(), event.url);
                }
            }
        }
    }

    /**
     * Does nothing while isGroupOperating is set. With an empty registry it clears the
     * MenuSlideManager uuid and waits on a background thread. Otherwise, when nothing is selected,
     * it selects the first master row that is registered in both registry maps, has a DLNA service
     * and is not in build-backup state.
     */
    public void showSetupIfNoDevices() {
        if (isGroupOperating) {
            return;
        }
        // 没有设备时，等待后弹出添加设备界面
        if (!DeviceRegistry.getInstance().hasDevices()) {
            MenuSlideManager.getInstance().updateUuid(null);
            // The wait runs on its own thread so the one-second sleeps do not block the UI.
            new Thread() {
                @Override
                public void run() {
                    int count = 0;
                    // count is 1, 2, 3 and 4 after each increment, so there are four one-second
                    // checks. The thread returns early as soon as any master device appears.
                    while (count <= 3) {
                        count++;
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!(DeviceRegistry.getInstance().getMasterDevices().size() > 0)) {
                        } else {
                            return;
                        }
                    }
                    Log.d("KKKKK", MusicContentPagersActivity.isPaused + "");
                    Log.d("KKKKK", "LinkDeviceAddActivity=" + LinkDeviceAddActivity.resumed);
                    // The setup activity opens only if no firmware update is running, the add flow
                    // is not in a setting step or resumed, the host is not paused, the activity
                    // still exists and the app is in the foreground. FLAG_ACTIVITY_CLEAR_TOP
                    // reuses an existing instance in the task instead of stacking another one.
                    if (!FirmwareUpdateState.updating && !LinkDeviceAddActivity.settingStep
                            && !MusicContentPagersActivity.isPaused
                            && getActivity() != null
                            && ((WAApplication) getActivity()
                            .getApplication()).isAppInForeground() &&
                    		(!LinkDeviceAddActivity.resumed)) {
                        Intent intent = new Intent(getActivity(),
                                LinkDeviceAddActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("LinkLoader", "home oncreated");
                        startActivity(intent);
                    }
                }
            }.start();
        } else {
            if (WAApplication.instance.selectedDevice == null
                    && DeviceRegistry.getInstance().hasDevices()) {
                List<DeviceItem> deviceItems = deviceAdapter.getDevices();
                if (deviceItems != null && deviceItems.size() > 0) {
                    for (DeviceItem item : deviceItems) {
                        if (item.pendSlave.equals("master")) {
                            DeviceItem device = DeviceRegistry
                                    .getInstance().findDevice(item.uuid);
                            // The selected row must resolve to a registry device found through
                            // both findDevice and itemsByUuid, with a DLNA service and without the
                            // build-backup state. Otherwise the next master row is tried.
                            if (device != null && device.uuid != null
                                    && DeviceRegistry.itemsByUuid
                                    .get(device.uuid) != null
                                    && DlnaServiceManager.getInstance()
                                    .getService(device.uuid) != null
                                    && !item.devStatus.isBuildBackup()) {
                                deviceAdapter.selectDevice(device,
                                        false, false);
                                return;
                            }
                        }
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Builds the controller that makes the floating drag image, removes it afterwards, and decides
     * whether a drag may start. The handle ids and the sort and remove modes come from the public
     * fields, so changing those fields after initDragList has no effect on this controller.
     */
    public com.views.view.dslv.DragSortController createDragController(
            final DragSortListView listView) {

        com.views.view.dslv.DragSortController controller = new com.views.view.dslv.DragSortController(
                listView) {

            private ImageView floatImage;
            private ImageView floatBackground;
            private FrameLayout floatFrame;
            private Bitmap dragBitmap;
            private TextView floatText;
            // setBackgroundColor replaces floatColor, and createDragController passes Color.BLACK
            // to it.
            private int floatColor = Color.BLACK;
            private int dimColor = 0xaa000000;

            @Override
            public void setBackgroundColor(int bkgColor) {
                this.floatColor = bkgColor;
            }

            @Override
            public View onCreateFloatView(int position) {
                // Turns an adapter position into a visible child index by adding header rows and
                // subtracting the first visible position. For example, position 5 with one header
                // while position 2 is first visible gives child 4.
                View rowView = listView.getChildAt(position
                        + listView.getHeaderViewsCount()
                        - listView.getFirstVisiblePosition());

                if (rowView == null) {
                    return null;
                }

                rowView.setPressed(false);

                // The bitmap is copied with Bitmap.createBitmap while the drawing cache is on, so
                // it stays valid after the cache is switched off again.
                rowView.setDrawingCacheEnabled(true);

                this.dragBitmap = Bitmap.createBitmap(rowView
                        .getDrawingCache());

                rowView.setDrawingCacheEnabled(false);

                // The frame and its two image views are created once per controller and reused by
                // later drags.
                if (floatFrame == null) {
                    floatFrame = new FrameLayout(listView.getContext());
                    floatImage = new ImageView(FragMenuContentRT.this.getActivity());
                    floatBackground = new ImageView(FragMenuContentRT.this.getActivity());

                    floatFrame.addView(floatBackground);
                    floatFrame.addView(floatImage);
                    floatBackground.setBackgroundResource(R.drawable.ic_sortview_unknown_bg_black);
                    floatFrame.setBackgroundResource(R.drawable.ic_sortview_unknown_bg_black);
                }

                floatImage.setBackgroundColor(this.floatColor);
                floatImage.setPadding(0, 0, 0, 0);

                floatImage.setImageBitmap(dragBitmap);

                FrameLayout.LayoutParams framLP = new FrameLayout.LayoutParams(
                        rowView.getWidth(), rowView.getHeight());
                framLP.gravity = Gravity.CENTER;
                floatImage.setLayoutParams(framLP);
                // This second background call replaces floatColor with the percente_30_white
                // colour resource.
                floatImage.setBackgroundColor(FragMenuContentRT.this.getResources().getColor(R.color.percente_30_white));

                floatBackground.setLayoutParams(framLP);

                floatFrame.setBackgroundColor(this.floatColor);
                floatFrame.setPadding(0, 0, 0, 0);

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        rowView.getWidth(), rowView.getHeight());

                floatFrame.setLayoutParams(lp);

                // The list receives floatImage. floatFrame's layout params are set, but the frame
                // itself is not returned.
                return floatImage;
            }

            @Override
            public void onDestroyFloatView(View floatView) {
                if (floatView instanceof FrameLayout) {
                    ((FrameLayout) floatView).setBackgroundDrawable(null);
                }
                // The drag bitmap is recycled once the float view goes away. A later
                // onCreateFloatView() call creates a new one.
                this.dragBitmap.recycle();
                this.dragBitmap = null;

                // Clearing dragItem ends the drag state. Later drag or drop calls to the handlers
                // check it for null and then do nothing.
                dragItem = null;
                dragLineView.clearPoints();

                // startDrag turned UI refresh off. If the drop started no action, refresh is
                // turned back on and the list rebuilt here. If an action did start, its success or
                // timeout path does this instead.
                if (!isOperating) {
                    WAApplication.instance.uiRefreshEnabled = true;
                    refreshDeviceList();
                }
            }

            // Before the library starts a drag, the adapter rows are cloned into deviceItems, so
            // the local changes made later do not touch the adapter's items. dragItem becomes the
            // clone at dragPos. A drag is refused when there is only one real device or when the
            // dragged device is in build-backup state. In both cases the list's drag is cancelled
            // and true is returned.
            @Override
            public boolean startDrag(int dragPos, int downX, int downY) {
                deviceAdapter.refreshDropHint();

                DeviceItem[] copyDevicesItems = (deviceAdapter.getDevices())
                        .toArray(new DeviceItem[0]);
                deviceItems = new DeviceItem[copyDevicesItems.length];
                for (int i = 0; i < copyDevicesItems.length; i++) {
                    deviceItems[i] = copyDevicesItems[i].cloneVal();
                }
                dragItem = deviceItems[dragPos];
                int effectiveDeviceCount = 0;

                // The two drop-area placeholder uuids do not count, and counting stops at 2. Rows
                // A, first placeholder, B reach 2 and allow the drag. Rows A and first placeholder
                // stay at 1 and refuse it.
                for (DeviceItem item : deviceAdapter.getDevices()) {
                    if (item.uuid.equals("end release first uuid")||item.uuid.equals("end release remain uuid")){
                        continue;
                    }
                    effectiveDeviceCount += 1;
                    if (effectiveDeviceCount >= 2) {
                        break;
                    }
                }

                boolean superDragStarted = false;
                if (effectiveDeviceCount == 1) {
                    dragListView.cancelDrag();
                    superDragStarted = true;

                } else if (dragItem != null
                        && dragItem.devStatus.isBuildBackup()) {
                    dragListView.cancelDrag();
                    deviceAdapter.checkFirmwareError(dragItem);
                    superDragStarted = true;
                } else {
                    dragPosition = dragPos;

                    // isOperating and the disabled UI refresh keep observer messages and refreshes
                    // from rebuilding the list during the drag, until onDestroyFloatView or the
                    // started action clears them.
                    isOperating = true;
                    WAApplication.instance.uiRefreshEnabled = false;
                    superDragStarted = super.startDrag(dragPos, downX,
                            downY);
                }
                return superDragStarted;
            }
        };
        controller.setFlingHandleId(R.id.drag_handle_none);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);

        // The values come from the public fields: sortMode 2, removeMode 1, sort on, remove off.
        // What these numbers mean is set by DragSortController.
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(sortMode);
        controller.setRemoveMode(removeMode);
        controller.setBackgroundColor(Color.BLACK);

        controller.setOnRowTapListener(new com.views.view.dslv.DragSortController.OnRowTapListener() {

            // A row tap is forwarded as a click on the row's vsong_album view. The child index
            // here is position minus first visible, with no adjustment for headers.
            @Override
            public void onRowTap(int position) {
                View targetView = dragListView.getChildAt(position
                        - dragListView.getFirstVisiblePosition());
                AppLogger.info("DEVICE-OPRATION", "onSingleTapUp pos..."
                        + position + " view: " + targetView);
                if (targetView != null) {
                    View targetImage = targetView.findViewById(R.id.vsong_album);
                    if (targetImage != null) {
                        targetImage.performClick();
                    }
                }
            }

            @Override
            public void onRowLongPress(int position) {

            }
        });
        return controller;
    }

    /**
     * Checks index i from lastVisible - 1 down to firstVisible as a child index of the list. It
     * returns the row's first child whose ViewHolder tag has the wanted uuid, and null if none
     * matches. An exception at one index, such as a missing tag or a failed cast, only skips that
     * index.
     */
    private ViewGroup findGroupViewByUuid(String uuid) {
        int firstVisibleItemPosition = dragListView.getFirstVisiblePosition();
        int lastVisibleItemPosition = dragListView.getLastVisiblePosition();
        for (int i = lastVisibleItemPosition - 1; i >= firstVisibleItemPosition; i--) {
            try {
                ViewGroup deviceItemViewGroup = (ViewGroup) dragListView
                        .getChildAt(i);
                if (deviceItemViewGroup == null) {
                    continue;
                }
                ViewGroup linearLayout = (ViewGroup) deviceItemViewGroup
                        .getChildAt(0);
                if (linearLayout == null) {
                    continue;
                }
                ViewHolder holder = (ViewHolder) linearLayout.getTag();
                if (holder.uuid.equals(uuid)) {
                    return linearLayout;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * With AppConfig.dragDisabled the list gets no controller and dragging is turned off.
     * Otherwise one controller serves as both the float-view manager and the touch listener, and
     * dragEnabled decides whether dragging is on. setPadding takes raw pixels, so the padding is
     * 10 px on each side.
     */
    private void initDragList() {
        dragLineView = (DragLineView) rootView
                .findViewById(R.id.vdslv_lines);
        dragListView = (DragSortListView) rootView
                .findViewById(R.id.vdslv);
        if (AppConfig.dragDisabled) {
            dragListView.setDragEnabled(false);
        } else {
            floatViewManager = createDragController(dragListView);
            dragListView.setFloatViewManager(floatViewManager);
            dragListView.setOnTouchListener(floatViewManager);
            dragListView.setDragEnabled(dragEnabled);
        }
        dragListView.setSwitchItemNow(false);
        dragListView.setPadding(10, 10, 10, 10);
    }

    /**
     * Routes observer messages. A cover update refreshes the list. A play state updates the
     * pause-all label. List-action messages either refresh, do nothing, notify the adapter or are
     * forwarded to handler for a single row. Add and remove actions are ignored while isOperating
     * is set, so a running drag or grouping is not rebuilt under the user.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data != null) {
            if (data instanceof AlbumInfoMessage) {
                MessageAlbumType type = ((AlbumInfoMessage) data)
                        .getType();
                if (type == MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) {
                    refreshDeviceList();
                }
            } else {
                if (data instanceof PlayStateMessage) {
                    PlayStateMessage playStateMessage = (PlayStateMessage) data;
                    if (playStateMessage.isPlaying()) {
                        updatePauseAllText(true);
                    } else {
                        updatePauseAllText(false);
                    }
                } else if (data instanceof SkinInstaller.SkinMessage) {
                    updateThemeWisound();
                }
                if (data instanceof MessageMenuRightFragObject) {
                    MessageMenuRightFragObject observable2 = (MessageMenuRightFragObject) data;

                    MessageType actionType = observable2.getType();
                    if (actionType.action
                            .equals("Action_Slave_Added")
                            || actionType.action
                            .equals("Action_Device_Added")) {
                        if (!isOperating) {
                            refreshDeviceList();
                        }
                    } else if (actionType.action
                            .equals("Action_Slave_Removed")
                            || actionType.action
                            .equals("Action_Device_Removed")) {
                        if (!isOperating) {
                            refreshDeviceList();
                        }
                    } else if (actionType.action
                            .equals("Update_Firmware_Fabriq")
                            || actionType.action
                            .equals("hide_group_devices_status")
                            || actionType.action
                            .equalsIgnoreCase("Action_Update_DragUI_Group_Volume")) {
                    } else if (actionType.action
                            .equals("Action_Device__Update_Status")) {
                        // Status changes only call notifyDataSetChanged on the handler thread,
                        // without dropping the list's child views.
                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {

                                    if (deviceAdapter != null) {
                                        deviceAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } else if (actionType.action
                            .equals("Action_Update_DragUI_All")) {
						// A full row update also rebuilds the whole list, then forwards the same
						// action for the row as the other DragUI actions do.
						refreshDeviceList();
						Message uiUpdateData = Message.obtain();
                        Bundle bundle = new Bundle();
                        String action = actionType.action;
                        MessageDataItem messageDataItem = (MessageDataItem) observable2
                                .getMessage();
                        bundle.putString("ActionType", action);
                        bundle.putSerializable("MessageData", messageDataItem);
                        uiUpdateData.setData(bundle);
                        handler.sendMessage(uiUpdateData);

                    } else if (actionType.action
                            .equals("Action_Update_DragUI_Volume")
                            || actionType.action
                            .equals("Action_Update_DragUI_Version")
                            || actionType.action
                            .equals("Action_Update_DragUI_AlbumInfo")
                            || actionType.action
                            .equals("Action_Update_DragUI_Battery")
                            || actionType.action
                            .equals("Action_Update_DragUI_Battery_Mains")
                            || actionType.action
                            .equals("Action_Update_DragUI_Channel")) {
                        // The action name and data go into a pooled Message, so handleMessage
                        // reads them on the handler's thread, whatever thread update() was called
                        // on.
                        Message uiUpdateData = Message.obtain();
                        Bundle bundle = new Bundle();
                        String action = actionType.action;
                        MessageDataItem messageDataItem = (MessageDataItem) observable2
                                .getMessage();
                        bundle.putString("ActionType", action);
                        bundle.putSerializable("MessageData", messageDataItem);
                        uiUpdateData.setData(bundle);
                        handler.sendMessage(uiUpdateData);
                    }
                }
            }
        }
    }

    /**
     * This Handler was created with the no-argument constructor, so it runs on the looper of the
     * thread that built the fragment. All posted list work in this class runs there. It handles
     * only messages whose data has the "ActionType" key, which update() adds.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle == null)
                return;
            if (bundle.containsKey("ActionType")) {
                String action = bundle.getString("ActionType");
                handleMessageAction(
                        (MessageDataItem) bundle.getSerializable("MessageData"),
                        action);
            }
        }
    };

    /**
     * Updates one visible row for a forwarded action. Before the uuid is checked, the settings
     * icon is set from the selected device's isSpotifyPlay flag, so every forwarded message
     * updates the icon. A null or empty uuid stops after that.
     */
    private void handleMessageAction(MessageDataItem messageData, String action) {
        if (messageData == null) {
            return;
        }

        boolean isSpotifyAccount = (WAApplication.instance.selectedDevice != null && WAApplication.instance.selectedDevice.devInfoExt != null) ? WAApplication.instance.selectedDevice.devInfoExt.isSpotifyPlay() : false;

        if (isSpotifyAccount) {
            alexaIcon.setImageResource(R.drawable.icon_spotify_setting);
        } else {
            alexaIcon.setImageResource(R.drawable.icon_alexa_setting);
        }

        String devUuid = messageData.strDevUUID;
        if (devUuid == null || devUuid.length() <= 0) {
            return;
        }

        int firstVisibleItemPosition = dragListView.getFirstVisiblePosition();
        int lastVisibleItemPosition = dragListView.getLastVisiblePosition();
        int len = lastVisibleItemPosition - firstVisibleItemPosition;
        DeviceItem device = null;
        // Checks child indexes 0 through last minus first. For example, with first 4 and last 9
        // that is children 0 to 5. The method returns at the first missing child or missing first
        // child, and at the first row whose uuid matches.
        for (int i = 0; i <= len; i++) {
            try {
                ViewGroup groupView = (ViewGroup) dragListView
                        .getChildAt(i);
                if (groupView == null) {
                    return;
                }
                View itemView = groupView.getChildAt(0);
                if (itemView == null) {
                    return;
                }

                Object viewHolderObject = itemView.getTag();
                if (viewHolderObject instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) viewHolderObject;
                    // The device is looked up in DeviceRegistry first, then in DeviceGroupManager,
                    // because slaves may exist only there. The child index i is what
                    // updateItemView receives as position.
                    if (holder != null && holder.uuid.equals(devUuid)) {
                        device = DeviceRegistry.getInstance()
                                .findDevice(devUuid);
                        if (device == null) {
                            device = DeviceGroupManager
                                    .getInstance().getDevice(devUuid);
                        }
                        if (device != null) {
                            updateItemView(messageData, action, i, holder,
                                    device);
                        }
                        return;
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps each action to an adapter update. Full updates bind without the flag and album updates
     * with it. Unknown actions, such as the battery-mains action forwarded by update(), bind the
     * same way album updates do. Volume goes through the adapter in group mode and straight to the
     * seek bar otherwise.
     */
    public void updateItemView(MessageDataItem messageData, String action,
                               int position, ViewHolder holder, DeviceItem device) {
        if (deviceAdapter == null)
            return;

        if (action.equals("Action_Update_DragUI_All")) {
            deviceAdapter.bindDeviceInfo(holder, device, position, false);
        } else if (action
                .equals("Action_Update_DragUI_AlbumInfo")) {
            deviceAdapter.bindDeviceInfo(holder, device, position, true);
        } else if (action
                .equals("Action_Update_DragUI_Volume")) {
            if (WAApplication.instance.isGroupMode) {
                deviceAdapter
                        .updateVolume(holder, device, position);
            } else {
                // In single mode the message data must hold an Integer. Any other type throws
                // here, and handleMessageAction's catch stops the update.
                int Volume = (Integer) messageData.obj;
                updateVolumeBar(holder, Volume);
            }
        } else if (action
                .equals("Action_Update_DragUI_Version")) {
            deviceAdapter.updateUpdateBadge(holder, device, position);
        } else if (action
                .equals("Action_Update_DragUI_Battery")) {
            deviceAdapter.updateBattery(holder, device, position);
        } else if (action
                .equals("Action_Update_DragUI_Channel")) {
            deviceAdapter.updateChannel(holder, device, position);
        } else {
            deviceAdapter.bindDeviceInfo(holder, device, position, true);
        }
    }

    /**
     * Each drawable is looked up only while its field is still null, so each is fetched once for
     * each fragment instance.
     */
    private void loadFabriqDrawables() {
        if (fabriqDrawable == null) {
            fabriqDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicelist_fabriq_002");
        }
        if (fabriqDrawableAlt == null) {
            fabriqDrawableAlt = SkinHelper.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicelist_fabr002");
        }
    }

    public ColorStateList getProgressTint(boolean mute) {
        return null;
    }

    /**
     * Only holders with a volume seek bar are changed. Volume 0 asks getProgressTint for the muted
     * tint and any higher value for the normal one. A tint is applied only when it is non-null and
     * the device runs API 21 or later, which setThumbTintList requires. The progress is not set
     * while the user presses the bar, so an incoming value does not override their drag.
     */
    public void updateVolumeBar(ViewHolder holder, int Volume) {

        Object currentVolTag = holder.volumeSeekBar;

        if (currentVolTag != null) {
            loadFabriqDrawables();

            if (holder.volumeIcon != null) {
                if (Volume > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ColorStateList color = getProgressTint(false);
                        if (color != null) {
                            holder.volumeSeekBar
                                    .setThumbTintList(color);
                        }

                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ColorStateList color = getProgressTint(true);
                        if (color != null) {
                            holder.volumeSeekBar
                                    .setThumbTintList(color);
                        }
                    }
                }
            }

            if (!holder.volumeSeekBar
                    .isPressed()) {
                holder.volumeSeekBar
                        .setProgress(Volume);
            }

        }
    }


    /**
     * Draws the line between the floating row and its target. updateDragLinePoints moves it, and
     * onDestroyFloatView clears it.
     */
    private DragLineView dragLineView;
    private DragSortListView dragListView;

    Button backButton;
    Button moreButton;
    Button addButton;
    TextView pauseAllButton;
    AutofitTextView bottomAddText;
    AutofitTextView bottomAlexaText;
    private com.views.view.dslv.DragSortController floatViewManager;

    DeviceListAdapter2 deviceAdapter;
    View headerView;
    private TextView knowButton = null;
    private RelativeLayout firstStartLayout = null;
    private RelativeLayout newUpdateLayout = null;
    TextView titleView;
    private ImageView firstShowImage;
    private ImageView alexaIcon;

    /**
     * The clone of the dragged row, set in startDrag and cleared in onDestroyFloatView. While it
     * is null, the drag handlers and the status-text methods do nothing.
     */
    DeviceItem dragItem;
    int dragPosition = -1;
    /**
     * Kept for the fragment's lifetime, so onCreateView can return the same tree again after
     * detaching it from its old parent.
     */
    View rootView;

    /**
     * The row snapshot cloned in startDrag. Drop positions index it, doExitGroup clones from it,
     * and addSlaveToGroup and toggleMaskState change it for their local updates before arranging
     * it.
     */
    DeviceItem[] deviceItems = null;

    static private String logTag = "FragMenuContentRT ";

    Drawable fabriqDrawable;
    Drawable fabriqDrawableAlt;
    private Resources resources = null;

    /**
     * Filled in onCreate. The preview code tells the three states apart by equals on these
     * strings, so two of them with the same text could not be told apart.
     */
    String dragCancelText;
    String dragReleaseText;
    String singleModeText;

    /**
     * Static uuid-keyed caches shared by all instances. updateGroupNameCache only adds entries, so
     * names of removed devices stay in the maps.
     */
    public static Map<String, String> deviceNames = new HashMap<String, String>();
    public static Map<String, String> groupNames = new HashMap<String, String>();

    public static boolean isPendingUpdate = false;
    public static boolean isGroupChanging = false;
    /**
     * Static and set by doExitGroup until checkGroupStatus succeeds or times out. While it is set,
     * refreshDeviceList skips its rebuild and showSetupIfNoDevices returns at once.
     */
    public static boolean isGroupOperating = false;

    // 删除从音箱
    public static boolean removeFromSlaveList = false;

    /**
     * Read together with removeFromSlaveList by checkGroupStatus's slave branch, and reset to
     * false there when the poll ends.
     */
    public static boolean onlineFromUpnp = false;
    // 组uuid
    public static String masterGroupUuid = "";
    // 子音箱uuid
    public static String slaveGroupUuid = "";

    private static boolean firstRun = true;

    /**
     * True from the start of a drag until the drop's action finishes, or until the float view is
     * removed when no action started. It decides whether update() may refresh and whether
     * onDestroyFloatView refreshes.
     */
    private boolean isOperating = false;

    /**
     * Shared by the polling in addSlaveToGroup and toggleMaskState, so at most one fetchSlaveList
     * request is running at a time. Every completion and timeout path clears it.
     */
    boolean isTimerBusy = false;

    /**
     * Read only when the controller is built in initDragList, so later changes need a new view
     * creation to take effect.
     */
    public int sortMode = 2;
    public boolean removeEnabled = false;
    public int removeMode = 1;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;

    /**
     * Only master rows with a uuid are cached, and the two placeholder rows are skipped. For a
     * master with uuid X and Name "Kitchen", deviceNames maps X to "Kitchen". groupNames also gets
     * X's groupName when AppConfig.groupNamesEnabled is set.
     */
    public void updateGroupNameCache(List<DeviceItem> tmpList) {
        for (int i = 0; i < tmpList.size(); i++) {
            DeviceItem item = tmpList.get(i);
            if (item == null || item.uuid == null) {
                continue;
            }
            if (item.uuid.equals("end release remain uuid")) {
                continue;
            }
            if (item.uuid.equals("end release first uuid")) {
                continue;
            }

            if (!item.pendSlave.equals("master")) {
                continue;
            }
            deviceNames.put(item.uuid, item.Name);
            if (AppConfig.groupNamesEnabled) {
                groupNames.put(item.uuid, item.groupName);
            }
        }
    }

    @Override
    public void updateThemeWisound() {
    }

    /**
     * Shown after a successful join. The current display name is filled in with the cursor at its
     * end. Confirming closes the dialog, and an empty name is not sent. A successful setGroupName
     * updates the registry item's groupName and refreshes through handler. On failure the dialog
     * is already closed and no retry follows.
     */
    private void showGroupNameDialog(final DeviceItem master) {
        final GroupNameDialog dialog = new GroupNameDialog(getActivity(), R.style.CustomDialog);
        dialog.show();

        final DeviceItem device = master;
        String currName = deviceAdapter.getDisplayGroupName(device);
        if (!StringUtils.isBlank(currName)) {
            dialog.nameEdit.setText(currName);
            dialog.nameEdit.setSelection(currName.length());
        }
        dialog.hintView.setVisibility(View.INVISIBLE);
        dialog.titleText.setTextColor(ThemeColors.accentColor);
        dialog.confirmText.setTextColor(ThemeColors.accentColor);
        dialog.setDialogTitle(SkinHelper.lookupString("audiopro_Please_enter_the_group_name"));
        dialog.setCancelText(SkinHelper.lookupString("devicelist_Cancel"));
        dialog.setConfirmText(SkinHelper.lookupString("OK"));
        dialog.setListener(new GroupNameDialog.Listener() {

            @Override
            public void onCancel() {
                dialog.closeDialog();
            }

            @Override
            public void onConfirm(final String newName) {
                dialog.closeDialog();
                if (!newName.isEmpty()) {
                    DeviceCommands.setGroupName(device, newName, new EmptyResultCallback() {

                        @Override
                        public void onSuccess(Object data) {
                            super.onSuccess(data);
                            DeviceItem itemToUpdate = DeviceRegistry.getInstance()
                                    .findDevice(device.uuid);
                            if (itemToUpdate != null) {
                                itemToUpdate.groupName = newName;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshDeviceList();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Exception error) {
                            super.onFailure(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * The entry's name is used as the device uuid for findDevice. The check runs only when the
     * device reports a non-blank alexa_ver and AppConfig.alexaEnabled is set. A "not login" reply
     * opens LinkDeviceAddActivity with ALEXA_SETUP false, while "login" only stores the device in
     * tempDevice. An error just hides the loading indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaAccountStatus(final AlexaEntry entry) {
        if (entry != null) {
            final DeviceItem device = DeviceRegistry.getInstance().findDevice(entry.name);
            if (device != null && !StringUtils.isBlank(device.devStatus.alexa_ver) && AppConfig.alexaEnabled) {

                String loadingMsg = SkinHelper.lookupString("devicelist_Please_wait");
                WAApplication.instance.showLoading(getActivity(), true, loadingMsg);
                AlexaActions.getUserInfo(device, "ALEXA", new AlexaActions.AlexaCallback(){

                    @Override
                    public void onSuccess2(AlexaLoginResult response) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.tempDevice = device;
                        if (response.msg.equals("login")) {


                        } else if (response.msg.equals("not login")) {
                            Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
                            intent.putExtra("ALEXA_SETUP", false);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(int err, Exception ex) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }

                });
            }
        }
    }

}
