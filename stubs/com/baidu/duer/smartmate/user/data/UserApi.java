// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the user API of the account service.
package com.baidu.duer.smartmate.user.data;

import android.content.Context;

import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.out.bean.DeviceListBean;
import com.google.gson.JsonObject;

import com.baidu.duer.smartmate.base.data.DuerBaseApi;

/** Each call answers doError(ERROR_NOT_LOGIN): see DuerBaseApi. */
public class UserApi extends DuerBaseApi {

    public void bindThirdOauth(Context context, String deviceId, String cuId, boolean isNew, NetResultCallBack<?> callback) {
        answerNotLogin(callback);
    }

    public void checkOauthed(Context context, String cuId, NetResultCallBack<Object> callback) {
        answerNotLogin(callback);
    }

    public void unoauth(Context context, String cuId, NetResultCallBack<?> callback) {
        answerNotLogin(callback);
    }

    public void fetchDeviceListJson(Context context, String[] clientIds, NetResultCallBack<JsonObject> callback) {
        answerNotLogin(callback);
    }

    public void fetchDeviceList(Context context, String[] clientIds, NetResultCallBack<DeviceListBean> callback) {
        answerNotLogin(callback);
    }
}
