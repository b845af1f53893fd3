/*
 * Wraps the WX, QQOpen and QQ login SDKs in one proxy that starts logins, receives their
 * callbacks, and passes token, location, push, membership and user-center requests on to
 * LoginWupManager. Callers choose a platform with ELoginPlatform, and each public entry point
 * branches on it to either call the platform SDK or delegate to wupManager. Overloads that take
 * productId and dsn store them in the shared ProductManager singleton, and getClientId reads them
 * back later. Login results arrive asynchronously: WX through onResp, QQOpen through
 * handleQQOpenIntent and the two IUiListener classes, and QQ through handleQQIntent and
 * WtLoginListener. Each path writes tokens into its platform's LoginInfoManager singleton and
 * reports to the AuthorizeListener given to setAuthorizeListener.
 */
package com.tencent.ai.tvs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ai.tvs.env.ELoginEnv;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.env.EUserAttrType;
import com.tencent.ai.tvs.info.DeviceManager;
import com.tencent.ai.tvs.info.LocationInfo;
import com.tencent.ai.tvs.info.LoginInfoManager;
import com.tencent.ai.tvs.info.ProductManager;
import com.tencent.ai.tvs.info.PushInfoManager;
import com.tencent.ai.tvs.info.QQInfoManager;
import com.tencent.ai.tvs.info.QQOpenInfoManager;
import com.tencent.ai.tvs.info.UserInfoManager;
import com.tencent.ai.tvs.info.WxInfoManager;
import com.tencent.ai.tvs.ui.TVSAssistActivity;
import com.tencent.ai.tvs.ui.UserCenterStateListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mtt.guid.GuidReader;
import com.tencent.mtt.guid.GuidReaderFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WloginLastLoginInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProxy extends AbsProxy {
    /** 微信AppId */
    private String appIdWx;
    /** 微信操作Api */
    private IWXAPI apiHelper;
    /** QQ AppId*/
    private long appIdQQ;
    /** QQ操作api */
    private    WtloginHelper wtloginHelper;
    /** QQOpen AppId */
    private String appIdQQOpen;
    /** QQOpen操作api */
    private Tencent mQQOpenTencent;

    /**
     * Application context used by the SDK registrations, user-info reads and persistence calls
     * that run long after the constructor returns.
     */
    private Context mAppContext;
    private LoginWupManager wupManager;
    private ProductManager productManager;
    /**
     * Created once in registerQQOpenLogin and reused by every QQOpen login and by
     * handleQQOpenIntent, so all activity results go to the same listener object.
     */
    private QQOpenLoginListener mQQOpenLoginListener;
    private QQOpenUserInfoListener mQQOpenUserInfoListener;
    /**
     * Filled by isQQLastLogin and read right afterwards in requestTokenVerify, so its value is
     * only current just after that call.
     */
    private WloginLastLoginInfo mWloginLastLoginInfo;

    /**
     * Local copy of the listener that is also given to wupManager; onResp and the inner listener
     * classes report through it, and every report is skipped while it is null.
     */
    private AuthorizeListener mAuthorizeListener;

    /**
     * Shared by the two QQOpen-flavoured getInstance overloads, so whichever one runs first fixes
     * the app ids and context, and arguments to later calls are ignored.
     */
    private static LoginProxy mInstance = null;
    public static LoginProxy getInstance(String wxAppId, String qqOpenAppId) {
        if (mInstance == null) {
            // Builds the QQOpen variant from the context returned by
            // LoginApplication.getInstance(); it never calls registerQQLogin, so wtloginHelper
            // stays null in this instance.
            mInstance = new LoginProxy(wxAppId, qqOpenAppId);
        }
        return mInstance;
    }
    private LoginProxy(String wxAppId, String qqOpenAppId) {
        appIdWx = wxAppId;
        appIdQQOpen = qqOpenAppId;
        mAppContext = LoginApplication.getInstance();
        registerWxLogin(mAppContext);
        registerQQOpenLogin(mAppContext);
        wupManager = LoginWupManager.getInstance(mAppContext);
        productManager = ProductManager.getInstance();
    }

    /**
     * A second, separate singleton for the QQ-flavoured overloads; it can exist alongside
     * mInstance, and listeners or environments set on one instance are not seen by the other.
     */
    private static LoginProxy mInnerInstance = null;
    public static LoginProxy getInstance(String wxAppId, long qqAppId) {
        if (mInnerInstance == null) {
            mInnerInstance = new LoginProxy(wxAppId, qqAppId);
        }
        return mInnerInstance;
    }
    /**
     * QQ variant: registers WX and the wtlogin helper but not QQOpen, so mQQOpenTencent and the
     * QQOpen listeners stay null in this instance.
     */
    private LoginProxy(String wxAppId, long qqAppId) {
        appIdWx = wxAppId;
        appIdQQ = qqAppId;
        mAppContext = LoginApplication.getInstance();
        registerWxLogin(mAppContext);
        registerQQLogin(mAppContext);
        wupManager = LoginWupManager.getInstance(mAppContext);
        productManager = ProductManager.getInstance();
    }

    public static LoginProxy getInstance(String wxAppId, String qqOpenAppId, Context context) {
        if (mInstance == null) {
            // Stores the application context instead of the passed one, so an Activity handed in
            // here is not held by the singleton.
            mInstance = new LoginProxy(wxAppId, qqOpenAppId, context.getApplicationContext());
        }
        return mInstance;
    }
    private LoginProxy(String wxAppId, String qqOpenAppId, Context context) {
        appIdWx = wxAppId;
        appIdQQOpen = qqOpenAppId;
        mAppContext = context;
        registerWxLogin(context);
        registerQQOpenLogin(context);
        wupManager = LoginWupManager.getInstance(mAppContext);
        productManager = ProductManager.getInstance();
    }

    public static LoginProxy getInstance(String wxAppId, long qqAppId, Context context) {
        if (mInnerInstance == null) {
            mInnerInstance = new LoginProxy(wxAppId, qqAppId, context.getApplicationContext());
        }
        return mInnerInstance;
    }
    private LoginProxy(String wxAppId, long qqAppId, Context context) {
        appIdWx = wxAppId;
        appIdQQ = qqAppId;
        mAppContext = context;
        registerWxLogin(context);
        registerQQLogin(context);
        wupManager = LoginWupManager.getInstance(mAppContext);
        productManager = ProductManager.getInstance();
    }

    /**
     * Last manager chosen by getInfoManager; requestQBGuid writes into whatever this field holds
     * at that moment.
     */
    private LoginInfoManager infoManager;
    /**
     * Stores the chosen manager in the shared infoManager field; login listeners write into their
     * own platform's manager. An unknown platform leaves the previous manager in
     * place.
     */
    public LoginInfoManager getInfoManager(ELoginPlatform platform) {
        // Each branch overwrites type and appId on the platform singleton on every call. For QQ
        // the numeric app id becomes a decimal string, so an id of 1001 is stored as "1001".
        if (platform == ELoginPlatform.WX) {
            infoManager = WxInfoManager.getInstance();
            infoManager.type = "WX";
            infoManager.appId = appIdWx;
        } else if (platform == ELoginPlatform.QQOpen) {
            infoManager = QQOpenInfoManager.getInstance();
            infoManager.type = "QQOPEN";
            infoManager.appId = appIdQQOpen;
        } else if (platform == ELoginPlatform.QQ) {
            infoManager = QQInfoManager.getInstance();
            infoManager.type = "QQ";
            infoManager.appId = appIdQQ + "";
        }
        // Must run after the branch above, because it writes qbGuid into infoManager; if the first
        // call passes an unrecognised platform, the field is still null at this point.
        requestQBGuid(mAppContext);
        return infoManager;
    }

    /**
     * 微信响应
     * @param baseReq 请求
     */
    @Override
    public void onReq(BaseReq baseReq) {
        // No request type has its own case, so every incoming request is ignored.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }
    /**
     * 微信返回
     * @param baseResp 返回
     */
    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes every successful response is a SendAuth.Resp, which matches the
                // only request requestWxLogin sends.
                final String code = ((SendAuth.Resp) baseResp).code;
                // onSuccess(7) is reported right after the code is handed to wupManager, without
                // waiting for that request to finish; any later outcome comes from wupManager
                // through its own copy of the listener.
                wupManager.requestWxAuth(code);
                if (mAuthorizeListener != null) {
                    mAuthorizeListener.onSuccess(7);
                }
                break;
            // Cancel reports 0, while the four failure codes below report 7; any other error code
            // is ignored and no callback is made.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (mAuthorizeListener != null) {
                    mAuthorizeListener.onCancel(0);
                }
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_COMM:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                if (mAuthorizeListener != null) {
                    mAuthorizeListener.onError(7);
                }
                break;
            default:
                break;
        }
    }

    private void requestQBGuid(Context context) {
        // An invalid GUID is stored as an empty string rather than left unchanged, so a value from
        // an earlier call cannot survive.
        final GuidReader guidReader = GuidReaderFactory.create(context);
        final String qbId = guidReader.getStrGuid();
        if (guidReader.isGuidValid()) {
            infoManager.qbGuid = qbId;
        } else {
            infoManager.qbGuid = "";
        }
    }

    private void registerWxLogin(Context context) {
        // The false flag is passed as the third argument of WXAPIFactory.createWXAPI; registerApp
        // then ties this API object to appIdWx for the sendReq calls that follow.
        apiHelper = WXAPIFactory.createWXAPI(context, appIdWx, false);
        apiHelper.registerApp(appIdWx);
    }

    private void registerQQOpenLogin(Context context) {
        mQQOpenTencent = Tencent.createInstance(appIdQQOpen, context);
        // Both listeners are created once here and reused for every login and user-info request in
        // this instance.
        mQQOpenLoginListener = new QQOpenLoginListener();
        mQQOpenUserInfoListener = new QQOpenUserInfoListener();
    }
    private void registerQQLogin(Context context) {
        // Takes the helper from WTLoginHelpSingle instead of creating one; handleQQIntent calls
        // this again to fetch it before using it.
        wtloginHelper = WTLoginHelpSingle.getHelpInstance(context);
    }

    private void requestWxLogin()	{
        // Passes the API object and this proxy to the inherited setWXAttr before the request is
        // sent; the result is handled in onResp.
        setWXAttr(apiHelper, this);
        final SendAuth.Req authRequest = new SendAuth.Req();
        authRequest.scope = "snsapi_userinfo";
        authRequest.state = "none";
        apiHelper.sendReq(authRequest);
    }
    private void requestQQOpenLogin(Activity activity) {
        // Login only starts when no valid session exists; with a valid session nothing happens and
        // no listener is called, so callers can use handleCheckQQOpenTokenValid to load that
        // session.
        if (!mQQOpenTencent.checkSessionValid(appIdQQOpen)) {
            mQQOpenTencent.login(activity, "all", mQQOpenLoginListener);
        }
    }
    private void requestQQLogin(Activity activity) {
        // Quick login with sub-app id 1 and version "1.0.0"; the result comes back through
        // handleQQIntent, which routes it to WtLoginListener.onQuickLogin.
        wtloginHelper.quickLogin(activity, appIdQQ, 1L, "1.0.0", null);
    }
    private void requestWxLogin(String productId, String dsn) {
        // Product id and dsn go into the shared ProductManager before login, and getClientId reads
        // them later; the overloads without them keep the values stored by an earlier call.
        productManager.productId = productId;
        productManager.dsn = dsn;
        requestWxLogin();
    }
    private void requestQQOpenLogin(String productId, String dsn, Activity activity) {
        productManager.productId = productId;
        productManager.dsn = dsn;
        requestQQOpenLogin(activity);
    }
    private void requestQQLogin(String productId, String dsn, Activity activity) {
        productManager.productId = productId;
        productManager.dsn = dsn;
        requestQQLogin(activity);
    }
    /**
     * An unrecognised platform does nothing, and activity is not used on the WX path.
     */
    public void requestLogin(ELoginPlatform platform, String productId, String dsn, Activity activity) {
        if (ELoginPlatform.WX == platform) {
            requestWxLogin(productId, dsn);
        } else if (ELoginPlatform.QQOpen == platform) {
            requestQQOpenLogin(productId, dsn, activity);
        } else if (ELoginPlatform.QQ == platform) {
            requestQQLogin(productId, dsn, activity);
        }
    }
    public void requestLogin(ELoginPlatform platform, Activity activity) {
        if (ELoginPlatform.WX == platform) {
            requestWxLogin();
        } else if (ELoginPlatform.QQOpen == platform) {
            requestQQOpenLogin(activity);
        } else if (ELoginPlatform.QQ == platform) {
            requestQQLogin(activity);
        }
    }

    /**
     * As with the login overloads, these wrappers only store productId and dsn before delegating.
     */
    private void requestWxRefresh(String productId, String dsn) {
        productManager.productId = productId;
        productManager.dsn = dsn;
        wupManager.requestWxRefresh();
    }
    private void requestQQOpenTokenVerify(String productId, String dsn) {
        productManager.productId = productId;
        productManager.dsn = dsn;
        wupManager.requestTokenVerify(ELoginPlatform.QQOpen);
    }

    private void requestQQTokenVerify(String productId, String dsn) {
        productManager.productId = productId;
        productManager.dsn = dsn;
        wupManager.requestTokenVerify(ELoginPlatform.QQ);
    }
    private void requestQQLastLoginRefresh(String productId, String dsn, String userId) {
        productManager.productId = productId;
        productManager.dsn = dsn;
        requestQQLastLoginRefresh(userId);
    }
    private void requestQQLastLoginRefresh(String userId) {
        // A null ticket ends the refresh with no callback. Otherwise the ticket value passed to
        // isExpired decides between a passwordless refresh and reading user info from the helper
        // right away.
        final    Ticket st = wtloginHelper.a(userId, appIdQQ, 64);
        if (st != null) {
            final    WtloginHelper.QuickLoginParam quickLoginParam = WTLoginHelpSingle.getQuickLoginParam(appIdQQ);
            if (isExpired(st.d)) {
                // A new listener is set before the request so that OnGetStWithoutPasswd receives
                // this result.
                wtloginHelper.SetListener(new WtLoginListener());
                wtloginHelper.GetStWithoutPasswd(userId, appIdQQ, appIdQQ, 1L, quickLoginParam.sigMap, quickLoginParam.userSigInfo);
            } else {
                getQQUserInfo(userId);
            }
        }
    }
    private boolean isExpired(long loginTime) {
        // Treats loginTime as Unix seconds with a one-day window of 86400 seconds. For loginTime
        // 1000: a current time of 87400 is still valid, 87401 is expired, and 999 also counts as
        // expired because it falls before loginTime.
        final long loginExpired = 24 * 60 * 60;
        long systemTime = System.currentTimeMillis() / 1000;
        return (systemTime > loginTime + loginExpired || systemTime < loginTime) ? true : false;
    }
    private void getQQUserInfo(String userId) {
        final WloginSimpleInfo simpleInfo = new WloginSimpleInfo();
        // GetBasicUserInfo fills simpleInfo, whose byte arrays are turned into strings with the
        // platform default charset. The account and profile are set before writeQQUserInfo
        // persists them.
        wtloginHelper.GetBasicUserInfo(userId, simpleInfo);
        QQInfoManager.getInstance().account = userId;
        UserInfoManager.getInstance().headImgUrl = new String(simpleInfo._img_url);
        UserInfoManager.getInstance().nickName = new String(simpleInfo._nick);
        wupManager.writeQQUserInfo(mAppContext);
    }

    /**
     * With product data, the QQ branch goes through wupManager.requestTokenVerify; the overload
     * below uses the local last-login refresh instead.
     */
    public void requestTokenVerify(ELoginPlatform platform, String productId, String dsn) {
        if (ELoginPlatform.WX == platform) {
            requestWxRefresh(productId, dsn);
        } else if (ELoginPlatform.QQOpen == platform) {
            requestQQOpenTokenVerify(productId, dsn);
        } else if (ELoginPlatform.QQ == platform) {
            requestQQTokenVerify(productId, dsn);
        }
    }
    public void requestTokenVerify(ELoginPlatform platform) {
        if (ELoginPlatform.WX == platform) {
            wupManager.requestWxRefresh();
        } else if (ELoginPlatform.QQOpen == platform) {
            wupManager.requestTokenVerify(ELoginPlatform.QQOpen);
        } else if (ELoginPlatform.QQ == platform) {
            // Reads the last-login record first; nothing is refreshed when there was no previous
            // QQ login.
            if (isQQLastLogin()) {
                requestQQLastLoginRefresh(mWloginLastLoginInfo.mAccount);
            }
        }
    }

    /**
     * 获取验证码
     * @param platform 平台
     * @param phoneNumber 手机号码
     */
    public void requestGetCaptcha(ELoginPlatform platform, String phoneNumber) {
        // Pass-through; the platform choice and all error reporting are left to wupManager.
        wupManager.requestGetCaptcha(platform, phoneNumber);
    }

    /**
     * 绑定手机号码
     * @param platform 平台
     * @param phoneNumber 手机号码
     * @param captcha 验证码
     */
    public void requestBindPhoneNumber(ELoginPlatform platform, String phoneNumber, String captcha) {
        wupManager.requestBindPhoneNumber(platform, phoneNumber, captcha);
    }

    public boolean isLocationOpValid(ELoginPlatform platform) {
        LoginInfoManager infoManager = null;
        if (ELoginPlatform.WX == platform) {
            infoManager = WxInfoManager.getInstance();
        } else if (ELoginPlatform.QQOpen == platform) {
            infoManager = QQOpenInfoManager.getInstance();
        } else if (ELoginPlatform.QQ == platform) {
            infoManager = QQInfoManager.getInstance();
        }

        // Only WX, QQOpen and QQ are mapped; for any other platform infoManager stays null and this
        // line throws.
        if (infoManager.tvsID == null || infoManager.tvsID.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 绑定经纬度
     * @param platform
     * @param bindInterval
     * @param active
     */
    public void requestBindLocation(ELoginPlatform platform, LocationInfo bindInterval, LocationInfo active) {
        wupManager.requestBindLocation(platform, bindInterval, active);
    }

    /**
     * 查询经纬度
     * @param platform
     */
    public void requestQueryLocation(ELoginPlatform platform) {
        wupManager.requestQueryLocation(platform);
    }

    /**
     * 设置推送映射表EX
     * @param platform
     * @param pushInfoManager
     * @param deviceManager
     */
    public void requestSetPushMapInfoEx(ELoginPlatform platform, PushInfoManager pushInfoManager, DeviceManager deviceManager) {
        wupManager.requestSetPushMapInfoEx(platform, pushInfoManager, deviceManager);
    }

    /**
     * 设置推送映射表
     * @param platform
     * @param pushInfoManager
     * @param deviceManager
     */
    public void requestSetPushMapInfo(ELoginPlatform platform, PushInfoManager pushInfoManager, DeviceManager deviceManager) {
        wupManager.requestSetPushMapInfo(platform, pushInfoManager, deviceManager);
    }

    /**
     * 删除推送映射表
     * @param platform
     * @param pushInfoManager
     * @param deviceManager
     */
    public void requestDelPushMapInfo(ELoginPlatform platform, PushInfoManager pushInfoManager, DeviceManager deviceManager) {
        wupManager.requestDelPushMapInfo(platform, pushInfoManager, deviceManager);
    }

    /**
     * 查询帮卡信息
     * @param platform
     */
    public void requestGetPushDeviceInfo(ELoginPlatform platform) {
        wupManager.requestGetPushDeviceInfo(platform);
    }

    /**
     * 根据推送消息中的OpenID查询是否已经帮卡
     * @param platform
     * @param pushInfoManager
     * @param deviceManager
     */
    public void requestGetBoundAcctByPushInfo(ELoginPlatform platform, PushInfoManager pushInfoManager, DeviceManager deviceManager) {
        wupManager.requestGetBoundAcctByPushInfo(platform, pushInfoManager, deviceManager);
    }

    /**
     * These three helpers only forward to wupManager; the token storage itself is in that class.
     */
    private boolean isWxTokenExist(Context context) {
        return wupManager.isWxTokenExist(context);
    }
    private boolean isQQOpenTokenExist(Context context) {
        return wupManager.isQQOpenTokenExist(context);
    }
    private boolean isQQTokenExist(Context context) {
        return wupManager.isQQTokenExist(context);
    }
    private boolean isQQLastLogin() {
        boolean isLastLogin = false;
        // Also caches the result in mWloginLastLoginInfo for the caller. A record whose account is
        // empty counts as no last login.
        mWloginLastLoginInfo = wtloginHelper.GetLastLoginInfo();
        if (mWloginLastLoginInfo != null && mWloginLastLoginInfo.mAccount.length() > 0) {
            isLastLogin = true;
        } else {
            isLastLogin = false;
        }

        return isLastLogin;
    }
    /**
     * Token是否存在
     * @param platform 平台
     * @param context 上下文
     */
    public boolean isTokenExist(ELoginPlatform platform, Context context) {
        // Returns false for any platform other than the three listed.
        boolean isTokenExist = false;
        if (ELoginPlatform.WX == platform) {
            isTokenExist = isWxTokenExist(context);
        } else if (ELoginPlatform.QQOpen == platform) {
            isTokenExist = isQQOpenTokenExist(context);
        } else if (ELoginPlatform.QQ == platform) {
            isTokenExist = isQQTokenExist(context);
        }

        return isTokenExist;
    }

    private void clearWxToken(Context context) {
        // The WX API is unregistered and both the stored token and the stored user info are
        // cleared, in that order.
        apiHelper.unregisterApp();
        wupManager.clearWxTokenInfo(context);
        wupManager.clearWxUserInfo(context);
    }

    private void clearQQOpenToken(Context context) {
        // After the SDK logout, every key in the "token_info_file" preferences is removed, not
        // just QQOpen's, and then the manager's stored token and user info are cleared.
        mQQOpenTencent.logout(context);
        clearQQOpenSession(context);
        wupManager.clearQQOpenTokenInfo(context);
        wupManager.clearQQOpenUserInfo(context);
    }

    private void clearQQToken(Context context, String userId) {
        // Login data is cleared for the given account under appIdQQ before the locally stored QQ
        // token and user info are removed.
        wtloginHelper.ClearUserLoginData(userId, appIdQQ);
        wupManager.clearQQTokenInfo(context);
        wupManager.clearQQUserInfo(context);
    }

    public void clearToken(ELoginPlatform platform, Context context) {
        if (ELoginPlatform.WX == platform) {
            clearWxToken(context);
        } else if (ELoginPlatform.QQOpen == platform) {
            clearQQOpenToken(context);
        } else if (ELoginPlatform.QQ == platform) {
            // Uses the account that getQQUserInfo last stored, so a QQ clear before any QQ login
            // passes whatever value that field already holds.
            final    String account = QQInfoManager.getInstance().account;
            clearQQToken(context, account);
        }
    }

    public boolean isWXAppInstalled() {
        // Returns false instead of failing when no WX API object exists.
        if (apiHelper != null) {
            return apiHelper.isWXAppInstalled();
        } else {
            return false;
        }
    }

    public boolean isWXAppSupportAPI() {
        if (apiHelper != null) {
            return apiHelper.isWXAppSupportAPI();
        } else {
            return false;
        }
    }

    public void handleQQOpenIntent(int requestCode, int resultCode, Intent data) {
        // Passes the activity result to the library together with mQQOpenLoginListener, which is
        // how a login started by requestQQOpenLogin reaches QQOpenLoginListener.onComplete.
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQOpenLoginListener);
    }

    /**
     * App端拉取QQ用户信息
     */
    private void handleQQOpenUserInfo() {
        // Does nothing if any of the three is missing, as in the QQ-flavoured instance. The
        // request uses the token currently set on mQQOpenTencent, so it must run after setOpenId
        // and setAccessToken.
        if (mAppContext != null && mQQOpenTencent != null && mQQOpenUserInfoListener != null) {
            final    UserInfo info = new UserInfo(mAppContext, mQQOpenTencent.getQQToken());
            info.getUserInfo(mQQOpenUserInfoListener);
        }
    }

    public void handleCheckQQOpenTokenValid() {
        // Only a valid stored session is loaded into the session cache and followed by a user-info
        // fetch; otherwise the call does nothing.
        if (mQQOpenTencent.checkSessionValid(appIdQQOpen)) {
            final   org.json.JSONObject json = mQQOpenTencent.loadSession(appIdQQOpen);
            mQQOpenTencent.initSessionCache(json);
            handleQQOpenUserInfo();
        }
    }

    public void clearQQOpenSession(Context context) {
        final   SharedPreferences preferences = context.getSharedPreferences("token_info_file", Activity.MODE_PRIVATE);
        if (preferences != null) {
            // commit writes synchronously and clears every key in the file.
            preferences.edit().clear().commit();
        }
    }

    public void handleQQIntent(Intent data) {
        // Fetches the helper again and sets a fresh WtLoginListener before the result is handed
        // over, so onQuickLogin receives it.
        registerQQLogin(mAppContext);
        wtloginHelper.b(data);
        wtloginHelper.SetListener(new WtLoginListener());
        final    WtloginHelper.QuickLoginParam quickLoginParam = WTLoginHelpSingle.getQuickLoginParam(appIdQQ);
        if (-1001 != wtloginHelper.onQuickLoginActivityResultData(quickLoginParam, data)) {
        }
    }

    public void toUserCenter(EUserAttrType attrType, DeviceManager deviceManager, UserCenterStateListener stateListener) {
        // The listener is stored in a static field of TVSAssistActivity even when attrType matches
        // no branch below.
        TVSAssistActivity.mStateListener = stateListener;
        toUserCenter(attrType, deviceManager);
    }
    public void toUserCenter(EUserAttrType attrType, DeviceManager deviceManager) {
        // Each user-center page maps to one wupManager call; an unmatched type opens nothing.
        if (EUserAttrType.HOMEPAGE == attrType) {
            wupManager.toHomePage(deviceManager);
        } else if (EUserAttrType.CPOPERATION == attrType) {
            wupManager.toCPOperation(deviceManager);
        } else if (EUserAttrType.INFOSETTING == attrType) {
            wupManager.toInfoSetting(deviceManager);
        } else if (EUserAttrType.AGREEMENT == attrType) {
            wupManager.toAgreement(deviceManager);
        }else if (EUserAttrType.PRIVACY == attrType) {
            wupManager.toPrivacy(deviceManager);
        }
        else if (EUserAttrType.FEEDBACK == attrType) {
            wupManager.toFeedback(deviceManager);
        }
        else if (EUserAttrType.RECHARGE == attrType) {
            wupManager.toRecharge(deviceManager);
        }
    }

    /**
     * 获取会员状态
     * @param platform
     * @param deviceManager
     */
    public void getMemberStatus(ELoginPlatform platform, DeviceManager deviceManager) {
        wupManager.requestGetMemberStatus(platform, deviceManager);
    }

    /**
     * 获取设备相关信息
     * @param platform
     * @param deviceManager
     */
    public void getDeviceStatus(ELoginPlatform platform, DeviceManager deviceManager) {
        wupManager.requestGetDeviceStatus(platform, deviceManager);
    }

    public void setOwnActivity(Activity activity) {
        wupManager.setOwnActivity(activity);
    }

    public void setAuthorizeListener(AuthorizeListener listener) {
        // The same listener goes to wupManager and to the local field, so both wupManager
        // callbacks and this class's callbacks reach it.
        wupManager.setAuthorizeListener(listener);
        mAuthorizeListener = listener;
    }

    public void setBindingListener(BindingListener listener) {
        wupManager.setBindingListener(listener);
    }

    public void setLoginEnv(ELoginEnv env) {
        wupManager.setLoginEnv(env);
    }

    public void setUserCenterEnv(ELoginEnv env) {
        wupManager.setUserCenterEnv(env);
    }

    /**
     * Holds "type,appId,openID" from the last getClientId call.
     */
    private String userId;
    /**
     * 获取客户端身份标识
     * @return 客户端身份标识
     */
    public String getClientId(ELoginPlatform platform) {
        // Only WX, QQOpen and QQ are handled; any other platform throws on the null manager below.
        LoginInfoManager infoManager = null;
        if (ELoginPlatform.WX == platform) {
            infoManager = WxInfoManager.getInstance();
        } else if (ELoginPlatform.QQOpen == platform) {
            infoManager = QQOpenInfoManager.getInstance();
            // QQOpen always gets the fixed text "refreshToken" as its refresh token before the id
            // is built.
            infoManager.refreshToken = "refreshToken";
        } else if (ELoginPlatform.QQ == platform) {
            infoManager = QQInfoManager.getInstance();
        }

        final StringBuffer clientId = new StringBuffer();
        clientId.append(infoManager.type + ",");
        clientId.append(infoManager.appId + ",");
        clientId.append(infoManager.openID);
        // userId is set before the empty check below, so it is updated even when "invalid
        // clientId" is returned. For type WX, appId wx1 and openID o1, userId becomes "WX,wx1,o1".
        userId = clientId.toString();

        // The full id has nine comma-separated fields: type, appId, openID, accessToken,
        // refreshToken, tvsID, expireTime, productId and dsn.
        clientId.append(",").append(infoManager.accessToken + ",")
                .append(infoManager.refreshToken + ",")
                .append(infoManager.tvsID + ",")
                .append(infoManager.expireTime + ",");
        final   String productId = productManager.productId;
        clientId.append(productId + ",");
        final   String dsn = productManager.dsn;
        clientId.append(dsn);
        // Only an empty productId or dsn gives the fixed "invalid clientId" text; any other value,
        // including an unset one, is returned joined into the string.
        if ("".equals(productId) || "".equals(dsn)) {
            return "invalid clientId";
        }
        return clientId.toString();
    }

    public String getUserId() {
        return userId;
    }

    private class QQOpenLoginListener implements IUiListener {
        /**
         * 登陆返回监听器
         */
        @Override
        public void onComplete(Object object) {
            // A missing openid, access_token or expires_in key throws a JSONException, which is
            // printed and then ignored with no listener callback.
            final    JSONObject json = (JSONObject) object;
            try {
                String openId = json.getString("openid");
                String accessToken = json.getString("access_token");
                String expiresIn = json.getString("expires_in");
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(openId)) {
                    // The id and token are set on mQQOpenTencent first, because
                    // handleQQOpenUserInfo builds its UserInfo from that object's token.
                    mQQOpenTencent.setOpenId(openId);
                    mQQOpenTencent.setAccessToken(accessToken, expiresIn);
                    // Writes into the QQOpen manager, whichever one getInfoManager chose last.
                    final LoginInfoManager infoManager = QQOpenInfoManager.getInstance();
                    infoManager.appId = appIdQQOpen;
                    infoManager.openID = openId;
                    infoManager.accessToken = accessToken;
                    infoManager.refreshToken = "refreshToken";
                    infoManager.expireTime = Long.valueOf(expiresIn);
                    // A zero lifetime stops here only when a listener is set; with no listener the
                    // flow goes on to requestGetQBId as if the login had worked.
                    if (infoManager.expireTime == 0 && mAuthorizeListener != null) {
                        mAuthorizeListener.onError(8);
                        return;
                    }
                    // onSuccess(8) is reported once the QB id request is sent, before the
                    // user-info fetch that follows reports onSuccess(6) on its own.
                    wupManager.requestGetQBId(ELoginPlatform.QQOpen);
                    if (mAuthorizeListener != null) {
                        mAuthorizeListener.onSuccess(8);
                    }
                    handleQQOpenUserInfo();
                } else {
                    if (mAuthorizeListener != null) {
                        mAuthorizeListener.onError(8);
                    }
                }
            } catch(org.json.JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            // Cancel and error both report 0, unlike the 8 used in onComplete.
            if (mAuthorizeListener != null) {
                mAuthorizeListener.onCancel(0);
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (mAuthorizeListener != null) {
                mAuthorizeListener.onError(0);
            }
        }
    }

       private class QQOpenUserInfoListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A missing nickname or figureurl_qq_2 key throws before anything is persisted; a
            // missing gender key throws after writeQQOpenUserInfo has already run, so onSuccess(6)
            // is skipped.
            final    JSONObject json = (JSONObject) response;
            try {
                UserInfoManager.getInstance().nickName = json.getString("nickname");
                UserInfoManager.getInstance().headImgUrl = json.getString("figureurl_qq_2");
                wupManager.writeQQOpenUserInfo(mAppContext);
                // The two gender strings map to 0 and 1; any other value leaves sex as it was.
                if ("男".equals(json.getString("gender"))) {
                    UserInfoManager.getInstance().sex = 0;
                } else if ("女".equals(json.getString("gender"))) {
                    UserInfoManager.getInstance().sex = 1;
                }

                if (mAuthorizeListener != null) {
                    mAuthorizeListener.onSuccess(6);
                }
            } catch(org.json.JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(final UiError uiError) {
            if (mAuthorizeListener != null) {
                mAuthorizeListener.onError(6);
            }
        }

    }

    private class WtLoginListener extends WtloginListener {
        /**
         * Uppercase digit table used by toHexString, indexed by a nibble value from 0 to 15.
         */
        private final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();

        @Override
        public void OnException(ErrMsg errMsg, int ret, WUserSigInfo sigInfo) {

        }

        @Override
        public void onQuickLogin(String userId, WtloginHelper.QuickLoginParam sigInfo, int ret, ErrMsg errMsg) {
            if (ret != 0) {
                // For return codes that util.shouldKick accepts, the stored QQ tokens and user info
                // are cleared and user info is not read.
                if (util.shouldKick(ret)) {
                    clearQQToken(mAppContext, userId);
                    return;
                } else {
                    String errorMessage = "uin:" + userId + " login failed, ret error code: " + ret;
                    // Reported with 4, the code of the QQ login result.
                    if (mAuthorizeListener != null) {
                        mAuthorizeListener.onError(4);
                    }
                    return;
                }
            } else {
                // 获得ticket
                WTLoginHelpSingle.getTicketSig(sigInfo.userSigInfo, userId);
                // The two byte arrays read from the sig info are stored as uppercase hex in the QQ
                // manager's openID and accessToken.
                final byte[]  userSig = WtloginHelper.c(sigInfo.userSigInfo, 32768);
                final byte[]  userVkey = WtloginHelper.b(sigInfo.userSigInfo, 64);
                final LoginInfoManager infoManager = QQInfoManager.getInstance();
                infoManager.openID = toHexString(userSig);
                infoManager.accessToken = toHexString(userVkey);
            }

            // Reached on success only.
            getQQUserInfo(userId);
            wupManager.requestGetQBId(ELoginPlatform.QQ);
        }

        @Override
        public void OnGetStWithoutPasswd(String userId, long appId, long subAppId, int loginType, long loginParam, WUserSigInfo sigInfo, int ret, ErrMsg errMsg) {
            if (ret != 0) {
                // As in onQuickLogin, an error code that util.shouldKick accepts clears the stored
                // QQ data and stops here.
                if (util.shouldKick(ret)) {
                    clearQQToken(mAppContext, userId);
                    return;
                } else {
                    String errorMessage = "uin:" + userId + " login failed, ret error code: " + ret;
                }
            } else {
                // 获得ticket
                WTLoginHelpSingle.getTicketSig(sigInfo, userId);
            }

            // Unlike onQuickLogin, this is reached after a non-kick failure too, and no authorize
            // listener is called, so success and that failure look the same to callers.
            getQQUserInfo(userId);
        }

        public String toHexString(final byte[] data) {
            // Each byte becomes two characters, high nibble first. For 0x3C the result is "3C";
            // for the byte -1 the sign-extending shift gives -1, and masking with 0x0F gives 15,
            // so the result is "FF". An empty array gives an empty string.
            final byte[] retData = new byte[data.length * 2];
            for (int i = 0; i < data.length; i++) {
                retData[(i * 2)] = HEX_DIGITS[((data[i] >> 4) & 0x0F)];
                retData[(i * 2 + 1)] = HEX_DIGITS[(data[i] & 0x0F)];
            }
            return new String(retData);
        }

    }

}
