package cn.com.broadlink.blletasync;

import android.text.TextUtils;

import cn.com.broadlink.account.AccountManager;
import cn.com.broadlink.base.api.ApiUrls;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BrandDataManager {
    private static BrandDataManager instance = null;
    private static ApiClient apiClient = null;

    /**
     * Instantiates a new brand data manager.
     */
    private BrandDataManager() {
        super();
    }

    /**
     * Gets the single instance of BrandDataManager.
     *
     * @return single instance of BrandDataManager
     */
    public static BrandDataManager getInstance() {
        // The whole check-and-create runs under the class lock, so concurrent first calls still
        // produce a single instance.
        synchronized (BrandDataManager.class) {
            if (instance == null) {
                // 创建单例后，之后再调用，不会再执行该语句
                instance = new BrandDataManager();
            }
        }
        return instance;
    }

    /**
     * Init.
     * init ApiClient
     * @param baseUrl the base url
     */
    public static void init(String baseUrl) {
        // Only the first call creates the client and registers it for login events. Later calls
        // are ignored, including their baseUrl. Call this before any request method, because they
        // use apiClient without a null check.
        if (apiClient == null) {
            apiClient = new ApiClient();
            apiClient.baseUrl = baseUrl;
            AccountManager.addListener(apiClient);
        }

    }

    /**
     * Gets the brands by category.
     *
     * @param data the data
     * @return the brands by category
     * @throws JSONException the json exception
     */
    static String getBrandsByCategory(JSONObject data) throws JSONException {
        // The caller's "category" value is sent to the server as "categoryid". If it is missing or
        // empty, the method returns -3002 before any network call.
        String brandId = data.optString("category");
        if (TextUtils.isEmpty(brandId)){
            // -3002: required parameter missing
            return ResponseUtil.buildResponse(-3002);
        }
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("categoryid",brandId);
        String rawResult = apiClient.postRequest(ApiUrls.brandListUrl(), null, jsonRequest.toString());
        // A null HTTP result makes this method return null, not an error response, so callers must
        // handle null.
        if (rawResult != null){
            JSONObject jsonObject = new JSONObject(rawResult);
            JSONArray arr = jsonObject.optJSONArray("brandnamelist");
            // The server's status becomes the response code. A missing status becomes 0 and a
            // missing msg becomes an empty message.
            int errorCode = jsonObject.optInt("status");
            String errorMsg = jsonObject.optString("msg");
            HashMap result = new HashMap();
            result.put("msg",errorMsg);
            result.put("brands",arr);
            return ResponseUtil.buildResponse(errorCode,result);
        }
        return  null;
    }

    /**
     * Gets the products by brand.
     *
     * @param data the data
     * @return the products by brand
     * @throws JSONException the json exception
     */
    static String getProductsByBrand(JSONObject data) throws JSONException {
        String brandId = data.optString("category");
        // Brand is not checked. It is sent as "brandname" even when absent.
        String brandType = data.optString("brand");
        if (TextUtils.isEmpty(brandId)){
            // -3002: required parameter missing
            return ResponseUtil.buildResponse(-3002);
        }
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("categoryid",brandId);
        jsonRequest.put("brandname",brandType);
        String rawResult = apiClient.postRequest(ApiUrls.productListUrl(), null, jsonRequest.toString());
        if (rawResult != null){
            JSONObject jsonObject = new JSONObject(rawResult);
            JSONArray arr = jsonObject.optJSONArray("productlist");
            int errorCode = jsonObject.optInt("status");
            String errorMsg = jsonObject.optString("msg");
            HashMap result = new HashMap();
            result.put("msg",errorMsg);
            result.put("products",arr);
            return ResponseUtil.buildResponse(errorCode, result);
        }
        return  null;
    }

    /**
     * Sends a raw request with the given head and body to the given URL path.
     */
    static String sendRequest(JSONObject data) throws JSONException {
        JSONObject header = data.optJSONObject("head");
        JSONObject body = data.optJSONObject("body");
        // The null fallback makes an absent urlPath fail the emptiness check below.
        String urlPath = data.optString("urlPath",null);
        if (header == null || body == null || TextUtils.isEmpty(urlPath)){
            // -3002: required parameter missing
            return ResponseUtil.buildResponse(-3002);
        }
        Map<String, String> head = new HashMap<>();
        for (Iterator<String > it = header.keys();it.hasNext();){
            String key = it.next().toString();
            // Header values are turned into text, so a number 5 is sent as "5".
            head.put(key,header.get(key).toString());
        }
        // urlPath may be relative or absolute. ApiClient resolves it and adds the userid head, and
        // caller keys override that head.
        String rawResult = apiClient.postRequest(urlPath,head,body.toString());
        return rawResult;
    }
}
