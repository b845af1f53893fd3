/*
 * Routes account requests, named by a URI string with JSON parameters, to AccountManager calls and
 * turns each result into a response string through ResponseUtil.buildResponse. handleRequest is
 * static and keeps no state, so callers need no instance, while getInstance offers a lazily
 * created singleton. URIs fall into three groups: login-style calls that reply with msg, userId
 * and loginSession; calls that reply with msg only; and a user lookup that may add nickname and
 * icon. An empty companyId or an empty or unknown use value returns -3002 before any
 * AccountManager call, and an unrecognized URI returns -3007.
 */
package cn.com.broadlink.blletasync;

import android.text.TextUtils;

import cn.com.broadlink.account.AccountManager;
import cn.com.broadlink.account.param.RegisterParam;
import cn.com.broadlink.account.result.BLGetUserInfoResult;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLLoginResult;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AccountRequestHandler implements Serializable {

    /**
     * Shared singleton, written only inside the class-level lock in getInstance.
     */
    private static AccountRequestHandler instance = null;

    private AccountRequestHandler() {

    }

    /**
     * Creation happens under the class lock, so concurrent first calls still build only one
     * object; the later read of instance happens after the lock is released.
     */
    public static AccountRequestHandler getInstance() {
        synchronized (AccountRequestHandler.class) {
            if (instance == null) {
                instance = new AccountRequestHandler();
            }
        }
        return instance;
    }

    /**
     * Every field is read with optString, so a missing key reaches AccountManager as an empty
     * string rather than null. The status of the AccountManager result becomes the response
     * status.
     */
    public static String handleRequest(String uri, JSONObject params) {
        String ret = "";
        if ("LoginWithOauth".equals(uri) || "LoginWithPassword".equals(uri) || "LoginWithVerificationCode".equals(uri) || "Regist".equals(uri) || "ResetPassword".equals(uri)) {
            BLLoginResult result = null;
            if ("LoginWithOauth".equals(uri)) {
                String companyId = params.optString("companyId");
                String accountId = params.optString("accountId");
                String accessToken = params.optString("accessToken");
                String topSign = params.optString("topsign");
                String nickName = params.optString("nickName");
                String iconUrl = params.optString("iconUrl");
                if (TextUtils.isEmpty(companyId)) {
                    return ResponseUtil.buildResponse(-3002);
                } else if (companyId.toUpperCase().equals("BROADLINK")) {
                    // the vendor's own accounts only need the access token
                    result = AccountManager.loginByToken(accessToken);
                } else {
                    // Any other non-empty companyId sends all six OAuth fields, including the
                    // topsign and nickName values.
                    result = AccountManager.loginWithFullDetails(companyId, accountId, accessToken, topSign, nickName, iconUrl);
                }
            } else if ("LoginWithPassword".equals(uri)) {
                String phoneEmail = params.optString("username");
                String password = params.optString("password");
                result = AccountManager.loginByPassword(phoneEmail, password);
            } else if ("LoginWithVerificationCode".equals(uri)) {
                String phone = params.optString("phone");
                String countryCode = params.optString("countryCode");
                String verificationCode = params.optString("vcode");
                result = AccountManager.loginByIdentity(phone, countryCode, verificationCode);
            } else if ("Regist".equals(uri)) {
                String phone = params.optString("phone");
                String countryCode = params.optString("countryCode");
                String password = params.optString("password");
                String nickname = params.optString("nickname");
                String gender = params.optString("gender");
                String birthday = params.optString("birthday");
                String iconPath = params.optString("icon");
                String activationCode = params.optString("vcode");

                // The vcode parameter is stored as the registration verification code.
                final RegisterParam regist = new RegisterParam();
                regist.setPhone(phone);
                regist.setCountryCode(countryCode);
                regist.setPassword(password);
                regist.setNickname(nickname);
                regist.setGender(gender);
                regist.setBirthday(birthday);
                regist.setVerificationCode(activationCode);

                File file = null;
                if(iconPath != null) {
                    regist.setIconPath(iconPath);
                    file = new File(iconPath);
                }
                // The filled parameters and the icon file are passed together to
                // AccountManager.uploadFile, and its login result is reported like the other
                // login-style calls.
                result = AccountManager.uploadFile(regist, file);
            } else if ("ResetPassword".equals(uri)) {
                String phone = params.optString("phone");
                String verifyCode = params.optString("vcode");
                String newPassword = params.optString("newPassword");
                // Phone, vcode and newPassword go to AccountManager.loginByThirdParty, so this
                // reply also carries the login fields.
                result = AccountManager.loginByThirdParty(phone, verifyCode, newPassword);
            }
            // All five login-style branches assign result, so every reply in this group has the
            // same shape: msg, userId and loginSession, under the call's status.
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("msg", result.getMsg());
            data.put("userId", result.getUserId());
            data.put("loginSession", result.getLoginSession());
            ret = ResponseUtil.buildResponse(result.getStatus(), data);
        } else if ("ModifyPassword".equals(uri) || "SendVerificationCode".equals(uri)) {
            BLBaseResult result = null;
            if ("ModifyPassword".equals(uri)) {
                String oldPassword = params.optString("oldPassword");
                String newPassword = params.optString("newPassword");
                // Only the old and new passwords are sent; no user identifier is read from params.
                result = AccountManager.resetPassword(oldPassword, newPassword);
            } else if ("SendVerificationCode".equals(uri)) {
                String phone = params.optString("phone");
                String countryCode = params.optString("countryCode");
                String use = params.optString("use");
                // The use value selects the AccountManager call. "regist" calls sendVerification,
                // "login" calls verifyCode, and "resetPassword" calls sendCode with the phone
                // alone. An empty use value returns -3002 here, and any other value returns -3002
                // in the final else.
                if (TextUtils.isEmpty(use)) {
                    return ResponseUtil.buildResponse(-3002);
                }
                if (use.equals("regist")) {
                    result = AccountManager.sendVerification(phone, countryCode);
                } else if (use.equals("login")) {
                    result = AccountManager.verifyCode(phone, countryCode);
                } else if (use.equals("resetPassword")) {
                    result = AccountManager.sendCode(phone);
                } else {
                    return ResponseUtil.buildResponse(-3002);
                }
            }
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("msg", result.getMsg());
            ret = ResponseUtil.buildResponse(result.getStatus(), data);
        } else if ("GetUserInfo".equals(uri)) {
            String id = params.optString("userId");
            // getUserInfo takes a list, so the single requested userId is wrapped in a one-element
            // list.
            List<String> ids = new ArrayList<>();
            ids.add(id);
            BLGetUserInfoResult result = AccountManager.getUserInfo(ids);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("msg", result.getMsg());
            // Nickname and icon are added only when the call succeeds and an entry's userId equals
            // the requested id exactly. For example, asking for "u1" adds the fields from the "u1"
            // entry. On failure, or when nothing matches, the reply carries msg alone.
            if (result.succeed()) {
                List<cn.com.broadlink.account.result.BLGetUserInfoResult.UserInfo> userInfos = result.getInfoList();
                if (userInfos != null) {
                    for (cn.com.broadlink.account.result.BLGetUserInfoResult.UserInfo userInfo : userInfos) {
                        if (id.equals(userInfo.getUserId())) {
                            data.put("nickname", userInfo.getNickname());
                            data.put("icon", userInfo.getIcon());
                            // The first matching entry wins, and any later duplicates are ignored.
                            break;
                        }
                    }
                }
            }
            ret = ResponseUtil.buildResponse(result.getStatus(), data);
        } else {
            // Reached for any URI that none of the branches above recognize.
            ret = ResponseUtil.buildResponse(-3007);
        }
        return ret;
    }
}
