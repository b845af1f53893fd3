// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the home API of the account service.
package com.baidu.duer.smartmate.home.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.base.data.DuerBaseApi;
import com.baidu.duer.smartmate.home.bean.AppInfo;
import com.baidu.duer.smartmate.home.bean.DirectiveBean;
import com.baidu.duer.smartmate.out.bean.ProductInfo;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean.ServerStatus;

import java.util.List;

/** Each call answers ERROR_NOT_LOGIN: see DuerBaseApi. */
public class HomeApi extends DuerBaseApi {

    public void getProductInfo(Context context, String appId, NetResultCallBack<ProductInfo> callback) {
        answerNotLogin(callback);
    }

    public void getAppInfo(Context context, String appName, NetResultCallBack<AppInfo> callback) {
        answerNotLogin(callback);
    }

    public void getChatHistory(Context context, String cuId, String endLogId, String timestamp, int count,
            NetResultCallBack<List<DirectiveBean>> callback) {
        answerNotLogin(callback);
    }

    public void getDlpServerStatus(Context context, String clientId, String deviceId,
            final IResponseWithParamCallback<ServerStatus> callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> callback.onError(ERROR_NOT_LOGIN, "not signed in to the DuerOS account service"));
        }
    }
}
