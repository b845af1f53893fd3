/*
 * Asks a speaker, through its DLNA service, for the sign-in state of its TVS account. getUserInfo
 * checks the device, looks up the service for its uuid and sends the request with the given
 * cookies. The service's callback takes the "Result" entry and parseLoginInfo turns that JSON text
 * into a TVSLoginInfo whose msg is passed to the caller.
 */
package com.galsaza.view.pagesmsccontent.tencent_tvs.action;

import com.galsaza.action.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSCallbackImp;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSLoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Requests to the speaker about its TVS voice assistant account. */
public class TencentTVSAction {

    /**
     * Asks the speaker whether its TVS account is signed in; the callback gets a
     * {@link TVSLoginInfo}, or a failure when the speaker cannot be reached.
     */
    public static void getUserInfo(DeviceItem deviceItem, String cookies, final TVSCallbackImp callback) {
        // A missing device or uuid fails at once with -301, the same code as a failed request;
        // with a null callback every outcome is silent.
        if (null == deviceItem || null == deviceItem.uuid) {
            if (null != callback) {
                callback.onFailure(-301, new Exception("device is null"));
            }
            return;
        }
        DlnaService service = DlnaServiceManager.getInstance().getService(deviceItem.uuid);
        // No service registered for the uuid fails with -302.
        if (null == service) {
            if (null != callback) {
                callback.onFailure(-302, new Exception("dlna service is null"));
            }
            return;
        }
        service.requestUserInfo(cookies, new ServiceCallback() {
            @Override
            public void onSuccess(Map args) {
                if (null != callback) {
                    // A null map or a missing "Result" entry becomes null, which parseLoginInfo
                    // returns as the default "not login".
                    Object result = args == null ? null : args.get("Result");
                    AppLog.log("MUZO-UI", "TVS getUserInfo onSuccess: " + result);
                    callback.onSuccess(parseLoginInfo(result == null ? null : result.toString()));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // The service's error is only logged; the caller gets a new exception with a fixed
                // message.
                AppLog.log("MUZO-UI", "TVS getUserInfo onFailure: " + error.getLocalizedMessage());
                if (null != callback) {
                    callback.onFailure(-301, new Exception("Get User Info Failed."));
                }
            }
        });
    }

    /** A reply that cannot be read, or has no "msg", counts as "not login". */
    private static TVSLoginInfo parseLoginInfo(String json) {
        TVSLoginInfo info = new TVSLoginInfo();
        if (json == null) {
            return info;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // A reply without "msg" keeps the default, while text that is not JSON sets "not
            // login" explicitly in the catch.
            if (obj.has("msg")) {
                info.msg = obj.getString("msg");
            }
        } catch (JSONException e) {
            info.msg = "not login";
        }
        return info;
    }
}
