/*
 * A static facade over the SmartMate SDK: each public method checks login state or arguments, then
 * hands the work to the DuerApp singleton or to a new per-call API helper (UserApi, HomeApi,
 * MusicApi, UnicastApi, LocationApi, SmartHomeApi). The NetResultCallBack from each helper is
 * turned into the caller's IResponseCallback or IResponseWithParamCallback, so callers never see
 * request codes or cache flags. Login, token and device state all live in DuerApp, which the
 * caller must have initialized. Two paths skip the helpers: the passport methods reach sapi2
 * classes only by reflection, and storeAuthToken posts JSON with its own OkHttp client and uses
 * the main-thread handler to return results.
 */
package com.baidu.duer.smartmate.out;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.ToastUtil;
import com.baidu.duer.net.NetTool;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.sdk.R;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.ReflectProxy;
import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.extension.bean.SkillStoreType;
import com.baidu.duer.smartmate.extension.bean.smarthome.DeviceListRequest;
import com.baidu.duer.smartmate.extension.bean.smarthome.DeviceListResponse;
import com.baidu.duer.smartmate.extension.bean.smarthome.RemoveDeviceRequest;
import com.baidu.duer.smartmate.extension.bean.smarthome.RemoveDeviceResponse;
import com.baidu.duer.smartmate.extension.data.SmartHomeApi;
import com.baidu.duer.smartmate.extension.ui.DialogFlowWebFragment;
import com.baidu.duer.smartmate.home.bean.AppInfo;
import com.baidu.duer.smartmate.home.bean.DirectiveBean;
import com.baidu.duer.smartmate.home.data.HomeApi;
import com.baidu.duer.smartmate.location.bean.LocAddress;
import com.baidu.duer.smartmate.location.data.LocationApi;
import com.baidu.duer.smartmate.music.bean.MusicTagList;
import com.baidu.duer.smartmate.music.data.MusicApi;
import com.baidu.duer.smartmate.out.bean.DeviceBean;
import com.baidu.duer.smartmate.out.bean.DeviceListBean;
import com.baidu.duer.smartmate.out.bean.ProductInfo;
import com.baidu.duer.smartmate.out.oauth.IDuerListRespCallback;
import com.baidu.duer.smartmate.out.oauth.ILoginAdaptor;
import com.baidu.duer.smartmate.out.oauth.ILoginCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.out.oauth.LogoutAccountCallback;
import com.baidu.duer.smartmate.unicast.bean.UnicastTagList;
import com.baidu.duer.smartmate.unicast.bean.UnicastType;
import com.baidu.duer.smartmate.unicast.data.UnicastApi;
import com.baidu.duer.smartmate.user.data.UserApi;
import com.baidu.duer.smartmate.user.passport.PassportLoginDialog;
import com.baidu.duer.smartmate.web.ui.WebViewFragment;
import com.baidu.duer.smartmate.web.utils.WebUtils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Baidu Oauth外向自用stile sdk
 */
@NotProguard
public class DuerSDK {

    /**
     * Bound to the main looper, so Runnables posted by callbackSuccessOnUiThread and
     * callbackErrorOnUiThread run on the UI thread, even though OkHttp calls its Callback on
     * background threads.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private DuerSDK() {
    }

    /**
     * baidu oauth sdk初始化函数，请在Application类中初始化
     *
     * @param application app application
     */
    public static void initialize(Application application) {
        // Sets up the shared DuerApp singleton, which every later call in this class reads through
        // getInstance().
        DuerApp.getInstance().initialize(application);
    }

    /**
     * baidu oauth sdk卸载函数
     *
     * @param application app application
     */
    public static void uninitialize(Application application) {
        // Only the singleton is torn down; the application argument is not passed on.
        DuerApp.getInstance().uninitialize();
    }

    /**
     * 外向提供的用户登陆验证的钩子接口
     *
     * @param tokenAdaptor 验证用户登陆逻辑的接口
     */
    public static void setLoginAdaptor(ILoginAdaptor tokenAdaptor) {
        // The adaptor stored here is the one openBaiduOauth reads back and fails on, so it must be
        // set before any oauth page is opened.
        DuerApp.getInstance().setLoginAdaptor(tokenAdaptor);
    }

    /**
     * 试图打开baidu oauth授权页面
     *
     * @param activity 使用该baidu sdk的activity
     * @param param    baidu oauth属性
     */
    public static void openBaiduOauth(Activity activity, OauthParam param) {
        // The adaptor is checked first, so a missing adaptor shows a toast even before the
        // activity is checked.
        ILoginAdaptor adaptor = DuerApp.getInstance().getLoginAdaptor();
        if (adaptor == null) {
            ToastUtil.toastWarnning(activity, R.string.oauth_need_iloginadaptor);
            return;
        }
        // With an adaptor but no activity, the call returns quietly and the adaptor gets no error.
        if (activity == null) {
            return;
        }

        // A null or empty param goes back to the adaptor as onLoginError with code 2001 instead of
        // opening the page.
        if (param == null || param.isParamEmpty()) {
            adaptor.onLoginError(2001L, "oauth param is illegal");
            return;
        }

        // Only reached when the adaptor, activity and a non-empty param are all present.
        DuerApp.getInstance().openBaiduOauth(activity, param);
    }

    /**
     * 关闭百度授权页面
     */
    public static void closeBaiduOauth() {
        DuerApp.getInstance().closeBaiduOauth();
    }

    /**
     * 登陆账号
     */
    public static void login(Activity activity, ILoginCallback callback) {
        if (activity == null) {
            return;
        }
        // A second login while one is already active only shows the multi_login warning; no dialog
        // is created.
        boolean b = isLogin();
        if (b) {
            ToastUtil.toastWarnning(activity, R.string.multi_login);
            return;
        }

        //登陆验证
        PassportLoginDialog loginDialog = new PassportLoginDialog(activity, callback);
        loginDialog.show();
    }

    /**
     * 主动请求第三方oauth到baidu oauth,这是为了避免中间页面的跳转，直接向服务器请求绑定
     *
     * @param clientId client id
     * @param cuId     设备id
     * @param isNew    第三方oauth是否是新的
     * @param callback 表示绑定结果的回调
     */
    @Deprecated
    public static void thirdOauthToBaidu(Context context, String clientId,
            String cuId, boolean isNew, IResponseCallback callback) {
        // The deprecated overload fills in Config.DEFAULT_DEVICE_ID as the device id and forwards
        // every other argument unchanged.
        thirdOauthToBaidu(context, clientId, Config.DEFAULT_DEVICE_ID, cuId, isNew, callback);
    }

    /**
     * 主动请求第三方oauth到baidu oauth,这是为了避免中间页面的跳转，直接向服务器请求绑定
     *
     * @param clientId client id
     * @param deviceId 设备id
     * @param cuId     设备id
     * @param isNew    第三方oauth是否是新的
     * @param callback 表示绑定结果的回调
     */
    public static void thirdOauthToBaidu(Context context, String clientId, String deviceId,
            String cuId, boolean isNew, IResponseCallback callback) {
        // The binding needs a logged-in user; without one the callback is never called, and the
        // caller only sees a log line and a toast.
        if (!isLogin()) {
            ConsoleLogger.printErrorInfo(DuerSDK.class,
                    "please login first!");
            ToastUtil.toastWarnning(context, "please login baidu first!");
            return;
        }
        // A new UserApi is created per call, so no request state is shared between calls.
        UserApi manager = new UserApi();
        // clientId is not passed to bindThirdOauth; only deviceId, cuId and isNew reach the
        // request.
        manager.bindThirdOauth(context, deviceId, cuId, isNew, new NetResultCallBack() {
            @Override
            public void doSuccess(int requestCode, boolean isCachedData, Object o) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                if (callback != null) {
                    callback.onError(errorCode, des);
                }
            }
        });
    }

    /**
     * 检查设备是否在baidu oauth注册过
     *
     * @param cuId     设备id
     * @param callback 检查结果的回调，onSuccess表示注册过，onError返回错误码和描述
     */
    public static void isOauthedToBaidu(Context context, String cuId,
            IResponseCallback callback) {
        // No login check here, unlike thirdOauthToBaidu and unoauth; the result comes only from
        // the server's answer to checkOauthed.
        UserApi manager = new UserApi();
        manager.checkOauthed(context, cuId, new NetResultCallBack<Object>() {
            @Override
            public void doSuccess(int requestCode, boolean isCachedData, Object o) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                if (callback != null) {
                    callback.onError(errorCode, des);
                }
            }
        });
    }

    /**
     * 判断用户是否登陆
     */
    public static boolean isLogin() {
        return DuerApp.getInstance().isLogin();
    }

    /**
     * 退出百度账号登陆
     */
    public static void logout(Context context, LogoutAccountCallback logoutCallback) {
        // Logout runs synchronously in DuerApp, so onComplete below is called on the caller's
        // thread right after it returns and reports no error.
        DuerApp.getInstance().logout();
        if (logoutCallback != null) {
            logoutCallback.onComplete();
        }
    }

    /**
     * 与重置设备功能配套,在设备重置后调用,删除设备与用户的绑定关系
     *
     * @param cuId     设备id
     */
    public static void unoauth(Context context, String cuId,
            IResponseCallback callback) {
        // Same login gate as thirdOauthToBaidu: when not logged in, the callback is never invoked.
        if (!isLogin()) {
            ConsoleLogger.printErrorInfo(DuerSDK.class,
                    "please login first!");
            ToastUtil.toastWarnning(context, "please login baidu first!");
            return;
        }

        UserApi userApi = new UserApi();
        // Success and error both pass through unchanged; a null callback just drops the result.
        userApi.unoauth(context, cuId, new NetResultCallBack() {
            @Override
            public void doSuccess(int requestCode, boolean isCachedData, Object o) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                if (callback != null) {
                    callback.onError(errorCode, des);
                }
            }
        });
    }

    /**
     * 与重置设备功能配套,在设备重置后调用,删除设备与用户的绑定关系
     *
     * @param deviceId 设备id
     */
    @Deprecated
    public static void unOauthFromBaidu(Context context, String deviceId,
            IResponseCallback callback) {
        // The deviceId argument is sent as the cuId of unoauth, so both methods reach the same
        // request.
        unoauth(context, deviceId, callback);
    }

    /**
     * 外向自用stile设置百度access token
     *
     * @param accessToken 外向自用stile获取的百度access token
     */
    public static void setAccessToken(String accessToken) {
        // Synchronous variant; it gives no result, unlike the overload below.
        DuerApp.getInstance().setAccessToken(accessToken);
    }

    /**
     * 外向自用stile异步设置百度access token
     *
     * @param accessToken 外向自用stile获取的百度access token
     * @param callback    异步回调,成功或失败
     */
    public static void setAccessToken(String accessToken, IResponseCallback callback) {
        // A null callback means the token is not set at all, not set without notice.
        if (callback == null) {
            return;
        }
        DuerApp.getInstance().setAccessTokenAsync(accessToken, callback);
    }

    /**
     * （异步）获取当前登录的百度oauth userinfo，如果用户没有登录则不做任何处理
     */
    public static void asyncGetCurrentBaiduUserInfo(Context context,
            final IResponseWithParamCallback<BaiduUserInfo> callback) {
        // Both checks return quietly, so a caller who is not logged in, or who passes no callback,
        // never gets onSuccess or onError.
        if (!isLogin()) {
            return;
        }
        if (callback == null) {
            return;
        }
        // DuerApp makes the request and calls the callback itself; this method only guards the
        // entry.
        DuerApp.getInstance().requestBaiduUserInfo(callback);
    }

    @Deprecated
    public static void asyncGetCurrentBaiduUserInfo(Context context,
            final IGetBaiduUserInfoCallback callback) {
        if (!isLogin()) {
            return;
        }

        if (callback == null) {
            return;
        }

        // The deprecated path takes the older IGetBaiduUserInfoCallback and goes to a separate
        // legacy request in DuerApp.
        DuerApp.getInstance().requestBaiduUserInfoLegacy(callback);
    }

    /**
     * 通过client id拉取设备列表
     *
     * @param clientId client id
     * @param callback 返回结果回调
     */
    @Deprecated
    public static void getDeviceListByClientId(Context context, String[] clientId,
            final IDuerListRespCallback callback) {
        UserApi userApi = new UserApi();
        // Deprecated form that returns the raw JSON text from fetchDeviceListJson instead of
        // parsed beans.
        userApi.fetchDeviceListJson(context, clientId, new NetResultCallBack<JsonObject>() {
            @Override
            public void doSuccess(int requestCode, boolean isCachedData, JsonObject json) {
                // A successful response with a null body calls neither onSuccess nor onError, so
                // the caller may wait forever in that case.
                if (callback != null && json != null) {
                    callback.onSuccess(json.toString());
                }
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                if (callback != null) {
                    callback.onError(errorCode, des);
                }
            }
        });
    }

    /**
     * 通过client id拉取设备列表
     *
     * @param clientId client id
     * @param callback 返回结果回调
     */
    public static void getDeviceListByClientId(Context context, String[] clientId,
            final IResponseWithParamCallback<List<DeviceBean>> callback) {
        UserApi userApi = new UserApi();
        // Parsed form: the server answer arrives as a DeviceListBean and only its list is passed
        // on.
        userApi.fetchDeviceList(context, clientId, new NetResultCallBack<DeviceListBean>() {
            @Override
            public void doSuccess(int requestCode, boolean isCachedData, DeviceListBean bean) {
                // A null bean is dropped, just like the null JSON in the deprecated overload; an
                // empty list is still passed to onSuccess.
                if (callback != null && bean != null) {
                    callback.onSuccess(bean.getList());
                }
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                if (callback != null) {
                    callback.onError(errorCode, des);
                }
            }
        });

    }

    /**
     * 获取设备对象DuerDevice，已存在则复用，否则新建并保存
     *
     * @param deviceId   设备id
     * @param deviceName 设备名称
     * @return DuerDevice设备对象，参数为空时返回null
     */
    public static DuerDevice getDuerDevice(@NonNull String deviceId, @NonNull String deviceName) {
        // Despite @NonNull, null arguments are checked at run time and give null rather than an
        // exception.
        if (deviceId != null && deviceName != null) {
            // Lookup is by deviceId only; for a known id the stored device comes back and the
            // deviceName given here is ignored.
            DuerDevice temp = DuerApp.getInstance().getDeviceManager().getDevice(deviceId);
            // Only when no device exists for the id is a new one built and registered, so a second
            // call with the same id returns that same instance.
            if (temp == null) {
                temp = new DuerDevice(deviceId, deviceName);
                DuerApp.getInstance().getDeviceManager().addDevice(temp);
            }
            return temp;
        }

        return null;
    }

    /**
     * web fragment初始化，生成的 fragment 需要放入相应的 view 中
     *
     * @return 有可能为空，请谨慎处理
     */
    public static WebViewFragment getDuerWebViewFragment(WebType type, Activity activity) {
        // Same as the three-argument form with no device attached.
        return getDuerWebViewFragment(type, activity, null);
    }

    /**
     * web fragment初始化，生成的 fragment 需要放入相应的 view 中
     *
     * @return 有可能为空，请谨慎处理
     */

    public static WebViewFragment getDuerWebViewFragment(WebType type, Activity activity,
            DuerDevice device) {
        WebViewFragment fragment = null;
        // Either a passport login or an access token set through setAccessToken is enough to build
        // the page; without both the method returns null after a log line and a toast.
        if (isLogin() || DuerApp.getInstance().hasAccessToken()) {
            // Only CHAT_FLOW gets the DialogFlowWebFragment subclass; every other WebType is
            // loaded in a plain WebViewFragment, always from the URL held by the enum constant.
            switch (type) {
                case CHAT_FLOW: {
                    fragment = DialogFlowWebFragment.newInstance(type.getUrl(), device);
                    break;
                }
                default: {
                    fragment = WebViewFragment.newInstance(type.getUrl(), device);
                    break;
                }
            }
        } else {
            ConsoleLogger.printErrorInfo(DuerSDK.class,
                    "please login or set accessToken");
            ToastUtil.toastWarnning(activity, "please login or set accessToken");
        }
        return fragment;
    }

    public static WebViewFragment getSkillStoreWebViewFragment(SkillStoreType type,
            Activity activity) {
        WebViewFragment fragment = null;
        // Same login-or-token gate as getDuerWebViewFragment, but no device is attached to the
        // fragment.
        if (isLogin() || DuerApp.getInstance().hasAccessToken()) {
            // A null type while logged in gives null with no toast, so the caller cannot tell it
            // apart from the not-logged-in case except by the log.
            if (type != null) {
                fragment = WebViewFragment.newInstance(type.getUrl());
            }
        } else {
            ConsoleLogger.printErrorInfo(DuerSDK.class,
                    "please login or set accessToken");
            ToastUtil.toastWarnning(activity, "please login or set accessToken");
        }
        return fragment;
    }

    /**
     * No login or token check here; a null type is the only case that returns null.
     */
    public static WebViewFragment getUnicastFragment(UnicastType type, DuerDevice device) {
        if (type == null) {
            return null;
        }
        return WebViewFragment.newInstance(type.getUrl(), device);
    }

    /**
     * 获取sdk版本号
     *
     * @return sdk版本号
     */
    public static String getDuerSDKVersion() {
        // The version string comes straight from Config; no request is made.
        return Config.getSdkVersion();
    }

    /**
     * 获取三方统一平台配置，里面有三方的名称，logo，login url等信息
     *
     * @param context
     * @param appId   三方唯一对应的id号
     * @param callback
     */
    public static void getProductInfo(Context context, String appId,
            final IResponseWithParamCallback<ProductInfo> callback) {
        HomeApi homeApi = new HomeApi();
        // The appId is passed on unchanged; a null ProductInfo from the helper still goes to
        // onSuccess.
        homeApi.getProductInfo(context, appId, new NetResultCallBack<ProductInfo>() {
            @Override
            public void doSuccess(int requestCode, boolean isCachedData, ProductInfo productInfo) {
                if (callback != null) {
                    callback.onSuccess(productInfo);
                }
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                if (callback != null) {
                    callback.onError(errorCode, des);
                }
            }
        });
    }

    /**
     * 获取app的配置信息
     *
     * @param context
     * @param appName app名称
     * @param callback
     */
    @Deprecated
    public static void getAppInfo(Context context, String appName,
            final IResponseWithParamCallback<AppInfo> callback) {
        HomeApi homeApi = new HomeApi();
        // Deprecated lookup keyed by appName instead of the appId used by getProductInfo.
        homeApi.getAppInfo(context, appName, new NetResultCallBack<AppInfo>() {
            @Override
            public void doSuccess(int i, boolean b, AppInfo appInfo) {
                if (callback != null) {
                    callback.onSuccess(appInfo);
                }
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                if (callback != null) {
                    callback.onError(errorCode, des);
                }
            }
        });
    }

    /**
     * 关闭所有log，以及http请求log
     *
     * @param flag 是否关闭log
     */
    public static void closeAllLogs(boolean flag) {
        // The flag is passed only to ConsoleLogger; the line below turns HTTP debug logging off
        // whatever the flag is.
        ConsoleLogger.closeAllLogs(flag);
        NetTool.getInstance().setDebug(false);
    }

    /**
    *获取设备列表
    **/
    public static void smartHomeGetDeviceList(Context context, DeviceListRequest deviceListRequest,
            final IResponseWithParamCallback<DeviceListResponse> callback) {
        // Returning early on a null callback lets the inner handlers below call it without null
        // checks.
        if (callback == null) {
            return;
        }
        SmartHomeApi smartHomeApi = new SmartHomeApi();
        // The request object is passed to SmartHomeApi unchanged, and its response, even a null
        // one, goes straight to onSuccess.
        smartHomeApi.getDeviceList(context, deviceListRequest, new NetResultCallBack<DeviceListResponse>() {
            @Override
            public void doSuccess(int requestCode, boolean isCachedData, DeviceListResponse object) {
                callback.onSuccess(object);
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                callback.onError(errorCode, des);
            }
        });
    }


    /**
     * 删除设备列表
     */
    public static void smartHomeRemoveDevice(Context context,
            RemoveDeviceRequest removeDeviceRequest, final IResponseWithParamCallback<RemoveDeviceResponse> callback) {
        // Same null-callback guard as smartHomeGetDeviceList, for the same reason.
        if (callback == null) {
            return;
        }
        SmartHomeApi smartHomeApi = new SmartHomeApi();
        // The RemoveDeviceResponse is passed through as received; success here only means the
        // helper reported success.
        smartHomeApi.removeDevice(context, removeDeviceRequest, new NetResultCallBack<RemoveDeviceResponse>() {
            @Override
            public void doSuccess(int requestCode, boolean isCachedData, RemoveDeviceResponse object) {
                callback.onSuccess(object);
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                callback.onError(errorCode, des);
            }
        });
    }

    /**获取所有音乐分类
     * @param context
     * @param cuidType 设备类型
     * @param callback 回调
     */
    public static void getMusicTagList(Context context, int cuidType,
            final IResponseWithParamCallback<MusicTagList> callback) {
        // cuidType picks the device type the tag list is fetched for; it is forwarded without
        // checks.
        MusicApi musicApi = new MusicApi();
        musicApi.fetchTagList(context, cuidType, new NetResultCallBack<MusicTagList>() {
            @Override
            public void doSuccess(int i, boolean b, MusicTagList object) {
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                if (callback != null) {
                    callback.onError(errorCode, des);
                }
            }
        });
    }

    public static void getUnicastTagList(Context context, int cuIdType,
            final IResponseWithParamCallback<UnicastTagList> callback) {
        UnicastApi unicastApi = new UnicastApi();
        // Same shape as getMusicTagList, but against the unicast tag endpoint.
        unicastApi.fetchTagList(context, cuIdType, new NetResultCallBack<UnicastTagList>() {
            @Override
            public void doSuccess(int requestCode, boolean isCachedData, UnicastTagList object) {
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                if (callback != null) {
                    callback.onError(errorCode, des);
                }
            }
        });
    }

    public static void setUnicastTags(Context context, List<UnicastTagList.Tag> tagList, final IResponseCallback callback) {
        // A null list sends nothing and never calls the callback.
        if (tagList != null) {
            // Each tag becomes its title followed by "|1", joined by commas; for tags titled A and
            // B the string is "A|1,B|1".
            StringBuffer sb = new StringBuffer();
            for (UnicastTagList.Tag tmp: tagList) {
                sb.append(tmp.getTitle()).append("|1").append(",");
            }
            String musicTags = sb.toString();
            // Cuts the trailing comma left by the loop; for an empty list the string stays "" and
            // is still sent.
            if (musicTags.endsWith(",")) {
                musicTags = musicTags.substring(0, musicTags.length() - 1);
            }
            UnicastApi unicastApi = new UnicastApi();
            unicastApi.setTags(context, musicTags, new NetResultCallBack<Object>() {
                @Override
                public void doSuccess(int requestCode, boolean isCachedData, Object object) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void doError(int requestCode, int errorCode, String des) {
                    if (callback != null) {
                        callback.onError(errorCode, des);
                    }
                }
            });
        }
    }

    /**
     * 设置音乐标签到智能硬件
     * @param musicTagList 用户选择的音乐标签
     * @param callback 回调
     */
    public static void setMusicTags(Context context, List<MusicTagList.Tag> musicTagList, final IResponseCallback callback) {
        // A null list sends nothing and never calls the callback, as in setUnicastTags.
        if (musicTagList != null) {
            StringBuffer sb = new StringBuffer();
            for (MusicTagList.Tag tmp : musicTagList) {
                // Unlike the unicast tags, music tags carry titles only; for A and B the string is
                // "A,B".
                sb.append(tmp.getTitle()).append(",");
            }
            String musicTags = sb.toString();
            // Only the one trailing comma from the loop is removed; a title that itself ends in a
            // comma would still be sent as is after the trim.
            if (musicTags.endsWith(",")) {
                musicTags = musicTags.substring(0, musicTags.length() - 1);
            }
            MusicApi musicApi = new MusicApi();
            musicApi.setTags(context, musicTags, new NetResultCallBack<Object>() {
                @Override
                public void doSuccess(int i, boolean b, Object object) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void doError(int requestCode, int errorCode, String des) {
                    if (callback != null) {
                        callback.onError(errorCode, des);
                    }
                }
            });
        }
    }

    public static void getLocAddress(Context context, final IResponseWithParamCallback<LocAddress> callback) {
        LocationApi locationApi = new LocationApi();
        // No login check; the stored address comes back as a LocAddress, or goes to onError.
        locationApi.getLocAddress(context, new NetResultCallBack<LocAddress>() {
            @Override
            public void doSuccess(int requestCode, boolean isCachedData, LocAddress object) {
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                if (callback != null) {
                    callback.onError(errorCode, des);
                }
            }
        });
    }

    /**
     * Thin wrapper that fixes the location type to "family".
     */
    public static void setFamilyLocationInfo(Context context,double latitude,double longitude,String address, final IResponseCallback callback) {
        setLocationInfo(context,latitude,longitude,address,"family",callback);
    }

    /**
     * Thin wrapper that fixes the location type to "company".
     */
    public static void setCompanyLocationInfo(Context context,double latitude,double longitude,String address, final IResponseCallback callback) {
        setLocationInfo(context,latitude,longitude,address,"company",callback);
    }

    /**
     * Shared by both public setters so the two differ only in the type string sent to LocationApi.
     */
    private static void setLocationInfo(Context context,double latitude,double longitude,String address,String type, final IResponseCallback callback) {

        LocationApi locationApi = new LocationApi();
        // Coordinates and address are forwarded unchanged; no range check is done on latitude or
        // longitude.
        locationApi.setLocationInfo(context,latitude,longitude,address,type,new NetResultCallBack<Object>() {
            @Override
            public void doSuccess(int requestCode, boolean isCachedData, Object object) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                if (callback != null) {
                    callback.onError(errorCode, des);
                }
            }
        });
    }

    /**
     * 获取聊天记录
     * @param context context
     * @param cuId cuId
     * @param endLogId  开始id
     * @param timestamp 开始时间
     * @param count count
     * @param callback
     */
    public static void getChatHistory(Context context,String cuId,String endLogId,String timestamp,int count,final IResponseWithParamCallback<List<DirectiveBean>> callback) {
        // Only a passport login passes this check; an access token alone is not enough. When it
        // fails, the callback is never called.
        if (!isLogin()) {
            ConsoleLogger.printErrorInfo(DuerSDK.class,
                    "please login or set accessToken");
            ToastUtil.toastWarnning(context,"please login or set accessToken");
            return;
        }
        HomeApi homeApi = new HomeApi();
        // endLogId and timestamp set where the page starts and count sets its size; all are passed
        // to HomeApi as given.
        homeApi.getChatHistory(context, cuId, endLogId, timestamp, count, new NetResultCallBack<List<DirectiveBean>>() {
            @Override
            public void doSuccess(int requestCode, boolean isCachedData, List<DirectiveBean> msgObjectListBean) {
                if (callback != null) {
                    callback.onSuccess(msgObjectListBean);
                }
            }

            @Override
            public void doError(int requestCode, int errorCode, String des) {
                if (callback != null) {
                    callback.onError(errorCode, des);
                }
            }
        });
    }

    /**
     * Starts the passport login through reflection, so this class compiles and runs without the
     * sapi2 library; if any class, field or method is missing, the exception is logged and false
     * is returned.
     */
    public static boolean passportSdkLogin(final LinkedHashMap<String,String> agreements) {
        // true only means every reflective step ran without throwing; it says nothing about
        // whether the user finished logging in.
        boolean result = true;
        try {
            Thread currentThread = Thread.currentThread();
            ClassLoader loader = currentThread.getContextClassLoader();
            // The context class loader of the calling thread is used, so the classes must be
            // visible to it.
            Class<?> SapiClass = loader.loadClass("com.baidu.sapi2.PassportSDK");
            Class<?> listenerClass = loader.loadClass("com.baidu.sapi2.shell.listener.WebAuthListener");
            Class<?> dtoClass = loader.loadClass("com.baidu.sapi2.dto.WebLoginDTO");
            // Needs an accessible no-argument constructor on the DTO; otherwise newInstance throws
            // and the method returns false.
            Object dtoObj = dtoClass.newInstance();
            // With agreements, the DTO's loginType and agreement fields are set; without them the
            // DTO keeps its defaults.
            if (agreements != null) {
                Field fieldLoginType = dtoClass.getDeclaredField("loginType");
                // setAccessible lets the assignment work even if the field is not public.
                fieldLoginType.setAccessible(true);
                fieldLoginType.set(dtoObj, "extra_join_login_without_third_account");
                Field fieldAgree = dtoClass.getDeclaredField("agreement");
                fieldAgree.setAccessible(true);
                fieldAgree.set(dtoObj, agreements);
            }

            // getInstance is static, so it is invoked with a null target.
            Method methodGetInstance = SapiClass.getDeclaredMethod("getInstance");
            Object sapiObj = methodGetInstance.invoke(null);
            // getDeclaredMethod must match the exact parameter types, listener class then DTO
            // class, or it throws NoSuchMethodException.
            Method methodStartLogin = SapiClass.getDeclaredMethod("startLogin", listenerClass, dtoClass);
            // The listener argument is null, so no login result is reported back to this class.
            methodStartLogin.invoke(sapiObj, null, dtoObj);
        } catch(Exception e) {
            ConsoleLogger.printInfo(DuerSDK.class, "passportSdkLogin: " + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Asks the sapi2 account service, through reflection, to run oauth for clientId with the value
     * from WebUtils.getBduss(); the result comes back through ReflectProxy, not as a return value.
     */
    public static void passportSdkOauth(String clientId, final IResponseWithParamCallback<BaiduOauthToken> oauthCallback) {
        try {
            Thread currentThread = Thread.currentThread();
            ClassLoader loader = currentThread.getContextClassLoader();
            // Gets the account service by calling the static getInstance, then getAccountService
            // on that instance.
            Class<?> sapiAccountManagerClass = loader.loadClass("com.baidu.sapi2.SapiAccountManager");
            Method methodGetInstance = sapiAccountManagerClass.getDeclaredMethod("getInstance");
            Object sapiAccountManagerObj = methodGetInstance.invoke(null);
            Method methodGetAccountService = sapiAccountManagerClass.getDeclaredMethod("getAccountService");
            Class<?> sapiAccountServiceClass = loader.loadClass("com.baidu.sapi2.SapiAccountService");
            Object sapiAccountServiceObj = methodGetAccountService.invoke(sapiAccountManagerObj);
            Class<?> sapiCallbackClass = loader.loadClass("com.baidu.sapi2.callback.SapiCallback");
            // The oauth method must take the callback interface followed by two Strings, in that
            // order.
            Method methodOauth = sapiAccountServiceClass.getDeclaredMethod("oauth", sapiCallbackClass, String.class, String.class);
            // A dynamic proxy that implements the sapi2 callback interface is built, because this
            // class cannot name that interface directly.
            Object sapiCallbackObj = ReflectProxy.newInstance(new Class<?>[]{sapiCallbackClass});
            // The caller's callback is handed to ReflectProxy before the oauth call is made, so it
            // is already registered when the proxy is called.
            ReflectProxy.setOauthCallback(oauthCallback);

            // The second argument is WebUtils.getBduss() and the third is clientId, matching the
            // two String parameters looked up above.
            methodOauth.invoke(sapiAccountServiceObj, sapiCallbackObj, WebUtils.getBduss(), clientId);

        } catch (Exception e) {
            ConsoleLogger.printInfo(DuerSDK.class, "passportSdkOauth: " + e.getMessage());
            // Any reflective failure goes to onError with the ordinal of DuerlinkError.OAUTH_FAIL,
            // so reordering that enum changes the code callers receive.
            if (oauthCallback != null) {
                oauthCallback.onError(DuerlinkError.OAUTH_FAIL.ordinal(), e.getMessage());
            }
        }
    }

    /**
     * Posts the oauth token fields as JSON to Config.STORE_TOKEN_URL and reports status 0 as
     * success, anything else as an error, always on the main thread.
     */
    public static void storeAuthToken(String clientId, String cuId, BaiduOauthToken authToken, final IResponseCallback callback) {
        // Every result is delivered through the callback, so without one the request is not sent
        // at all.
        if (callback == null) {
            return;
        }

        // A new client is built for each call, with 5-second connect, write and read limits and no
        // retry after a connection failure.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        JSONObject jsonRequest = new JSONObject();
        // If building the JSON throws, including when authToken is null, the method returns
        // without sending and without calling the callback.
        try {
            jsonRequest.put("client_id", clientId);
            jsonRequest.put("cuid", cuId);
            jsonRequest.put("access_token", authToken.getAccessToken());
            jsonRequest.put("expires_in", authToken.getExpiresIn());
            jsonRequest.put("refresh_token", authToken.getRefreshToken());
            jsonRequest.put("scope", authToken.getScope());
            jsonRequest.put("session_key", authToken.getSessionKey());
            jsonRequest.put("session_secret", authToken.getSessionSecret());
        } catch (Exception e) {
            return;
        }

        // The JSON body is sent with this content type in UTF-8.
        MediaType MEDIA_TYPE = MediaType.parse("application/json;  charset=UTF-8");
        RequestBody body = RequestBody.create(MEDIA_TYPE, jsonRequest.toString());
        // The cookie header carries the same value that WebUtils.getBduss() supplies to
        // passportSdkOauth.
        Request request = new Request.Builder()
                .url(Config.STORE_TOKEN_URL)
                .header("cookie", "BDUSS=" + WebUtils.getBduss())
                .post(body)
                .build();
        // the headers carry the login cookie, so only the url is logged
        ConsoleLogger.printInfo(UserApi.class, "storeAuthToken Request: " + request.url());
        // enqueue runs the request off the calling thread; both handlers below post their results
        // to the main-thread handler.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure is reported as code 5004 with an empty message; the IOException
                // text is not passed on.
                callbackErrorOnUiThread(callback, 5004, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the try, so only JSON parsing and field lookups below
                // map to 5004.
                String result = response.body().string();
                ConsoleLogger.printInfo(UserApi.class, "storeAuthToken Response: " + result);
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    // getInt gives an int that is widened to long to match the errorCode parameter
                    // of callbackErrorOnUiThread.
                    long status = jsonResponse.getInt("status");
                    // msg is read before status is tested, so a reply such as {"status":0} with no
                    // msg still goes to the catch and reports 5004.
                    String msg = jsonResponse.getString("msg");
                    // For {"status":0,"msg":"ok"} the caller gets onSuccess; for
                    // {"status":3,"msg":"x"} it gets onError(3, "x").
                    if (status == 0) {
                        callbackSuccessOnUiThread(callback);
                    } else {
                        callbackErrorOnUiThread(callback, status, msg);
                    }
                } catch (Exception e) {
                    // Bodies that are not JSON, or that lack status or msg, fall here and report
                    // 5004 with an empty message.
                    callbackErrorOnUiThread(callback, 5004, "");
                }
            }
        });
    }

    /**
     * Posts to the main-looper handler so onSuccess runs on the UI thread whatever thread OkHttp
     * used.
     */
    private static void callbackSuccessOnUiThread(final IResponseCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * Same as callbackSuccessOnUiThread for errors; the code and message are final so the Runnable
     * can capture them.
     */
    private static void callbackErrorOnUiThread(final IResponseCallback callback, final long errorCode, final String errorString) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode, errorString);
            }
        });
    }
}
