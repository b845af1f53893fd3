/*
 * Runs Tidal account actions through the DLNA service of the device identified by udn and turns
 * each JSON reply into a model item. Each public method looks up the service in DlnaServiceManager
 * and fails the callback at once if none is registered. Otherwise it issues an asynchronous device
 * action whose ServiceCallback reads the "Result" entry, parses it and passes the item on. A login
 * or user-info reply carrying countryCode also overwrites the shared TidalUrls.countryCode, so
 * later Tidal URLs use that country. Callbacks may be null, and every callback invocation is
 * guarded.
 */
package com.galsaza.action.tidal;

import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalLoginItem;
import com.galsaza.model.tidal.TiDalLogoutItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TidalAccountService {
    private static TidalAccountService instance = null;

    /**
     * Created lazily on the first call and kept for the process; the class holds no other state.
     */
    public static TidalAccountService getInstance() {
        if (instance == null) {
            instance = new TidalAccountService();
        }
        return instance;
    }

    /**
     * Sends the device's tidalLogout action for sessionId and parses the reply with
     * parseLogoutResponse, so onSuccess receives a TiDalLogoutItem holding only msg.
     */
    public void login(String udn, String sessionId, final LoginCallback callback) {
        DlnaService ds = DlnaServiceManager.getInstance().getService(udn);
        if (ds == null) {
            if (callback != null) {
                callback.onFailure(new Exception("dlna service is null"));
            }
            return;
        }

        ds.tidalLogout(sessionId, new ServiceCallback() {
            @Override
            public void onSuccess(Map response) {
                if (callback != null) {
                    // The reply map's "Result" entry is the JSON text. If parsing fails, the
                    // parser returns null, and that null is still passed to onSuccess.
                    Object obj = response.get("Result");
                    String rest = obj.toString();
                    TiDalLoginBaseItem retItem = parseLogoutResponse(rest);
                    callback.onSuccess(retItem);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (null != callback) {
                    // The underlying Throwable is not forwarded; the caller always gets a new
                    // Exception with a fixed message.
                    callback.onFailure(new Exception("User Login Failed."));
                }
            }
        });
    }

    /**
     * Passes country code, user name, password and type to the device's tidalLogin action. A
     * successful reply is parsed by parseLoginResponse into a TiDalLoginItem.
     */
    public void loginWithCredentials(String udn, String countryCode, String userName, String password, String type, final LoginCallback callback) {
        DlnaService ds = DlnaServiceManager.getInstance().getService(udn);
        if (ds == null) {
            if (callback != null) {
                callback.onFailure(new Exception("dlna service is null"));
            }
            return;
        }

        ds.tidalLogin(countryCode, userName, password, type, new ServiceCallback() {
            @Override
            public void onSuccess(Map response) {
                if (callback != null) {
                    Object obj = response.get("Result");
                    String rest = obj.toString();
                    TiDalLoginBaseItem retItem = parseLoginResponse(rest);
                    callback.onSuccess(retItem);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (null != callback) {
                    callback.onFailure(new Exception("User Login Failed."));
                }
            }
        });
    }

    /**
     * Asks the device for the account tied to sessionId. On failure the caller receives a new
     * Exception with a fixed message rather than the original error.
     */
    public void getUserInfo(String udn, String sessionId, final UserInfoCallback callback) {
        DlnaService ds = DlnaServiceManager.getInstance().getService(udn);
        if (ds == null) {
            if (callback != null) {
                callback.onFailure(new Exception("dlna service is null"));
            }
            return;
        }

        ds.tidalGetUserInfo(sessionId, new ServiceCallback() {
            @Override
            public void onSuccess(Map response) {
                if (callback != null) {
                    Object obj = response.get("Result");
                    String rest = obj.toString();
                    TiDalGetUserInfoItem retItem = parseUserInfoResponse(rest);
                    callback.onSuccess(retItem);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (null != callback) {
                    callback.onFailure(new Exception("Get User Info Failed."));
                }
            }
        });
    }

    /**
     * Copies known keys from the login JSON into a TiDalLoginItem. Each missing string key becomes
     * an empty string, except countryCode, which is left unset when absent. Any JSONException
     * makes the method return null instead of a partly filled item.
     */
    private TiDalLoginBaseItem parseLoginResponse(String rest) {
        TiDalLoginBaseItem ret = new TiDalLoginItem();

        try {
            JSONObject jsb = new JSONObject(rest);

            if (jsb.has("userId")) {
                String userId = jsb.getString("userId");
                ((TiDalLoginItem) ret).userId = userId;
            } else {
                ((TiDalLoginItem) ret).userId = "";
            }

            if (jsb.has("sessionId")) {
                String sessionId = jsb.getString("sessionId");
                ((TiDalLoginItem) ret).sessionId = sessionId;
            } else {
                ((TiDalLoginItem) ret).sessionId = "";
            }

            if (jsb.has("countryCode")) {
                String countryCode = jsb.getString("countryCode");
                ((TiDalLoginItem) ret).countryCode = countryCode;
                // Side effect on shared state: every URL built by TidalUrls after this point uses
                // the country from this reply.
                TidalUrls.countryCode = ((TiDalLoginItem) ret).countryCode;
            }

            if (jsb.has("status")) {
                String status = jsb.getString("status");
                ((TiDalLoginItem) ret).status = status;
            } else {
                ((TiDalLoginItem) ret).status = "";
            }

            if (jsb.has("subStatus")) {
                String subStatus = jsb.getString("subStatus");
                ((TiDalLoginItem) ret).subStatus = subStatus;
            } else {
                ((TiDalLoginItem) ret).subStatus = "";
            }

            if (jsb.has("userMessage")) {
                String userMessage = jsb.getString("userMessage");
                ((TiDalLoginItem) ret).userMessage = userMessage;
            } else {
                ((TiDalLoginItem) ret).userMessage = "";
            }

            if (jsb.has("msg")) {
                String msg = jsb.getString("msg");
                ((TiDalLoginItem) ret).msg = msg;
            } else {
                ((TiDalLoginItem) ret).msg = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Only msg is read. A reply of {} gives a TiDalLogoutItem with msg "", while text that is not
     * a JSON object gives null.
     */
    private TiDalLoginBaseItem parseLogoutResponse(String rest) {
        TiDalLoginBaseItem ret = new TiDalLogoutItem();

        try {
            JSONObject jsb = new JSONObject(rest);
            if (jsb.has("msg")) {
                String msg = jsb.getString("msg");
                ((TiDalLogoutItem) ret).msg = msg;
            } else {
                ((TiDalLogoutItem) ret).msg = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    private TiDalGetUserInfoItem parseUserInfoResponse(String rest) {
        TiDalGetUserInfoItem ret = new TiDalGetUserInfoItem();

        try {
            JSONObject jsb = new JSONObject(rest);

            if (jsb.has("msg")) {
                ret.msg = jsb.getString("msg");
            } else {
                // A missing msg becomes "Auto_Define", which matches neither early-exit value
                // below, so parsing continues.
                ret.msg = "Auto_Define";
            }

            // A "not login" or "action timeout" reply returns early with only msg set. All other
            // fields are left as the new item has them, and TidalUrls.countryCode is not touched.
            if (ret.msg != null && (ret.msg.equals("not login") || ret.msg.equals("action timeout"))) {
                return ret;
            }

            // Missing fields get two kinds of default: firstName, lastName, created, gender and
            // dateOfBirth become null, while id, username, email, picture and sessionId become
            // empty strings.
            if (jsb.has("id")) {
                ret.userId = jsb.getString("id");
            } else {
                ret.userId = "";
            }

            if (jsb.has("username")) {
                ret.username = jsb.getString("username");
            } else {
                ret.username = "";
            }

            if (jsb.has("firstName")) {
                ret.firstName = jsb.getString("firstName");
            } else {
                ret.firstName = null;
            }

            if (jsb.has("lastName")) {
                ret.lastName = jsb.getString("lastName");
            } else {
                ret.lastName = null;
            }

            if (jsb.has("email")) {
                ret.email = jsb.getString("email");
            } else {
                ret.email = "";
            }

            if (jsb.has("created")) {
                ret.created = jsb.getString("created");
            } else {
                ret.created = null;
            }

            if (jsb.has("picture")) {
                // The raw picture value is rewritten by imageUrl into a 100x100 image address,
                // with dashes in the value becoming path separators.
                ret.picture = jsb.getString("picture");
                ret.picture = TidalUrls.imageUrl(ret.picture, "100x100");
            } else {
                ret.picture = "";
            }

            if (jsb.has("newsletter")) {
                boolean newsletter = jsb.getBoolean("newsletter");
                ret.newsletter = newsletter;
            } else {
                ret.newsletter = false;
            }

            if (jsb.has("gender")) {
                String gender = jsb.getString("gender");
                ret.gender = gender;
            } else {
                ret.gender = null;
            }

            if (jsb.has("dateOfBirth")) {
                String dateOfBirth = jsb.getString("dateOfBirth");
                ret.dateOfBirth = dateOfBirth;
            } else {
                ret.dateOfBirth = null;
            }

            // facebookUid is read as a long and becomes 0 without the key, just as a missing
            // newsletter flag becomes false.
            if (jsb.has("facebookUid")) {
                long facebookUid = jsb.getLong("facebookUid");
                ret.facebookUid = facebookUid;
            } else {
                ret.facebookUid = 0;
            }

            if (jsb.has("sessionId")) {
                ret.sessionId = jsb.getString("sessionId");
            } else {
                ret.sessionId = "";
            }

            // As in parseLoginResponse, countryCode is optional here and, when present, also
            // replaces TidalUrls.countryCode.
            if (jsb.has("countryCode")) {
                String countryCode = jsb.getString("countryCode");
                ret.countryCode = countryCode;
                TidalUrls.countryCode = ret.countryCode;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Result of login and loginWithCredentials. onSuccess may receive null when the reply is not
     * valid JSON, and the concrete item type depends on which device action ran.
     */
    public interface LoginCallback {
        void onSuccess(TiDalLoginBaseItem response);

        void onFailure(Throwable error);
    }

    /**
     * Result of getUserInfo. onSuccess may receive null for a reply that fails to parse, or an
     * item with only msg set for "not login" and "action timeout".
     */
    public interface UserInfoCallback {
        void onSuccess(TiDalGetUserInfoItem response);

        void onFailure(Throwable error);
    }
}
