/*
 * Runs Rhapsody account calls through a device's DlnaService: reading stored user info, logging in
 * and checking login status. Each public method looks up the service for a device IP through
 * DlnaServiceManager and reports a missing service straight to the callback. Otherwise it passes a
 * ServiceCallback that takes the "Result" entry of the returned map, parses it as JSON and hands
 * on the parsed object. A parse failure delivers null through the result method, not the error
 * method. A service failure is replaced by a fixed message, and the original Throwable is dropped.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.action.log.AppLog;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyLoginResult;
import com.galsaza.model.rhapsody.RhapsodyLoginResultImpl;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理
 */
public class RhapsodyAccountManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this one object.
     */
    private static final RhapsodyAccountManager instance = new RhapsodyAccountManager();

    private RhapsodyAccountManager() {
        
    }

    public static RhapsodyAccountManager getInstance() {
        return instance;
    }

    public void getUserInfo(String deviceIp, String userName, final UserInfoCallback callback) {
        DlnaService dlnaService = DlnaServiceManager.getInstance().getService(deviceIp);
        if (dlnaService == null) {
            if (callback != null) {
                callback.onUserInfoError(new Exception("dlna service is null"));
            }
            return;
        }
        dlnaService.getUserInfo(userName, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // Parsing happens only when a callback is present, and map.get("Result") is
                // dereferenced directly, so the map must contain that key.
                if (callback != null) {
                    String result = map.get("Result").toString();
                    AppLog.log("MUZO-UI", "getUserInfo: result received");
                    RhapsodyGetUserInfoItem item = parseUserInfo(result);
                    callback.onUserInfo(item);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    callback.onUserInfoError(new Exception("Get User Info Failed."));
                }
            }
        });
    }

    /**
     * Fields that are missing get fixed defaults. username, passwd, refresh_token, guid and state
     * become "". catalog, access_token and expires_in become null, and isSuspended becomes false.
     * A missing msg is recorded as "Auto_Define".
     */
    private RhapsodyGetUserInfoItem parseUserInfo(String result) {
        RhapsodyGetUserInfoItem item = new RhapsodyGetUserInfoItem();
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("msg")) {
                item.msg = obj.getString("msg");
            }
            else {
                item.msg = "Auto_Define";
            }
            // When msg is "not login" or "action timeout", only msg is set and every other field
            // keeps the value the new item started with. For example, {"msg":"not
            // login","username":"a"} leaves username unread. Any other msg, "Auto_Define"
            // included, goes on to read the account fields.
            if (item.msg == null || !(item.msg.equals("not login") || item.msg.equals("action timeout"))) {
                if (obj.has("username")) {
                    item.username = obj.getString("username");
                }
                else {
                    item.username = "";
                }
                if (obj.has("passwd")) {
                    item.passwd = obj.getString("passwd");
                }
                else {
                    item.passwd = "";
                }
                if (obj.has("catalog")) {
                    item.catalog = obj.getString("catalog");
                }
                else {
                    item.catalog = null;
                }
                if (obj.has("access_token")) {
                    item.access_token = obj.getString("access_token");
                }
                else {
                    item.access_token = null;
                }
                if (obj.has("refresh_token")) {
                    item.refresh_token = obj.getString("refresh_token");
                }
                else {
                    item.refresh_token = "";
                }
                if (obj.has("expires_in")) {
                    item.expires_in = obj.getString("expires_in");
                }
                else {
                    item.expires_in = null;
                }
                if (obj.has("guid")) {
                    item.guid = obj.getString("guid");
                }
                else {
                    item.guid = "";
                }
                if (obj.has("isSuspended")) {
                    // getBoolean throws JSONException for a value it cannot read as a boolean, and
                    // that throws away the whole item.
                    item.isSuspended = obj.getBoolean("isSuspended");
                }
                else {
                    item.isSuspended = false;
                }

                if (obj.has("state")) {
                    item.state = obj.getString("state");
                }
                else {
                    item.state = "";
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON yields null, and onUserInfo then receives that null.
            item = null;
        }
        return item;
    }

    /**
     * client_id and client_secret are passed to the service together with the credentials; this
     * class does not store them.
     */
    public void login(String deviceIp, String userName, String pwd, String client_id, String client_secret, final LoginCallback callback) {
        DlnaService dlnaService = DlnaServiceManager.getInstance().getService(deviceIp);
        if (dlnaService == null) {
            if (callback != null) {
                callback.onLoginError(new Exception("dlna service is null"));
            }
            return;
        }
        dlnaService.login(userName, pwd, client_id, client_secret, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                if (callback != null) {
                    String result = map.get("Result").toString();
                    // The log line records only that a result arrived; the body, which parseLogin
                    // reads tokens from, is not logged.
                    AppLog.log("MUZO-UI", "getUserLogin: result received");
                    RhapsodyLoginResult loginResult = parseLogin(result);
                    callback.onLoginResult(loginResult);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    callback.onLoginError(new Exception("User Login Failed."));
                }
            }
        });
    }

    private RhapsodyLoginResult parseLogin(String result) {
        // Created as the Impl so the token fields reached by the casts below can be filled, while
        // the declared type stays RhapsodyLoginResult.
        RhapsodyLoginResult loginResult = new RhapsodyLoginResultImpl();
        try {
            JSONObject obj = new JSONObject(result);

            if (obj.has("code")) {
                loginResult.code = obj.getString("code");
            }
            else {
                loginResult.code = "";
            }
            if (obj.has("message")) {
                loginResult.message = obj.getString("message");
            }
            else {
                loginResult.message = "";
            }
            // Token fields are read only when code or message is blank by StringUtils.isBlank. A
            // body with both, such as {"code":"401","message":"bad"}, keeps only code and message.
            // {"access_token":"t"} has a blank code, so it gets accessToken "t" and "" for every
            // other absent field.
            if (StringUtils.isBlank(loginResult.code) || StringUtils.isBlank(loginResult.message)) {
                if (obj.has("access_token")) {
                    ((RhapsodyLoginResultImpl) loginResult).accessToken = obj.getString("access_token");
                }
                else {
                    ((RhapsodyLoginResultImpl) loginResult).accessToken = "";
                }
                if (obj.has("refresh_token")) {
                    ((RhapsodyLoginResultImpl) loginResult).refreshToken = obj.getString("refresh_token");
                }
                else {
                    ((RhapsodyLoginResultImpl) loginResult).refreshToken = "";
                }
                if (obj.has("expires_in")) {
                    ((RhapsodyLoginResultImpl) loginResult).expiresIn = obj.getString("expires_in");
                }
                else {
                    ((RhapsodyLoginResultImpl) loginResult).expiresIn = "";
                }
                if (obj.has("token_type")) {
                    ((RhapsodyLoginResultImpl) loginResult).tokenType = obj.getString("token_type");
                }
                else {
                    ((RhapsodyLoginResultImpl) loginResult).tokenType = "";
                }
                if (obj.has("username")) {
                    ((RhapsodyLoginResultImpl) loginResult).userName = obj.getString("username");
                }
                else {
                    ((RhapsodyLoginResultImpl) loginResult).userName = "";
                }
                if (obj.has("first_name")) {
                    ((RhapsodyLoginResultImpl) loginResult).firstName = obj.getString("first_name");
                }
                else {
                    ((RhapsodyLoginResultImpl) loginResult).firstName = "";
                }
                if (obj.has("last_name")) {
                    ((RhapsodyLoginResultImpl) loginResult).lastName = obj.getString("last_name");
                }
                else {
                    ((RhapsodyLoginResultImpl) loginResult).lastName = "";
                }
                if (obj.has("guid")) {
                    ((RhapsodyLoginResultImpl) loginResult).guid = obj.getString("guid");
                }
                else {
                    ((RhapsodyLoginResultImpl) loginResult).guid = "";
                }
                if (obj.has("catalog")) {
                    ((RhapsodyLoginResultImpl) loginResult).catalog = obj.getString("catalog");
                }
                else {
                    ((RhapsodyLoginResultImpl) loginResult).catalog = "";
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            loginResult = null;
        }
        return loginResult;
    }

    /**
     * evn is passed to the service unchanged, and the status result travels through LoginCallback
     * as a login result does.
     */
    public void getLoginStatus(String deviceIp, String evn, final LoginCallback callback) {
        DlnaService dlnaService = DlnaServiceManager.getInstance().getService(deviceIp);
        if (dlnaService == null) {
            if (callback != null) {
                callback.onLoginError(new Exception("dlna service is null"));
            }
            return;
        }
        dlnaService.getLoginStatus(evn, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // Unlike the other two calls, the result is parsed before the callback null check.
                String result = map.get("Result").toString();
                RhapsodyLoginResult loginResult = parseLoginStatus(result);
                if (callback != null) {
                    callback.onLoginResult(loginResult);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    callback.onLoginError(new Exception("User Login Failed."));
                }
            }
        });
    }

    /**
     * Only msg is read, defaulting to ""; every other field of the result stays as constructed.
     */
    private RhapsodyLoginResult parseLoginStatus(String result) {
        RhapsodyLoginResult loginResult = new RhapsodyLoginResultImpl();
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("msg")) {
                loginResult.msg = obj.getString("msg");
            }
            else {
                loginResult.msg = "";
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            loginResult = null;
        }
        return loginResult;
    }

    public interface LoginCallback {
        /**
         * Receives null when the response body was not valid JSON.
         */
        void onLoginResult(RhapsodyLoginResult loginResult);
        void onLoginError(Throwable error);
    }

    public interface UserInfoCallback {
        void onUserInfo(RhapsodyGetUserInfoItem userInfo);
        void onUserInfoError(Throwable error);
    }
}
