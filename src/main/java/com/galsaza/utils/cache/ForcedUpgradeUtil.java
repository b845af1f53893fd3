/*
 * Checks whether connected devices require an app update. checkForcedUpgrade builds a cache key
 * per device from app name, app version, project, firmware and MCU version; a cached reply is
 * parsed at once, otherwise requestUpgradeInfo fetches it with a signed request and caches the
 * body. Either way, a parsed reply that asks for an update with a URL is posted on the default
 * EventBus. showUpgradeDialog is called separately and shows a dialog that opens a given URL and
 * exits the app.
 */
package com.galsaza.utils.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.alexa.AlexaKeys;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaSigningInterceptor;
import com.galsaza.utils.upgrade.UpgradeInfo;
import com.galsaza.view.dlg.ConfirmDialog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForcedUpgradeUtil {

    /**
     * Holds at most one dialog; a new showUpgradeDialog call dismisses and replaces a visible one.
     */
    ConfirmDialog dialog = null;

    public ForcedUpgradeUtil() {

    }

    public void showUpgradeDialog(Activity context, String url){
        if (context == null) return;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new ConfirmDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(null);
        dialog.setMessageText(SkinHelper.lookupString("devicelist_For_a_better_experience_and_more_features__update_your_application"));
        dialog.setConfirmText(SkinHelper.lookupString("devicelist_Update_App"));
        // Cancel button, back key and outside touches are all disabled, so the confirm button is
        // the only way out of the dialog.
        dialog.setCancelVisible(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Opens the URL with the VIEW action, then exits the app, so the app does not
                // continue past the dialog.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                context.startActivity(intent);
                WAApplication.instance.exitApp();
            }
        });
    }

    public void checkForcedUpgrade(Context context, List<DeviceItem> devices) {
        // A null or empty list sends no request.
        if (devices == null || devices.size() <= 0)
            return;
        String appName = WAApplication.appResources.getString(R.string.app_name);
        String appVersion = WAApplication.instance.getVersionName();
        for (DeviceItem item : devices) {
            String project = item.project;
            String firmware = item.devStatus.firmware;
            String mcuVer = item.devStatus.mcu_ver;
            // Fields are joined with no separator, e.g. name Demo, version 1.2, project P1,
            // firmware 4.6 and MCU 3 give Demo1.2P14.63; onResponse rebuilds the same key.
            String key = appName + appVersion + project + firmware + mcuVer;
            AppLogger.log("MUZO-UI", "ForcedToUpgradeUtil getUpdateInfo: " + item.ssidName);
            String json = CacheStore.getCached(context, key);
            // Only a non-empty cached body skips the network; each device with no cached entry
            // gets its own request.
            if (!TextUtils.isEmpty(json)) {
                AppLogger.log("MUZO-UI", "ForcedToUpgradeUtil has updateInfo: " + json);
                UpgradeInfo info = parseUpgradeInfo(json);
                notifyUpgradeInfo(info);
            } else {
                AppLogger.log("MUZO-UI", "ForcedToUpgradeUtil has no updateInfo");
                requestUpgradeInfo(context, project, firmware, mcuVer);
            }
        }
    }

    private void notifyUpgradeInfo(UpgradeInfo info) {
        // Posts only when status is zero or more, needUpdate is true and url is non-empty;
        // anything else is dropped without notice.
        if (info != null && info.status >= 0 && info.needUpdate && !TextUtils.isEmpty(info.url)) {
            org.greenrobot.eventbus.EventBus.getDefault().post(info);
        }
    }

    public void requestUpgradeInfo(final Context context, final String project, final String firmware, final String mcuVer) {
        final String appName = WAApplication.appResources.getString(R.string.app_name);
        final String appVersion = WAApplication.instance.getVersionName();
        String format = "https://api.vendor.example/apiv1/muzo/forceupdate?appname=%s&ostype=%s&appversion=%s&firmwareproject=%s&firmwareversion=%s&mcuversion=%s";
        String osType = "android";
        // Values go into the query string exactly as given.
        final String url = String.format(format, appName, osType, appVersion, project, firmware, mcuVer);
        AppLogger.log("MUZO-UI", "ForcedToUpgradeUtil url: " + url);

        // Credentials are read from AlexaKeys on each getCredentials call; refresh does nothing.
        AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                return new BasicAWSCredentials(
                        AlexaKeys.getAccessKey(),
                        AlexaKeys.getSecurityKey());
            }

            @Override
            public void refresh() {
                // no op
            }
        };

        // Requests are signed for the execute-api service in the us-east-1 region; a new client is
        // built on every call.
        AlexaSigningInterceptor alexaSigningInterceptor = new AlexaSigningInterceptor(credentialsProvider, "execute-api", "us-east-1");
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(alexaSigningInterceptor)
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue runs the call asynchronously, so both callbacks run on an OkHttp thread rather
        // than the caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged; nothing is cached, so the next check retries.
                AppLogger.log("MUZO-UI", "ForcedToUpgradeUtil onFailure: " + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = new String(response.body().bytes());
                String key = appName + appVersion + project + firmware + mcuVer;
                // The body is cached whatever the HTTP status, so a later check parses it without
                // a new request.
                CacheStore.putCached(context, key, s);
                AppLogger.log("MUZO-UI", "ForcedToUpgradeUtil onResponse: " + s);

                UpgradeInfo info = parseUpgradeInfo(s);
                notifyUpgradeInfo(info);
            }
        });
    }

    private UpgradeInfo parseUpgradeInfo(String s) {
        // Keys missing from the JSON keep the values of a new UpgradeInfo; on a parse error,
        // fields read before it stay set and the rest keep their defaults.
        UpgradeInfo info = new UpgradeInfo();
        try {
            JSONObject jobj = new JSONObject(s);
            if (jobj.has("status")) {
                info.status = jobj.getInt("status");
            }
            if (jobj.has("error")) {
                info.error = jobj.getInt("error");
            }
            if (jobj.has("needUpdate")) {
                info.needUpdate = jobj.getBoolean("needUpdate");
            }
            if (jobj.has("url")) {
                info.url = jobj.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

}
