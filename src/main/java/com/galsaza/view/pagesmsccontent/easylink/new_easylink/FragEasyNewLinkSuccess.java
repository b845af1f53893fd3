/*
 * Final step of linking: shows which network the device joined and decides where Next leads.
 * initViews reads the selected device from LinkDeviceAddActivity. It labels Next as "next" when
 * the device name is blank or equal to its ssidName, and as "finish" otherwise. onNextClicked
 * sends such unnamed devices to AliasSettingActivity for a result, and for named devices either
 * runs checkAlexaLogin or finishes. Both the alias result and the login check can end in
 * showAlexaReady, which swaps in FragAmazonAlexaReadyInfo through the activity; every other
 * outcome finishes the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.alexa.AlexaActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaLoginResult;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

public class FragEasyNewLinkSuccess extends FragEasyNewLinkBackBase {

    private View rootView;
    private FrameLayout contentBox;
    private Resources resources = null;
    boolean alexaEnabled;

    /**
     * Bound to the main looper, so posting through it runs view work on the main thread whatever
     * thread a callback arrives on.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_success, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        initViews();
        bindListeners();
        setupModes();
        setupButtons(rootView);
        return rootView;
    }


    public void initViews() {
        resources = WAApplication.instance.getResources();
        contentBox = (FrameLayout) rootView.findViewById(R.id.vezlink_success_box);

        // The selected device and its Name are used here without checks, so the activity must
        // already hold a named device object when this view is built.
        DeviceItem selectedDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        /**
         * A device without a name or still named after its SSID has to be
         * named first, so the button leads to the next step.
         */

        if (selectedDevice.Name.trim().length() == 0 || selectedDevice.Name.equals(selectedDevice.ssidName)) {
            setNextText(rootView, SkinHelper.lookupString("adddevice_NEXT"));
        } else {
            setNextText(rootView, SkinHelper.lookupString("adddevice_Finish"));
        }

        // Back is hidden on this step, so the user can only move forward.
        setPrevVisibleOrInvisible(rootView, false);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Connected").toUpperCase());
        setNextVisibleOrInvisible(rootView, true);
        setTitleVisible(rootView, true);
    }

    public void bindListeners() {
    }

    public void setupModes() {
        showCurrentMode();
        setupContent();
    }

    public void setupContent() {

    }

    /**
     * Only compared against each other. getCurrentMode returns modeA, so showCurrentMode shows the
     * mode A layout.
     */
    private int modeA = 65;
    private int modeB = 66;

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        // Unlike initViews, this path checks for null and does nothing when no device is selected.
        DeviceItem myItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();

        if (null != myItem) {
            /**
             * A device still named after its SSID is sent to the alias
             * settings page first.
             */
            if (myItem.Name.trim().length() != 0 && !myItem.Name.equals(myItem.ssidName)) {
                /** add alexa **/
                if (AppConfig.alexaSupported && !StringUtils.isBlank(WAApplication.instance.tempDevice.devStatus.alexa_ver)) {
                    // Reached only when the config flag is set and
                    // WAApplication.instance.tempDevice, not myItem, reports a non-blank version
                    // string.
                    checkAlexaLogin(myItem);

                } else {
                    getActivity().finish();
                }
            } else {
                // The device goes to AliasSettingActivity through its static currentDevice field,
                // not through the intent. Request code 1 is what onActivityResult looks for.
                DeviceWFUPItem wifiItem = new DeviceWFUPItem("upnp", myItem);
                AliasSettingActivity.currentDevice = wifiItem;
                Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
                intent.putExtra("fromWPS", "fromWPS");
                startActivityForResult(intent, 1);
            }

        }

    }

    private void checkAlexaLogin(final DeviceItem deviceItem) {
        AlexaActions.getUserInfo(deviceItem, "ALEXA", new AlexaActions.AlexaCallback() {

            @Override
            public void onSuccess2(final AlexaLoginResult result) {
                if (uiHandler != null)
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // A result message of "login" or "not login" opens the ready page with
                            // the matching state. Any other message opens nothing and leaves this
                            // screen showing.
                            if (result.msg.equals("login")) {
                                showAlexaReady(deviceItem, true);
                            } else if (result.msg.equals("not login")) {
                                showAlexaReady(deviceItem, false);
                            }
                            uiHandler.removeCallbacks(this);
                        }
                    });
            }

            @Override
            public void onError(int errorCode, Exception e) {
                // On error the ready page still opens, marked not logged in, along with a failure
                // toast.
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showAlexaReady(deviceItem, false);
                        WAApplication.instance.showToast(getActivity(),
                                true, SkinHelper.lookupString("adddevice_Fail"));
                    }
                });

            }
        });
    }

    private void showAlexaReady(DeviceItem device, boolean isLogin) {
        // The callback may arrive after the fragment is detached. Without this guard, the activity
        // cast and the fragment replacement would run on a missing activity.
        if (getActivity() == null || !isAdded())
            return;
        FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();
        DataInfo info = new DataInfo();
        info.deviceItem = device;
        // Tells the next fragment which container of the linking activity it occupies.
        info.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(info);
        frag.setLoggedIn(isLogin);
        frag.setContinueFlow(true);
        ((LinkDeviceAddActivity) this.getActivity()).replaceFragment(frag, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 2 continues the flow; any other pair, a cancelled alias
        // page included, finishes the activity. Within that case, the extra decides between the
        // ready page and finishing.
        if (requestCode == 1 && resultCode == 2) {
            DeviceItem myItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
            if (myItem != null) {
                if (data.hasExtra("Alexa")) {
                    alexaEnabled = data.getBooleanExtra("Alexa", false);
                    uiHandler.post(() -> showAlexaReady(myItem, alexaEnabled));
                } else {
                    getActivity().finish();
                }

            }
        } else {
            getActivity().finish();
        }
    }

    private int getCurrentMode() {
        return modeA;
    }

    private void showCurrentMode() {
        int currMode = getCurrentMode();
        if (currMode == modeA) {
            showModeA();
        } else if (currMode == modeB) {
            showModeB();
        }
    }

    private void showModeA() {
        // Both text views come from the content box, so the layout must contain these ids or the
        // calls below fail.
        View mainBoard = contentBox.findViewById(R.id.vcontent_layout_modeA);
        mainBoard.setVisibility(View.VISIBLE);

        TextView vtxta = (TextView) mainBoard.findViewById(R.id.vezlink_success_hinta);
        vtxta.setTextColor(Color.BLACK);

        WifiInfo wifiInfo = WifiHelper.getConnectionInfo2();
        String ssid = "";
        if (null != wifiInfo) {
            ssid = wifiInfo.getSSID();
        }
        // ssid is empty when there is no connection info and is trimmed of quotes otherwise, then
        // formatted into the success message as its only argument.
        if (null != ssid) {
            ssid = WAApplication.instance.trimQuotes(ssid);
            if (null != vtxta) {
                String currRouter = String.format(SkinHelper.lookupString("adddevice_Device_is_connected_to____successfully"), ssid);
                vtxta.setText(currRouter);
            }
        }

    }

    private void showModeB() {
        View mainBoard = contentBox.findViewById(R.id.vcontent_layout_modeB);
        mainBoard.setVisibility(View.VISIBLE);

        TextView vtxtb = (TextView) contentBox.findViewById(R.id.vezlink_success_hintb);

        WifiInfo wifiInfo = WifiHelper.getConnectionInfo2();
        String ssid = "";
        if (null != wifiInfo) {
            ssid = wifiInfo.getSSID();
        }
        if (null != ssid) {
            ssid = WAApplication.instance.trimQuotes(ssid);
            if (null != vtxtb) {
                String currRouter = String.format(SkinHelper.lookupString("adddevice_Device_is_connected_to____successfully"), ssid);
                vtxtb.setText(currRouter);
            }
        }
    }
}
