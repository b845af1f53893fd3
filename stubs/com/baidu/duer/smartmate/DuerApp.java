// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the SDK state and the account calls.
package com.baidu.duer.smartmate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.BaiduUserInfo;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.IGetBaiduUserInfoCallback;
import com.baidu.duer.smartmate.out.OauthParam;
import com.baidu.duer.smartmate.out.oauth.ILoginAdaptor;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;

/**
 * The SDK's state. Signing in to the DuerOS account service is not available in this build: no
 * passport sign-in exists (isLogin() is false), and every account call answers ERROR_NOT_AVAILABLE
 * through its callback on the main thread. An access token can be set; it is only kept.
 */
public final class DuerApp {
    /** The error code of an account call that cannot be made here. */
    public static final int ERROR_NOT_AVAILABLE = 5001;
    static final String NOT_AVAILABLE = "the DuerOS account service is not available";

    private static final DuerApp INSTANCE = new DuerApp();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DeviceManager deviceManager = new DeviceManager();
    private volatile Application application;
    private volatile ILoginAdaptor loginAdaptor;
    private volatile String accessToken;

    private DuerApp() {
    }

    public static DuerApp getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application) {
        this.application = application;
    }

    public void uninitialize() {
        this.application = null;
    }

    public void setLoginAdaptor(ILoginAdaptor adaptor) {
        this.loginAdaptor = adaptor;
    }

    public ILoginAdaptor getLoginAdaptor() {
        return loginAdaptor;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    /** Whether a passport sign-in exists; there is none here. */
    public boolean isLogin() {
        return false;
    }

    public boolean hasAccessToken() {
        String token = accessToken;
        return token != null && !token.isEmpty();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Checking a token needs the account service, so the callback hears ERROR_NOT_AVAILABLE. */
    public void setAccessTokenAsync(String accessToken, final IResponseCallback callback) {
        this.accessToken = accessToken;
        mainHandler.post(() -> callback.onError(ERROR_NOT_AVAILABLE, NOT_AVAILABLE));
    }

    public void logout() {
        accessToken = null;
    }

    public void openBaiduOauth(Activity activity, OauthParam param) {
        final ILoginAdaptor adaptor = loginAdaptor;
        if (adaptor != null) {
            mainHandler.post(() -> adaptor.onLoginError(ERROR_NOT_AVAILABLE, NOT_AVAILABLE));
        }
    }

    public void closeBaiduOauth() {
    }

    public void oauthDevice(Activity activity, OauthParam param, final IOauthCallback callback) {
        if (callback != null) {
            mainHandler.post(() -> callback.onError(DuerlinkError.OAUTH_FAIL.ordinal(), NOT_AVAILABLE));
        }
    }

    public void closeOauthView() {
    }

    public void privilegeOauth(Context context, DuerDevice device, final IResponseCallback callback) {
        answerNotAvailable(callback);
    }

    /** Verifying the user needs the account service; nothing is verified. */
    public void verifyUser(DuerDevice device) {
    }

    public void unoauth(DuerDevice device, IResponseCallback callback) {
        answerNotAvailable(callback);
    }

    public void asyncSetDeviceName(Context context, String deviceName, String clientId, String deviceId,
            IResponseCallback callback) {
        answerNotAvailable(callback);
    }

    /** The name stored in the account service; none can be read here. */
    public String syncGetDeviceName(Context context, String clientId, String deviceId) {
        return null;
    }

    public void requestBaiduUserInfo(final IResponseWithParamCallback<BaiduUserInfo> callback) {
        mainHandler.post(() -> callback.onError(ERROR_NOT_AVAILABLE, NOT_AVAILABLE));
    }

    public void requestBaiduUserInfoLegacy(final IGetBaiduUserInfoCallback callback) {
        mainHandler.post(() -> callback.onError(ERROR_NOT_AVAILABLE, NOT_AVAILABLE));
    }

    /** The address of the cloud link to the speakers (Config.DLP_SERVER_ADDRESS). */
    public String getRemoteServerAddress(Context context) {
        return Config.DLP_SERVER_ADDRESS;
    }

    private void answerNotAvailable(final IResponseCallback callback) {
        if (callback != null) {
            mainHandler.post(() -> callback.onError(ERROR_NOT_AVAILABLE, NOT_AVAILABLE));
        }
    }
}
