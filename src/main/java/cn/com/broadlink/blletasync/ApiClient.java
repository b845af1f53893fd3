/*
 * Sends JSON POST requests to the cloud API for the logged-in user. The login callback records the
 * user id, and each later post carries it in a "userid" header, which is null until onLogin has
 * run.
 */
package cn.com.broadlink.blletasync;

import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.base.HttpUtils;
import cn.com.broadlink.base.LoginListener;
import cn.com.broadlink.base.RequestConfig;
import cn.com.broadlink.base.api.ApiUrls;

import java.util.HashMap;
import java.util.Map;

public final class ApiClient implements LoginListener {
   private String userId = null;
   String baseUrl = null;
   private int timeoutMillis = 30000;

    /**
     * {@inheritDoc}
     */
    @Override
   public final void onLogin(BLLoginResult data) {
      userId = data.getUserId();
   }

    /**
     * Posts a JSON body to the cloud API, sending the user id in the head.
     */
   public final String postRequest(String url, Map<String, String> extraHeaders, String jsonString) {
      // Only URLs without an http or https scheme go through ApiUrls.buildUrl; full URLs are sent
      // unchanged.
      if (!url.startsWith("http://") && !url.startsWith("https://")) {
         url = ApiUrls.buildUrl(url);
      }
      Map<String, String> headMap = new HashMap<>();
      headMap.put("userid", userId);
      // Caller headers are added after userid, so an extra "userid" key replaces the logged-in
      // value.
      if (extraHeaders != null) {
         headMap.putAll(extraHeaders);
      }
      String result = HttpUtils.post(url,headMap,jsonString.getBytes(),this.timeoutMillis,new RequestConfig());
      return result;
   }

}
