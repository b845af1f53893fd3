/*
 * Groups requests for a music account on a device and on the phone. User info and logout go
 * through the device's DLNA service. Track definitions and thumb ratings go over HTTP with a
 * locally stored bearer token. It also sends two device flag commands and shows one shared
 * confirmation dialog. Results return through the small callback interfaces declared at the end.
 */
package com.galsaza.action.prime;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.pure.discovr.R;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.ConfirmDialog.ConfirmDialogListener;
import com.galsaza.view.iotaccountcontrol.util.GsonUtil;
import config.ThemeColors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class PrimeRequestAction {
    /**
     * Kept static so a later call to showmessageDialog can find and dismiss a dialog still visible
     * from an earlier call.
     */
    @SuppressLint("StaticFieldLeak")
    static ConfirmDialog messageDialog = null;
    private static String TAG = "PRIMEMUSIC";

    /**
     * 获取DEVICE 当前用户信息
     */
    public static void getUserInfo(DeviceItem deviceItem, final String STR_KEY, IPrimeLoginCallback handler) {
        // A null device returns without any callback, unlike a missing service, which reports -300
        // to the handler.
        if (deviceItem == null) {
            return;
        }

        // The service is looked up by the device's uuid, so the device must already have a
        // registered DLNA service.
        DlnaService player = DlnaServiceManager.getInstance().getService(deviceItem.uuid);
        if (player == null) {
            if (handler != null) {

                handler.onFailed(-300, new Exception("dlna service is null"));
            }

            return;
        }
        player.requestUserInfo(STR_KEY, new ServiceCallback() {

            @Override
            public void onSuccess(Map datamap) {
                AppLogger.log(TAG, "getUserInfo  datamap: " + datamap.toString());
                if (handler != null) {
                    // The result can arrive as a nested map printed as "{Result=...}". The prefix
                    // and the last character are stripped: "{Result={"token":"x"}}" becomes
                    // {"token":"x"}.
                    String value = datamap.get("Result").toString();
                    if (value.contains("{Result=")) {
                        value = value.replace("{Result=", "");
                        value = value.substring(0, value.length() - 1);
                    }
                    AppLogger.log(TAG, "getUserInfo  onSuccess: " + value);
                    // Any value containing "token" is tried as a token bean. Text that Gson
                    // rejects and values without "token" both report noLogin.
                    if (value.contains("token")) {
                        try {
                            Gson gson = new Gson();
                            DeviceTokenBean tokenBean = gson.fromJson(value, DeviceTokenBean.class);
                            handler.logined(tokenBean);
                        } catch (JsonSyntaxException ex) {
                            ex.printStackTrace();
                            handler.noLogin();
                        }
                    } else {
                        handler.noLogin();
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                AppLogger.log(TAG, "getUserInfo  onFailure: " + arg0.getLocalizedMessage());
                if (handler != null) {

                    // -301 marks a failed service call, distinct from -300 for a missing service.
                    handler.onFailed(-301, new Exception("Get User Info Failed."));
                }
            }

        });
    }

    /**
     * 退出Amazon Music帐号
     */
    public static void getUserLogout(final String STR_KEY, IPrimeLogoutCallback listener) {
        // Acts on the application's current player, not on a device argument as getUserInfo does.
        final DlnaService player = WAApplication.instance.getPlayer();
        if (player == null) {
            if (listener != null) {

                listener.onFailure(new Exception("dlna service is null"));
            }

            return;
        }

        player.logout(STR_KEY, new ServiceCallback() {

            @Override
            public void onSuccess(Map datamap) {
                Log.d(TAG, datamap.get("Result").toString());
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (listener != null) {

                    // The service's error is not passed on; the listener receives a new exception
                    // with a fixed message.
                    listener.onFailure(new Exception("User Login Failed."));
                }
            }
        });
    }

    /**
     * Builds the dialog on the UI thread. With a left label, both buttons show and call
     * listener.onOption or onCancle after dismissing. Without one, only the option button shows
     * and it just dismisses, so the listener is never called.
     */
    public static void showmessageDialog(FragmentActivity activity, final String title, final String msg,
                                         final String leftClickStr, final String rightClickStr, final OnPrimeMessagClickListener listener) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                    messageDialog = null;
                }
                Log.d("Prime", activity + "   fragmentActivity");
                messageDialog = new ConfirmDialog(activity, R.style.CustomDialog);
                messageDialog.show();
                messageDialog.setTitle(title);
                messageDialog.setMessage(msg);

                if (leftClickStr != null) {
                    messageDialog.setCancelButtonVisible(true);
                    messageDialog.setCancelButton(leftClickStr, R.dimen.font_16);
                    messageDialog.setDialogListener(new ConfirmDialogListener() {

                        @Override
                        public void clickOption() {
                            messageDialog.dismiss();

                            listener.onOption();
                        }

                        @Override
                        public void clickCancel() {
                            messageDialog.dismiss();

                            listener.onCancle();
                        }
                    });
                    messageDialog.setOptionButton(rightClickStr, ThemeColors.accent, R.dimen.font_16);
                } else {
                    messageDialog.setCancelButtonVisible(false);
                    messageDialog.setOptionButton(rightClickStr, ThemeColors.accent);
                    messageDialog.setOptionClickListener(v -> {
                        messageDialog.dismiss();
                    });
                }
                // Taps outside the dialog do not close it; only the buttons do.
                messageDialog.setCanceledOnTouchOutside(false);
            }
        });

    }

    /**
     * Without a locally stored token nothing is sent and no callback fires. A null response also
     * produces no callback.
     */
    public static void GetStationsTrackDefintion(final FragmentActivity activity, String url, final OnGetStationTrack OnGetStationTrack) {
        HttpClient httpClient = HttpClient2.getInstance();
        List<HttpClient.Param> list = new ArrayList<HttpClient.Param>();
        AMTokenBean mMTokenBean = ToolUtils.ReadTokenInfoFromLocal(activity);
        if (mMTokenBean != null) {
            Log.d("Prime", " getThumbStatus  Authorization=***");
            list.add(new HttpClient.Param("Authorization", "Bearer " + mMTokenBean.getAccess_token()));
            httpClient.getWithHeaders(list, url, new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    HttpResponse httpResponse = (HttpResponse) response;
                    if (httpResponse != null) {
                        StationsTrackDefintion stationTracks = GsonUtil.fromJson(httpResponse.body, StationsTrackDefintion.class);
                        OnGetStationTrack.onSuccess(stationTracks);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    OnGetStationTrack.onFailure(e);
                }
            });
        }

    }

    /**
     * The time is formatted in UTC and labeled with a literal 'Z'. For
     * example, 14:05 local time in UTC+8 is sent as "...T06:05:00Z".
     */
    public static String getNowTime() {
        String sTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        sTime = sdf.format(new Date(System.currentTimeMillis()));
        return sTime;
    }

    public static void GotoThumbStatus(final FragmentActivity activity, String thumbRating, String url, String trackPosition, final IPrimeCallback IPrimeCallback) {
        HttpClient httpClient = HttpClient2.getInstance();
        List<HttpClient.Param> list = new ArrayList<HttpClient.Param>();
        AMTokenBean mMTokenBean = ToolUtils.ReadTokenInfoFromLocal(activity);
        if (mMTokenBean != null) {
            Log.d("Prime", " getThumbStatus  Authorization=***");
            // trackPosition goes in unquoted, so it must already be JSON number text. With "UP"
            // and "42" the body is {"thumbRating":"UP","trackPosition": 42,"wallClockTime":
            // "<getNowTime()>"}.
            String format = "{\"thumbRating\":\"%s\",\"trackPosition\": %s,\"wallClockTime\": \"%s\"}";
            String body = String.format(format, thumbRating, ("" + trackPosition), getNowTime());
            list.add(new HttpClient.Param("Authorization", "Bearer " + mMTokenBean.getAccess_token()));
            // The bearer header and the JSON body go out together. Success is reported for any
            // non-null response without the body being checked.
            httpClient.postBody(url, new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    HttpResponse httpResponse = (HttpResponse) response;
                    if (httpResponse != null) {
                        Log.d("Prime", " getThumbStatus  result=" + httpResponse.body);
                        IPrimeCallback.onSuccess();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Log.d("Prime", " getThumbStatus  e=" + e);
                    IPrimeCallback.onFailure(e);
                }
            }, list, body);
        }

    }

    public static void setMusicExplicit(DeviceItem device, int flag, EmptyResultCallback cb) {
        HttpClient.getClient(device).get(setAudioPromptUrl(device, flag), cb);
    }

    /**
     * The command URL plus "setMusicExplicit:" and the flag: flag 1 yields a URL ending in
     * "setMusicExplicit:1".
     */
    private static String setAudioPromptUrl(DeviceItem device, int flag) {
        return HttpClient.getCommandUrl(device) + "setMusicExplicit:" + flag;
    }

    public static void setSendMoreDeviceUrl(DeviceItem device, EmptyResultCallback cb) {
        HttpClient.getClient(device).get(setSendMoreDeviceUrl(device), cb);
    }

    private static String setSendMoreDeviceUrl(DeviceItem device) {
        // The value is fixed at 1, so this command can only set the flag, never clear it.
        return HttpClient.getCommandUrl(device) + "noSendMoreDeviceEvent:1";
    }

    public interface IPrimeLogoutCallback {
        void onSuccess();

        void onFailure(Exception e);
    }

    /**
     * onFailed receives -300 or -301 from getUserInfo. logined receives the parsed token bean
     * typed as Object.
     */
    public interface IPrimeLoginCallback {
        void onFailed(int status, Exception e);

        void noLogin();

        void logined(Object data);

    }

    /**
     * onOption belongs to the right button and onCancle to the left. Both are called only when a
     * left label was given.
     */
    public interface OnPrimeMessagClickListener {
        void onOption();

        void onCancle();
    }

    public interface IPrimeCallback {
        void onSuccess();

        void onFailure(Exception e);
    }

    /**
     * onSuccess receives whatever GsonUtil made of the response body.
     */
    public interface OnGetStationTrack {
        void onSuccess(StationsTrackDefintion station);

        void onFailure(Exception e);
    }

}
