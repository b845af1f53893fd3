// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the location API of the account service.
package com.baidu.duer.smartmate.location.data;

import android.content.Context;

import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.location.bean.LocAddress;

import com.baidu.duer.smartmate.base.data.DuerBaseApi;

/** Each call answers doError(ERROR_NOT_LOGIN): see DuerBaseApi. */
public class LocationApi extends DuerBaseApi {

    public void getLocAddress(Context context, NetResultCallBack<LocAddress> callback) {
        answerNotLogin(callback);
    }

    public void setLocationInfo(Context context, double latitude, double longitude, String address, String type, NetResultCallBack<Object> callback) {
        answerNotLogin(callback);
    }
}
