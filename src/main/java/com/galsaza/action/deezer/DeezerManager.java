/*
 * Runs Deezer sign-in, sign-out and user-info requests through the DLNA service held by the
 * application and reports each result through a DeezerCallback. Each public call first fetches the
 * service and fails at once when it is null. When the service answers, the JSON found under its
 * "Result" key is parsed into a fresh item, which then goes to onSuccess. Any service failure is
 * reported with a fixed message for that operation instead of the service's own error.
 */
package com.galsaza.action.deezer;

import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerLoginUserInfoItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.control.ServiceCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deezer sign-in, sign-out and user info. The speaker holds the Deezer session: each call goes
 * to it through the DLNA service, with "Deezer" as the account source.
 */
public class DeezerManager {

    /**
     * Result listener for the manager's calls; either method may be called on the thread the DLNA
     * service answers on.
     */
    public interface DeezerCallback {
        void onSuccess(DeezerUserInfoItem item);

        void onFailure(Throwable error);
    }

    /**
     * The user-info result in the form some callers take; a failure also arrives in onUserInfo,
     * as an item whose msg is "not login".
     */
    public static abstract class UserInfoCallback implements DeezerCallback {
        /**
         * Receives both outcomes, so implementers tell failure apart only by the item's msg field.
         */
        public abstract void onUserInfo(DeezerUserInfoItem item);

        @Override
        public void onSuccess(DeezerUserInfoItem item) {
            onUserInfo(item);
        }

        @Override
        public void onFailure(Throwable error) {
            // The failure item is built here and not parsed, so only msg is filled in.
            DeezerUserInfoItem item = new DeezerUserInfoItem();
            item.msg = "not login";
            onUserInfo(item);
        }
    }

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static DeezerManager instance = null;

    public static DeezerManager getInstance() {
        if (instance == null) {
            instance = new DeezerManager();
        }
        return instance;
    }

    /**
     * Passes a DeezerLoginUserInfoItem, so the error and message keys of the reply are read as
     * well.
     */
    public void login(String source, String userName, String password, String token, final DeezerCallback callback) {
        DlnaService service = WAApplication.instance.getPlayer();
        // Without a player service, the callback hears about it at once and nothing is sent.
        if (service == null) {
            fail(callback, new Exception("dlna service is null"));
            return;
        }
        service.login(source, userName, password, token, userInfoCallback(callback, new DeezerLoginUserInfoItem(), "User Login Failed."));
    }

    public void logout(String source, final DeezerCallback callback) {
        DlnaService service = WAApplication.instance.getPlayer();
        if (service == null) {
            fail(callback, new Exception("dlna service is null"));
            return;
        }
        service.logout(source, userInfoCallback(callback, new DeezerUserInfoItem(), "User Logout Failed."));
    }

    public void getUserInfo(String source, final DeezerCallback callback) {
        DlnaService service = WAApplication.instance.getPlayer();
        if (service == null) {
            fail(callback, new Exception("dlna service is null"));
            return;
        }
        service.getUserInfo(source, userInfoCallback(callback, new DeezerUserInfoItem(), "Get User Info Failed."));
    }

    /** Hands the speaker's answer to callback filled into item, or a failure with this message. */
    private static ServiceCallback userInfoCallback(final DeezerCallback callback, final DeezerUserInfoItem item,
            final String failure) {
        // The item is created once per request, so each answer fills a separate object.
        return new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // With no callback, the reply is not parsed at all.
                if (callback != null) {
                    parseUserInfo(result(map), item);
                    callback.onSuccess(item);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // The service's own error is dropped and replaced by the fixed message for this
                // operation.
                fail(callback, new Exception(failure));
            }
        };
    }

    private static void fail(DeezerCallback callback, Throwable error) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    private static String result(Map map) {
        // A null map or a missing "Result" entry gives "", which then parses as an empty object.
        Object result = map == null ? null : map.get("Result");
        return result == null ? "" : result.toString();
    }

    /**
     * Fills item from the speaker's JSON reply; absent keys stay "" (msg, error and message
     * too), so the callers' equals checks never meet null.
     */
    private static void parseUserInfo(String json, DeezerUserInfoItem item) {
        JSONObject obj;
        try {
            // Text that is not JSON, such as "", falls back to an empty object, so every field
            // below becomes "".
            obj = new JSONObject(json);
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        item.msg = obj.optString("msg", "");
        item.user_name = obj.optString("user_name", "");
        item.user_password = obj.optString("user_password", "");
        item.access_token = obj.optString("access_token", "");
        item.deezer_secret = obj.optString("deezer_secret", "");
        item.list_url = obj.optString("list_url", "");
        item.time = obj.optString("time", "");
        item.fw_cur_time = obj.optString("fw_cur_time", "");
        item.offset_time = obj.optString("offset_time", "");
        // Only the login item carries error and message, so these two keys are read for login
        // replies alone.
        if (item instanceof DeezerLoginUserInfoItem) {
            ((DeezerLoginUserInfoItem) item).error = obj.optString("error", "");
            ((DeezerLoginUserInfoItem) item).message = obj.optString("message", "");
        }
    }
}
