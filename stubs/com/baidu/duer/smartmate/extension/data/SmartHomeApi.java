// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the smart-home API of the account service.
package com.baidu.duer.smartmate.extension.data;

import android.content.Context;

import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.extension.bean.smarthome.DeviceListRequest;
import com.baidu.duer.smartmate.extension.bean.smarthome.DeviceListResponse;
import com.baidu.duer.smartmate.extension.bean.smarthome.RemoveDeviceRequest;
import com.baidu.duer.smartmate.extension.bean.smarthome.RemoveDeviceResponse;

import com.baidu.duer.smartmate.base.data.DuerBaseApi;

/** Each call answers doError(ERROR_NOT_LOGIN): see DuerBaseApi. */
public class SmartHomeApi extends DuerBaseApi {

    public void getDeviceList(Context context, DeviceListRequest request, NetResultCallBack<DeviceListResponse> callback) {
        answerNotLogin(callback);
    }

    public void removeDevice(Context context, RemoveDeviceRequest request, NetResultCallBack<RemoveDeviceResponse> callback) {
        answerNotLogin(callback);
    }
}
