/*
 * Turns cloud product listings into JSON response strings built by ResponseUtil. Each listing
 * method checks its required ids, queries ControllerSdk.CloudApi, and converts the returned
 * "downloadinfo" array into a "products" array of {name, context} objects. Two methods also
 * download any missing script file into FilePaths.scriptDir before a second pass reads those files
 * and rewrites each file's functionList into code entries. The third builds one code URL per
 * product on the CodeServer host and downloads it through downloadIfAbsent. A missing parameter
 * gives status -3002, and a null cloud result gives null.
 */
package cn.com.broadlink.blletasync;

import android.text.TextUtils;

import cn.com.broadlink.base.CommonUtils;
import cn.com.broadlink.base.EncodeUtils;
import cn.com.broadlink.base.FilePaths;
import cn.com.broadlink.base.api.CodeServer;
import cn.com.broadlink.sdk.ControllerSdk;
import cn.com.broadlink.sdk.result.controller.BLBaseBodyResult;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance holds no state, and every listing method is static, so callers can use them without
 * getInstance.
 */
public final class ProductDataManager {
    private static ProductDataManager instance = null;

    /**
     * Instantiates a new product data manager.
     */
    private ProductDataManager() {
        super();
    }

    /**
     * Gets the single instance of ProductDataManager.
     *
     * @return single instance of ProductDataManager
     */
    public static ProductDataManager getInstance() {
        // The lock is the BrandDataManager class object, so this method and
        // BrandDataManager.getInstance serialize against each other.
        synchronized (BrandDataManager.class) {
            if (instance == null) {
                // 创建单例后，之后再调用，不会再执行该语句
                instance = new ProductDataManager();
            }
        }
        return instance;
    }

    /**
     * Builds the product list for a location, operator and brand,
     * with the location's TV channels appended to each product.
     */
    static String getLocationProducts(JSONObject data) throws JSONException{
        // A default of -1 marks an absent key. brandId is not required here and is passed on even
        // when it is -1.
        int locationId = data.optInt("locationId",-1);
        int operatorId = data.optInt("operatorId",-1);
        int brandId = data.optInt("brandId",-1);
        if (-1 == locationId || -1 == operatorId){
            // -3002: required parameter missing
            return ResponseUtil.buildResponse(-3002);
        }
        // The TV channel entries are collected before the product query so they can be appended to
        // every product's function list.
        JSONArray tvObjects = new JSONArray();
        BLBaseBodyResult rawResult = ControllerSdk.CloudApi.getBodyResultByCode(locationId, operatorId);
        // If the channel lookup fails or returns null, it is not treated as an error; tvObjects
        // simply stays empty.
        if( null !=  rawResult && rawResult.isSuccess()){
            String body = rawResult.getBody();
            JSONObject bodyJsonObject = null;
            bodyJsonObject = new JSONObject(body);
            JSONArray array = bodyJsonObject.optJSONArray("tvchannel");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("backgroud",o.optString("icon"));
                    jsonObject.put("name",o.optString("name"));
                    // The channel number is stored as text, e.g. serialnum 12 becomes "12"; a
                    // missing serialnum becomes "0" because optInt defaults to 0.
                    jsonObject.put("extend",String.valueOf(o.optInt("serialnum")));
                    jsonObject.put("type",3);
                    tvObjects.put(jsonObject);
                }
            }
        }
        // A null result here ends the method with null. A failed result still yields a response
        // carrying only the cloud status.
        rawResult = ControllerSdk.CloudApi.getBodyResultTriple(locationId, operatorId, brandId);
        if (rawResult != null) {
            HashMap<String, Object> res = new HashMap();
            String message;
            if (rawResult.isSuccess()) {
                String body = rawResult.getBody();
                JSONObject bodyJsonObject = null;
                // A body that is not valid JSON throws JSONException, which propagates out of this
                // method.
                bodyJsonObject = new JSONObject(body);
                JSONArray downloadinfo = bodyJsonObject.optJSONArray("downloadinfo");
                // Without a downloadinfo array, the response still has the cloud status but no
                // "products" key.
                if (downloadinfo != null) {
                    JSONArray tempDownloadinfo = new JSONArray();
                    // The first pass only downloads. Names that resolve outside the script
                    // directory, such as "../x", are never fetched, and existing files are not
                    // fetched again.
                    for (int i = 0; i < downloadinfo.length(); i++) {
                        JSONObject object = downloadinfo.getJSONObject(i);
                        String name = object.optString("name");
                        String downloadRandKey = object.optString("randkey");
                        String downloadUrl = object.optString("downloadurl");
                        String filePath = FilePaths.scriptDir + File.separator + name;
                        File file = new File(filePath);
                        if (!file.exists() && isInScriptDir(filePath)) {
                            // The download status is ignored here; the second pass decides by
                            // checking whether the file now exists.
                            ControllerSdk.CloudApi.getDownloadScript(downloadUrl, filePath, downloadRandKey);
                        }
                    }
                    // The second pass reads only the scripts present on disk, so a product whose
                    // download failed is left out of the list.
                    for (int i = 0; i < downloadinfo.length(); i++) {
                        JSONObject object = downloadinfo.getJSONObject(i);
                        String name = object.optString("name");
                        String filePath = FilePaths.scriptDir + File.separator + name;
                        File file = new File(filePath);
                        if (file.exists() && isInScriptDir(filePath)) {
                            String jsonString = CommonUtils.readFile(filePath);
                            JSONArray tempData;
                            if (!TextUtils.isEmpty(jsonString)) {
                                // A script whose text contains "error" anywhere is skipped and
                                // produces no product entry.
                                if (!jsonString.contains("error")) {
                                    JSONObject jsonBuild = new JSONObject(jsonString);
                                    tempData = new JSONArray();
                                    JSONArray functionList = jsonBuild.optJSONArray("functionList");
                                    // A missing functionList gives zero iterations, so the
                                    // product's context becomes the TV channels alone.
                                    for (int j = 0;functionList != null && j<functionList.length();j++) {
                                        JSONObject jsonobject = functionList.optJSONObject(j);
                                        JSONArray array = jsonobject.optJSONArray("code");
                                        // Functions without a "code" array are dropped rather than
                                        // listed with empty code.
                                        if (array == null) {
                                            continue;
                                        }
                                        String function = jsonobject.optString("function");
                                        String functionName = jsonobject.optString("name");
                                        int index = jsonobject.optInt("index");
                                        JSONArray codeList = new JSONArray();
                                        JSONObject codeObj = new JSONObject();
                                        // The numeric code array is packed into bytes and encoded
                                        // into a single value; see encodeCodeArray.
                                        codeObj.put("code",encodeCodeArray(array));
                                        codeList.put(codeObj);
                                        JSONObject jsonAdd = new JSONObject();
                                        jsonAdd.put("index",index);
                                        jsonAdd.put("name",functionName);
                                        jsonAdd.put("function",function);
                                        jsonAdd.put("codeList",codeList);
                                        tempData.put(jsonAdd);
                                    }
                                    // The same channel objects are appended after the functions in
                                    // every product of this response.
                                    for (int j = 0; j< tvObjects.length();j++){
                                        tempData.put(tvObjects.optJSONObject(j));
                                    }
                                    JSONObject json = new JSONObject();
                                    json.put("name", object.optString("name"));
                                    // The context is a JSON array serialized to a string, not a
                                    // nested array.
                                    json.put("context", tempData.toString());
                                    tempDownloadinfo.put(json);
                                }
                            }
                        }
                    }
                    res.put("products",tempDownloadinfo);
                }
                // The cloud result's own status becomes the response status, with the products map
                // attached.
                message = ResponseUtil.buildResponse(rawResult.getStatus(),res);
            }else{
                message = ResponseUtil.buildResponse(rawResult.getStatus());
            }
            return message;
        }
        return null;
    }

    /**
     * Builds the product list for a brand from its downloaded scripts.
     */
    static String getBrandProducts(JSONObject data) throws JSONException {
        int brandId = data.optInt("brandId",-1);
        if (-1 == brandId) {
            // -3002: required parameter missing
            return ResponseUtil.buildResponse(-3002);
        }
        // The rest of this method follows getLocationProducts, except that no TV channels are
        // appended.
        BLBaseBodyResult rawResult = ControllerSdk.CloudApi.getBodyResultPaged(1, brandId);
        if (rawResult != null) {
            HashMap<String, Object> res = new HashMap();
            String message;
            if (rawResult.isSuccess()) {
                String body = rawResult.getBody();
                JSONObject bodyJsonObject = null;
                bodyJsonObject = new JSONObject(body);
                JSONArray downloadinfo = bodyJsonObject.optJSONArray("downloadinfo");
                if (downloadinfo != null) {
                    JSONArray tempDownloadinfo = new JSONArray();
                    for (int i = 0; i < downloadinfo.length(); i++) {
                        JSONObject object = downloadinfo.getJSONObject(i);
                        String name = object.optString("name");
                        String downloadRandKey = object.optString("randkey");
                        String downloadUrl = object.optString("downloadurl");
                        String filePath = FilePaths.scriptDir + File.separator + name;
                        File file = new File(filePath);
                        // As above, only files that are missing and resolve inside the script
                        // directory are downloaded.
                        if (!file.exists() && isInScriptDir(filePath)) {
                            ControllerSdk.CloudApi.getDownloadScript(downloadUrl, filePath, downloadRandKey);
                        }
                    }
                    for (int i = 0; i < downloadinfo.length(); i++) {
                        JSONObject object = downloadinfo.getJSONObject(i);
                        String name = object.optString("name");
                        String filePath = FilePaths.scriptDir + File.separator + name;
                        File file = new File(filePath);
                        // A file is read only if it exists and passes the same containment check
                        // used before downloading.
                        if (file.exists() && isInScriptDir(filePath)) {
                            String jsonstring = CommonUtils.readFile(filePath);
                            JSONArray tempData;
                            if (!TextUtils.isEmpty(jsonstring)) {
                                // Scripts whose text contains "error" are skipped, so they produce
                                // no product.
                                if (!jsonstring.contains("error")) {
                                    JSONObject jsonBuild = new JSONObject(jsonstring);
                                    tempData = new JSONArray();
                                    JSONArray arr = jsonBuild.optJSONArray("functionList");
                                    for (int j = 0; arr != null && j<arr.length();j++){
                                        JSONObject jsonobject = arr.optJSONObject(j);
                                        JSONArray array = jsonobject.optJSONArray("code");
                                        if (array == null) {
                                            continue;
                                        }
                                        String function = jsonobject.optString("function");
                                        String functionName = jsonobject.optString("name");
                                        int index = jsonobject.optInt("index");
                                        JSONArray codeList = new JSONArray();
                                        JSONObject codeObj = new JSONObject();
                                        codeObj.put("code",encodeCodeArray(array));
                                        codeList.put(codeObj);
                                        JSONObject jsonAdd = new JSONObject();
                                        jsonAdd.put("index",index);
                                        jsonAdd.put("name",functionName);
                                        jsonAdd.put("function",function);
                                        jsonAdd.put("codeList",codeList);
                                        tempData.put(jsonAdd);
                                    }
                                    // The context holds only this script's functions, serialized
                                    // as a JSON string.
                                    JSONObject json = new JSONObject();
                                    json.put("name", object.optString("name"));
                                    json.put("context", tempData.toString());
                                    tempDownloadinfo.put(json);
                                }
                            }
                        }
                    }
                    res.put("products",tempDownloadinfo);
                }
                message = ResponseUtil.buildResponse(rawResult.getStatus(),res);
            }else{
                message = ResponseUtil.buildResponse(rawResult.getStatus());
            }
            return message;
        }
        return null;
    }

    /**
     * Builds the product list for a brand, each product carrying its code URL.
     */
    static String getCodeUrlProducts(JSONObject data) throws JSONException {
        int brandId = data.optInt("brandId",-1);
        if (-1 == brandId) {
            // -3002: required parameter missing
            return ResponseUtil.buildResponse(-3002);
        }
        // Unlike the other two methods, this response carries code URLs rather than decoded
        // function lists.
        BLBaseBodyResult rawResult = ControllerSdk.CloudApi.getBodyResultByRange(3, brandId);
        if (rawResult != null) {
            HashMap<String, Object> res = new HashMap();
            String message;
            if (rawResult.isSuccess()) {
                String body = rawResult.getBody();
                JSONObject bodyJsonObject = null;
                bodyJsonObject = new JSONObject(body);
                JSONArray downloadinfo = bodyJsonObject.optJSONArray("downloadinfo");
                if (downloadinfo != null) {
                    JSONArray tempDownloadinfo = new JSONArray();
                    for (int i = 0; i < downloadinfo.length(); i++) {
                        JSONObject object = downloadinfo.getJSONObject(i);
                        String mKey = object.optString("fixkey");
                        String downloadUrl = object.optString("downloadurl");
                        // The host is read again for each product, and every URL is built on it.
                        String isr = CodeServer.getHost();
                        String url;
                        // Host and path are joined with exactly one slash, e.g. "a/b" and "/a/b"
                        // both become host + "/a/b".
                        if (downloadUrl.startsWith("/")) {
                            url = isr + downloadUrl;
                        } else {
                            url = isr + "/" + downloadUrl;
                        }
                        // The gz tag is joined with "&" if the URL already has a query, otherwise
                        // with "?".
                        url = url + (url.contains("?") ? "&" : "?") + "mtag=gz";
                        String code_url;
                        // Traced: downloadurl "/x/y" and fixkey "k1" give host +
                        // "/x/y?mtag=gz&mkey=k1".
                        if (url.contains("?")) {
                            code_url = url + "&mkey=" + mKey;
                        } else {
                            code_url = url + "?mkey=" + mKey;
                        }
                        // The download status is ignored, so the product is listed with its code
                        // URL even if the file could not be fetched.
                        downloadIfAbsent(code_url);
                        JSONObject resJsonObject = new JSONObject();
                        resJsonObject.put("codeUrl", code_url);
                        JSONObject json = new JSONObject();
                        json.put("name", object.optString("name"));
                        // The context is the string form of {"codeUrl": ...}.
                        json.put("context", resJsonObject.toString());
                        tempDownloadinfo.put(json);
                    }
                    res.put("products",tempDownloadinfo);
                }
                message = ResponseUtil.buildResponse(rawResult.getStatus(),res);
            }else{
                message = ResponseUtil.buildResponse(rawResult.getStatus());
            }
            return message;
        }
        return null;
    }

    /**
     * Sends a raw request with the given head and body to the given URL path.
     */
    static String sendRequest(JSONObject data) throws JSONException {
        // Unlike the listing methods, the result from ControllerSdk.CloudApi.sendRequest is
        // returned as it is, not wrapped by ResponseUtil.
        JSONObject header = data.optJSONObject("head");
        JSONObject body = data.optJSONObject("body");
        String urlPath = data.optString("urlPath",null);
        if (header == null || body == null || TextUtils.isEmpty(urlPath)){
            // -3002: required parameter missing
            return ResponseUtil.buildResponse(-3002);
        }
        Map<String, String> head = new HashMap<>();
        for (Iterator<String > it = header.keys();it.hasNext();){
            String key = it.next().toString();
            // Every header value is converted to text, e.g. the number 5 becomes "5".
            head.put(key,header.get(key).toString());
        }
        return ControllerSdk.CloudApi.sendRequest(urlPath,head,body.toString());
    }

    /**
     * Returns 200 without any network call when the local file already exists; otherwise it
     * downloads the file and returns the download status. The local name comes from
     * CommonUtils.getFileName, and the key passed with the download comes from
     * CommonUtils.getUrlKey.
     */
    public static int downloadIfAbsent(String fullUrl) {
        String md5 = CommonUtils.getUrlKey(fullUrl);
        String path = CommonUtils.getFileName(fullUrl);
        String file = FilePaths.scriptDir + File.separator + path;
        if ((new File(file)).exists()) {
            return 200;
        } else {
            return ControllerSdk.CloudApi.getDownloadScript(fullUrl, file, md5).getStatus();
        }
    }

    /**
     * Resolves both paths canonically, which removes ".." segments and symlinks, then requires the
     * file to sit under the script directory. An IOException counts as outside, so that entry is
     * neither downloaded nor read.
     */
    private static boolean isInScriptDir(String filePath) {
        try {
            String base = new File(FilePaths.scriptDir + File.separator).getCanonicalPath();
            // The trailing separator stops a sibling directory that shares the prefix, e.g.
            // "scripts2" next to "scripts", from passing the check.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(filePath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each integer is cast to its low 8 bits, e.g. 255 becomes byte -1 and 256 becomes 0. A
     * non-numeric element makes getInt throw JSONException, which aborts the calling listing
     * method.
     */
    private static String encodeCodeArray(JSONArray codeList) throws JSONException {
        byte[] arrCodeTemp = new byte[codeList.length()];
        for (int j = 0;j<codeList.length();j++){
            arrCodeTemp[j] = (byte) codeList.getInt(j);
        }
        return EncodeUtils.encode(arrCodeTemp);
    }
}
