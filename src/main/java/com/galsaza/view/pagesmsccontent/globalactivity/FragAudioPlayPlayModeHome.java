/*
 * Shows a play-source picker for the currently selected device, letting the user choose cloud,
 * Bluetooth, line-in or TF card playback. onCreateView builds or reuses the root view, then
 * initViews applies skin drawables and hides sources the device status does not support, and
 * bindListeners attaches one shared click listener. onResume highlights the source the device is
 * currently playing, based on its DLNA play medium and track source. A click sends a quiet mode
 * request and closes the host activity; the TF card choice first checks the play queue through a
 * callback, and Bluetooth, line-in and TF card also schedule a delayed reload broadcast.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.flags.Capability;
import com.galsaza.model.flags.CapabilityUtil;
import com.galsaza.service.PlayQueueHelper;

public class FragAudioPlayPlayModeHome extends FragGlobalBackBase {

    /**
     * Inflated once and kept across onCreateView calls, so the same view tree is returned each
     * time the fragment's view is recreated.
     */
    private View rootView = null;

    private ImageView cloudPlayImage = null;
    private ImageView bluetoothPlayImage = null;
    private ImageView lineInImage = null;
    private ImageView tfCardPlayImage = null;

    private DeviceInfoExt devInfo = null;
    /**
     * Bound to the thread that constructs the fragment; onResume and the queue callback post UI
     * work through it.
     */
    private Handler handler = new Handler();

    private TextView closeText = null;
    private TextView lineInText;

    TextView cloudPlayText;
    TextView bluetoothPlayText;
    TextView tfCardPlayText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On a second onCreateView the cached view may still be attached to its old container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_audioplaymode_home,
                    null);
        } else {
            // Android lets a view have only one parent, so the cached view is detached here before
            // it is returned and attached again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        // initViews must run before bindListeners, because the listeners are set on the views that
        // initViews looks up.
        initViews();
        bindListeners();
        onPostInit();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (null != handler) {
            // Posted rather than run inline, so the highlight is applied after the work already
            // queued on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reads the selected device's extended info on every resume, so the highlight
                    // follows the device's current state.
                    devInfo = WAApplication.instance.selectedDevice.devInfoExt;
                    // Branches are checked in order and only the first match is highlighted; for
                    // example, a play medium containing "BLUETOOTH" wins even if the track source
                    // names the USB queue.
                    if (devInfo.getDlnaPlayMedium().contains("BLUETOOTH") || devInfo.getDlnaTrackSource().contains("BLUETOOTH")) { // AudioPlayer蓝牙
                        Drawable mbmd = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_audioplay_bluetoothplay_selected");
                        if (null != mbmd) {
                            bluetoothPlayImage.setBackgroundDrawable(mbmd);
                        }
                    } else if (devInfo.getDlnaPlayMedium().contains("EXTERNAL_USB") || devInfo.getDlnaPlayMedium().contains("UDISK") || devInfo.getDlnaTrackSource().contains("USBDiskQueue")) { // tf/SD卡
                        Drawable mbmd = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_audioplay_tfcardplay_selected");
                        if (null != mbmd) {
                            tfCardPlayImage.setBackgroundDrawable(mbmd);
                        }
                    } else if (devInfo.getDlnaPlayMedium().contains("LINE-IN") || devInfo.getDlnaPlayMedium().contains("LINE-IN")) { // Linein
                        Drawable mbmd = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_audioplay_output_selected");
                        if (null != mbmd) {
                            lineInImage.setBackgroundDrawable(mbmd);
                        }
                    } else {// Cloudplay
                        // Reached when no earlier substring matches, including when both strings
                        // are empty.
                        Drawable mbmd = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_audioplay_cloudplay_selected");
                        if (null != mbmd) {
                            cloudPlayImage.setBackgroundDrawable(mbmd);
                        }
                    }
                }
            });
        }
    }

    public void onPostInit() {

    }

    /**
     * Looks up every view, sets localized labels and skin drawables, then hides source boxes from
     * the device status; it runs on every onCreateView, including when the view is reused.
     */
    public void initViews() {
        cloudPlayImage = (ImageView) rootView
                .findViewById(R.id.vimg_cloudplay);
        bluetoothPlayImage = (ImageView) rootView
                .findViewById(R.id.vimg_blueplay);
        lineInImage = (ImageView) rootView
                .findViewById(R.id.vimg_linein);
        tfCardPlayImage = (ImageView) rootView
                .findViewById(R.id.vimg_tfcardplay);

        closeText = (TextView) rootView.findViewById(R.id.txt_dev_close);

        lineInText = (TextView) rootView.findViewById(R.id.vtxt_linein);

        cloudPlayText = (TextView) rootView.findViewById(R.id.vtxt_cloudplay);
        if (null != cloudPlayText)
            cloudPlayText.setText(SkinHelper.lookupString("Cloud play"));

        bluetoothPlayText = (TextView) rootView.findViewById(R.id.vtxt_bluetoothplay);
        if (null != bluetoothPlayText)
            bluetoothPlayText.setText(SkinHelper.lookupString("Bluetooth play"));

        tfCardPlayText = (TextView) rootView.findViewById(R.id.vtxt_tfcardplay);
        if (null != tfCardPlayText)
            tfCardPlayText.setText(SkinHelper.lookupString("Mirco SD play"));

        lineInText.setText(SkinHelper.lookupString("devicelist_Line_In"));

        // initialize
        Drawable bmd = SkinHelper.getDrawableByName(WAApplication.instance, 0, "select_btn_cloudplay");
        // Each skin drawable is applied only when the skin returns one; a null result keeps the
        // background defined by the layout.
        if (null != bmd) {
            cloudPlayImage.setBackgroundDrawable(bmd);
        }

        Drawable mbmd = SkinHelper.getDrawableByName(WAApplication.instance, 0, "select_btn_bluetoothplay");
        if (null != mbmd) {
            bluetoothPlayImage.setBackgroundDrawable(mbmd);
        }

        Drawable tmbmd = SkinHelper.getDrawableByName(WAApplication.instance, 0, "select_btn_linein");
        if (null != tmbmd) {
            lineInImage.setBackgroundDrawable(tmbmd);
        }

        Drawable ttmbmd = SkinHelper.getDrawableByName(WAApplication.instance, 0, "select_btn_tfcardplay");
        if (null != ttmbmd) {
            tfCardPlayImage.setBackgroundDrawable(ttmbmd);
        }

        Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_backgound");
        if (null != drawable) {
            rootView.setBackgroundDrawable(drawable);
        }

        Drawable logo = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_logo");
        if (null != logo) {
            rootView.findViewById(R.id.txt_dev_title).setBackgroundDrawable(logo);
        }

        Drawable cbmd = SkinHelper.getDrawableByName(WAApplication.instance, 0, "select_btn_close");
        if (null != cbmd) {
            closeText.setBackgroundDrawable(cbmd);
        }

        // set visible
        DeviceItem device = WAApplication.instance.selectedDevice;
        // With no selected device or no status, every source box stays visible.
        if (device != null && device.devStatus != null) {
            int preset = device.devStatus.streams;
            int plm_support = device.devStatus.plm_support;
            int capability = device.devStatus.capability;
            // The capability flags, plm_support and the streams count are combined into one
            // Capability for the feature checks below.
            Capability cap = new Capability(capability, plm_support, preset);

            // Line in
            if (!CapabilityUtil.hasWideFeature(cap, 1)) {
                // INVISIBLE rather than GONE keeps the box's space, so the remaining boxes do not
                // shift position.
                rootView.findViewById(R.id.vlinein).setVisibility(View.INVISIBLE);
            }

            // BT
            if (!CapabilityUtil.hasWideFeature(cap, 2)) {
                rootView.findViewById(R.id.vbluebox).setVisibility(View.INVISIBLE);
            }

            // TF card
            if (TextUtils.isEmpty(device.devStatus.usb)) {
                // TextUtils.isEmpty is true for both null and "", so a status without a usb value
                // hides the TF card box.
                rootView.findViewById(R.id.vtfcardbox).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * All five views share one listener, which tells them apart by identity.
     */
    public void bindListeners() {
        cloudPlayImage.setOnClickListener(clickListener);
        bluetoothPlayImage.setOnClickListener(clickListener);
        lineInImage.setOnClickListener(clickListener);
        tfCardPlayImage.setOnClickListener(clickListener);
        closeText.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Read at click time, so a device selected after this screen opened is the one that
            // gets the command.
            DeviceItem device = WAApplication.instance.selectedDevice;
            if (v == cloudPlayImage) { // Cloudplay
                DeviceCommands.sendQuietRequest(device, "wifi");
                // Cloud play closes the activity without scheduling a reload broadcast.
                ActivityStack.getInstance().finishActivity(getActivity());
            } else if (v == bluetoothPlayImage) { // Bluetooth play 发送命令设置到蓝牙然后延时通知刷新界面
                DeviceCommands.sendQuietRequest(device, "bluetooth");
                ActivityStack.getInstance().finishActivity(getActivity());
                // The activity is already finishing, but the delayed broadcast still fires because
                // it is sent through the application.
                delayReloadData();
            } else if (v == lineInImage) { // Linein  发送命令设置到LineIn模式然后延时通知刷新界面
                DeviceCommands.sendQuietRequest(device, "line-in");
                ActivityStack.getInstance().finishActivity(getActivity());
                delayReloadData();
            } else if (v == tfCardPlayImage) { // TFCard Play  发送命令设置到TFCard然后延时通知刷新界面
                // The activity closes only if the queue check succeeds; the reload broadcast is
                // scheduled either way.
                selectStorageSource();
                delayReloadData();
            } else if (v == closeText) {
                ActivityStack.getInstance().finishActivity(getActivity());
            }
        }
    };

    /**
     * 延时通知刷新界面
     */
    private void delayReloadData() {
        // Waits 3500 ms and then broadcasts the action "right reload data"; the new Handler uses
        // the calling thread's looper, which is the UI thread for a click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("right reload data");
                WAApplication.instance.sendBroadcast(intent);
            }
        }, 3500);
    }

    private void selectStorageSource() {
        // The check runs asynchronously, and both outcomes are posted back to the handler before
        // any UI is touched.
        PlayQueueHelper.StringCallback ccb = new PlayQueueHelper.StringCallback() {

            @Override
            public void onResult(final String result) {
                if (null != handler) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The default array is replaced by the split; splitting an empty
                            // string still yields one element, so index 0 exists.
                            String[] resultStatus = new String[]{"0", "0"};
                            resultStatus = result.split(":");
                            // The fragment may have detached while the request was running, and
                            // the toast and finishActivity both need the activity.
                            if (getActivity() == null) {
                                return;
                            }

                            // The part before the first ':' decides the outcome; for example,
                            // "0:..." or an empty result shows a toast, while "3:..." switches to
                            // "udisk" and closes the activity.
                            if (null == resultStatus[0] || resultStatus[0].trim().length() <= 0 || Integer.parseInt(resultStatus[0]) == 0) {
                                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("global_audioplay_tfcard"));
                            } else {
                                if (Integer.parseInt(resultStatus[0]) > 0) {

                                    final DeviceItem device = WAApplication.instance.selectedDevice;
                                    if (null != device) {
                                        DeviceCommands.sendQuietRequest(device, "udisk");
                                        ActivityStack.getInstance().finishActivity(getActivity());
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable error) {

                // Any error from the queue request shows the insert-TF-card prompt.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Please insert TF card"));
                    }
                });
            }
        };
        // Starts the asynchronous queue request; the callback above handles both the result and
        // any error.
        PlayQueueHelper.fetchCurrentQueueResult(ccb);
    }
}
