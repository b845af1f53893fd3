/*
 * Finds a given device again on the local network, then starts the authorization flow chosen for
 * it. startPairing records the device's client id and starts LAN discovery. The listener ignores
 * devices with another client id; on a match it calls pairDevice and stops discovery. pairDevice
 * picks the OauthFlow implementation from the OauthType and the device's config network version.
 * stop cancels that flow and the discovery.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.auth;

import android.app.Activity;

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.galsaza.action.log.AppLogger;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.BaiduFinalListManager;

import java.util.List;

public class DevicePairWrapper {
    private Activity activity;
    private DuerDevice device;
    private BaiduFinalListManager.OauthType oauthType;
    private IResponseCallback callback;
    private OauthFlow flow;
    private DuerlinkDiscoveryManager discoveryManager;
    /**
     * Client id of the device being looked for. It is set from the device in startPairing and
     * compared in onDiscovery.
     */
    private String clientId = "";

    public DevicePairWrapper(Activity activity, DuerDevice device, IResponseCallback callback) {
        this.activity = activity;
        this.device = device;
        this.callback = callback;
    }

    /**
     * A null device or type returns without starting discovery or calling the callback. The type
     * is stored because the discovery listener needs it later for pairDevice.
     */
    public void startPairing(BaiduFinalListManager.OauthType oauthType) {
        if (device == null || oauthType == null) {
            return;
        }

        this.oauthType = oauthType;

        device.setMaxReconnectTimes(3);
        AppLogger.log("XIAODUZHIJIA_LINK", " FragBaiduDirectConfiguration DevicePairWrapper 开始配对并授权, Current DuerDevice:" + device);
        clientId = device.getClientId();
        discoveryManager = new DuerlinkDiscoveryManager(activity);
        discoveryManager.startLanDiscovery(discoveryListener);
    }

    private IDuerlinkLanDiscoveryListener discoveryListener = new IDuerlinkLanDiscoveryListener() {
        /**
         * 发现设备回调时机
         *
         * @param duerDevice 回调设备对象
         */
        @Override
        public void onDiscovery(DuerDevice duerDevice) {
            if (duerDevice == null) {
                return;
            }

            // The stored client id is the receiver of equals, so a discovered device with a null
            // client id is simply skipped.
            if (!clientId.equals(duerDevice.getClientId())) {
                return;
            }
            AppLogger.log("XIAODUZHIJIA_LINK", " FragBaiduDirectConfiguration DevicePairWrapper IDuerlinkLanDiscoveryListener, Current DuerDevice:" + duerDevice);
            // Pairing starts before discovery is stopped. The discovered object, not the
            // constructor's device, is handed to the flow.
            pairDevice(duerDevice, oauthType, callback);
            if (discoveryManager != null) {
                discoveryManager.stopLanDiscovery();
            }
        }

        /**
         * 发现结束回调时机
         */
        @Override
        public void onDiscoveryComplete(List<DuerDevice> list) {

        }

        /**
         * 发现失败回调时机
         *
         * @param duerlinkError 错误信息
         */
        @Override
        public void onDiscoveryFail(DuerlinkError duerlinkError) {
            AppLogger.log("XIAODUZHIJIA_LINK", " FragBaiduDirectConfiguration DevicePairWrapper IDuerlinkLanDiscoveryListener, onDiscoveryFail:" + duerlinkError);
        }
    };

    public void pairDevice(DuerDevice duerDevice, BaiduFinalListManager.OauthType oauthType, IResponseCallback callback) {
        if (duerDevice == null || oauthType == null || callback == null) {
            return;
        }

        // Example: AUTHORIZATION_CODE with config network version 3 starts LoginOauthFlow, and
        // with any other version PassportPairFlow. PRIVILEGE_OAUTH chooses between
        // ConnectRetryHandler and PassportPairHandler the same way. A type matching none of the
        // three leaves flow as it was.
        if (BaiduFinalListManager.OauthType.DEVICE_CODE.equals(oauthType)) {
            flow = new DeviceCodeFlow();
        } else if (BaiduFinalListManager.OauthType.AUTHORIZATION_CODE.equals(oauthType)) {
            if (duerDevice.getConfigNetworkVersion() == 3) {
                flow = new LoginOauthFlow();
            } else {
                flow = new PassportPairFlow();
            }
        } else if (BaiduFinalListManager.OauthType.PRIVILEGE_OAUTH.equals(oauthType)) {
            if (duerDevice.getConfigNetworkVersion() == 3) {
                flow = new ConnectRetryHandler();
            } else {
                flow = new PassportPairHandler();
            }
        }
        if (flow != null) {
            flow.start(activity, duerDevice, callback);
        }
    }

    /**
     * Each part is checked on its own, since either may be null, for example when startPairing
     * returned early.
     */
    public void stop() {
        if (flow != null) {
            flow.cancel();
        }
        if (discoveryManager != null) {
            discoveryManager.stopLanDiscovery();
        }
    }
}
