/*
 * Sends a GET to a device that stops its EasyLink response, and only logs the reply. The version
 * prefix chooses both the URL scheme and the client: "HTTPS 2.0" uses NewCertClient, any other
 * "HTTPS" uses OldCertClient, and anything else uses HttpClient2. On failure the same callback
 * object sends the request again, and its counter allows one retry.
 */
package com.galsaza.action.easylink;

import com.galsaza.action.log.AppLog;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.utils.async.NewCertClient;
import com.galsaza.utils.async.OldCertClient;

public class EasylinkStopProxy {
    /**
     * A null address or version returns at once, and no request is sent.
     */
    public static void stopEasylink(String ipAddress, String version) {
        if (ipAddress == null || version == null) {
            return;
        }
        String str = ipAddress;
        // Any version starting with "HTTPS" gives true, so "HTTPS 2.0" is covered by the second
        // test too.
        boolean ssl = version.startsWith("HTTPS 2.0") || version.startsWith("HTTPS");
        String url = buildStopUrl(str, ssl);
        // "HTTPS 2.0" must be tested before "HTTPS" because it also starts with "HTTPS". For
        // example, "HTTPS 2.0.1" picks NewCertClient, "HTTPS 1.0" picks OldCertClient, and "1.0"
        // picks HttpClient2.
        HttpClient client = version.startsWith("HTTPS 2.0") ? NewCertClient.getInstance()
                : (version.startsWith("HTTPS") ? OldCertClient.getInstance() : HttpClient2.getInstance());
        client.get(url, new EmptyResultCallback() {
            // The counter belongs to this callback instance, and the retry passes the same
            // instance, so there is one attempt plus at most one retry.
            int retryCount = 0;

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                HttpResponse response = (HttpResponse) result;
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                AppLog.AppLogger.log("EZLINK", "EasylinkStopHTTPProxy stopEasylink onSuccess: " + response.body);
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                AppLog.AppLogger.log("EZLINK", "EasylinkStopHTTPProxy stopEasylink onFailure: " + error.getLocalizedMessage());

                // retry once
                if (retryCount < 1) {
                    retryCount += 1;
                    // This reuses the same client and URL, and passes this callback so that the
                    // retry count carries over.
                    client.get(url, this);
                }
            }
        });
    }

    private static String buildStopUrl(String s, boolean ssl) {
        return (ssl ? "https://" : "http://") + s + "/httpapi.asp?command=EasyLinkResponseStop";
    }
}
