/*
 * Requests a device's profile over HTTP and turns the response body into an AlexaConfig. The
 * config always gets the device's uuid as userId. If the body is JSON with name, client_id and
 * client_secret, those go into accessToken, region and language. A non-null result gives
 * onProfileLoaded even when the body is an error text or invalid JSON. A null result or an HTTP
 * failure gives onError with status -300.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.profile;

import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.baiduvoice.dueros.DuerosCommands;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.AlexaConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抓取设备的 profile 参数
 */
public class ProfileFetcher {

    public static void fetchProfile(final DeviceItem itemDevice, final ProfileCallback callback) {
        HttpClient
                .getClient(itemDevice)
                .get(DuerosCommands.getProfileCommand(itemDevice), new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // A null result is sent down the failure path with the message err.
                        if (result == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResponse httpResponse = (HttpResponse) result;
                            if (httpResponse == null) {
                                onFailure(new Exception("err"));
                            } else {
                                String msg = httpResponse.body;
                                AlexaConfig config = new AlexaConfig();
                                AppLogger.log("XIAODUZHIJIA_LINK", "XiaoDuAction getProfile   onSuccess  : " + msg);
                                config.userId = itemDevice.devStatus.uuid;
                                // A null body, or the bodies unknown command and Failed, leave the
                                // config with only userId.
                                if (!(msg == null || msg.equals("unknown command") || msg.equals("Failed"))) {

                                    try {
                                        JSONObject json = new JSONObject(msg);
                                        // All three keys must be present, otherwise none is
                                        // copied.
                                        if (json.has("name") && json.has("client_id") && json.has("client_secret")) {
                                            config.accessToken = json.getString("name");
                                            config.region = json.getString("client_id");
                                            config.language = json.getString("client_secret");
                                        }
                                    } catch (JSONException e) {
                                        // A parse error is only printed; the config filled so far
                                        // is still delivered below.
                                        e.printStackTrace();
                                    }
                                }
                                if (callback != null) {
                                    callback.onProfileLoaded(config);
                                }
                            }
                        }
                    }

                    // Also called directly from onSuccess for null results. A null callback is
                    // ignored.
                    @Override
                    public void onFailure(Exception error) {
                        AppLogger.log("XIAODUZHIJIA_LINK", "XiaoDuAction getProfile   onFailure  : " + error.getMessage());
                        if (callback != null) {
                            callback.onError(-300, error);
                        }
                    }
                });
    }

    /**
     * Callback for fetchProfile; statusCode is -300 for every error this class reports.
     */
    public interface ProfileCallback {
        void onProfileLoaded(AlexaConfig config);

        void onError(int statusCode, Exception e);
    }
}
