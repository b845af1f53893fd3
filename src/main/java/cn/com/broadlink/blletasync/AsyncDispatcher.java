/*
 * Routes string commands with JSON parameters from the host app to the controller SDK and to the
 * account, family, brand, IR and device helpers, and answers with JSON strings built by
 * ResponseUtil. initialize must run first: it starts the SDK, registers account listeners and
 * starts the device sync timer, while release stops that timer, releases the SDK and shuts down
 * the worker pool. Each submit method wraps its arguments in a Runnable that runs on a lazily
 * created two-thread pool, calls the matching handle method and passes the string to the callback
 * on that pool thread. Device setup and sub-device commands run on the caller's thread instead,
 * and some of them pass their callback on to threads owned by DeviceSyncManager.
 */
package cn.com.broadlink.blletasync;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.com.broadlink.account.AccountManager;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.ConfigParams;
import cn.com.broadlink.base.ExceptionLogger;
import cn.com.broadlink.blletasync.callback.ConfigCallback;
import cn.com.broadlink.blletasync.callback.ResultCallback;
import cn.com.broadlink.blletasync.callback.SubDeviceCallback;
import cn.com.broadlink.family.FamilyManager;
import cn.com.broadlink.sdk.ControllerSdk;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.result.controller.BLAPConfigResult;
import cn.com.broadlink.sdk.result.controller.BLBaseBodyResult;
import cn.com.broadlink.sdk.result.controller.BLFirmwareVersionResult;
import cn.com.broadlink.sdk.result.controller.BLPassthroughResult;
import cn.com.broadlink.sdk.result.controller.BLProfileStringResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.broadlink.sdk.result.controller.BLSubdevResult;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncDispatcher {
    /**
     * Package-private so that ExecutorShutdownTask can shut the pool down and set this field back
     * to null. Null means no pool exists yet, and getExecutor then builds one.
     */
    ExecutorService executor;
    private static AsyncDispatcher instance;

    private AsyncDispatcher() {}

    /**
     * The dispatcher is created on the first call and reused after that. release does not clear
     * it, so a later initialize and later submits go through the same object and its executor
     * field.
     */
    public static AsyncDispatcher getInstance() {
        if (instance == null) {
            instance = new AsyncDispatcher();
        }
        return instance;
    }

    /**
     * Runs synchronously and returns the response string to the caller. The permission check comes
     * before any JSON is read. The SDK is then initialized before uid and lid are read from it,
     * and those two values seed the family, account and brand helpers.
     */
    public String initialize(Context context, String jsonParams) {
        String result;
        try {
            // The check runs only on API 23 and later. checkSelfPermission returns 0 when a
            // permission is granted, so a non-zero value for either storage permission returns
            // -3009 before the parameters are parsed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int readPermission = context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
                int writePermission = context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                boolean isDenied = readPermission != 0 || writePermission != 0;
                Log.e("BROADLINK_LET_SDK_LOG", "readPermission:" + readPermission);
                Log.e("BROADLINK_LET_SDK_LOG", "writePermission:" + writePermission);
                if (isDenied) {
                    return ResponseUtil.buildResponse(-3009);
                }
            }
            // Null parameters give -3002. Malformed JSON throws inside the try, which gives -3001
            // instead.
            if (jsonParams == null) {
                result = ResponseUtil.buildResponse(-3002);
            } else {
                JSONObject jsonObj = new JSONObject(jsonParams);
                String license = jsonObj.optString("license");
                String channel = jsonObj.optString("channel");
                // -1 marks the log level as absent. In that case config stays null and the SDK
                // gets no ConfigParams. For example, {"license":"x","loglevel":4} puts
                // CONTROLLER_JNI_LOG_LEVEL = "4".
                int loglevel = jsonObj.optInt("loglevel", -1);
                // optString returns an empty string for a missing key, so both a missing license
                // and an empty one give -3002.
                if (TextUtils.isEmpty(license)) {
                    result = ResponseUtil.buildResponse(-3002);
                } else {
                    ConfigParams config = null;
                    if (loglevel != -1) {
                        config = new ConfigParams();
                        config.put("CONTROLLER_JNI_LOG_LEVEL", String.valueOf(loglevel));
                    }
                    ControllerSdk.init(context, license, channel, config);
                    // Read only after ControllerSdk.init, because both values come from the
                    // initialized SDK. They are passed to FamilyManager, AccountManager and
                    // BrandDataManager.
                    String uid = ControllerSdk.getUid();
                    String lid = ControllerSdk.getLid();
                    FamilyManager.init(lid, uid);
                    AccountManager.initialize(lid, uid);
                    // AccountManager.initialize runs before these calls, so the device controller,
                    // the cloud session and FamilyManager are registered with an account manager
                    // that is already set up.
                    AccountManager.addListener(ControllerSdk.DeviceController.getController());
                    AccountManager.addListener(ControllerSdk.CloudApi.getSession());
                    AccountManager.addListener(FamilyManager.getInstance());
                    DeviceSyncManager manager = DeviceSyncManager.getInstance();
                    // Probing stops before the mode changes and before DeviceFoundListener is
                    // installed. The listener holds the same DeviceSyncManager that the expiry
                    // timer uses.
                    ControllerSdk.DeviceController.stopProbe();
                    ControllerSdk.DeviceController.setMode(3000);
                    ControllerSdk.DeviceController.setDeviceFilter(new DeviceFoundListener(manager));
                    // The null check keeps to one timer when initialize is called again without
                    // release. The timer runs ExpiryTask right away and then every 3000 ms on the
                    // Timer's own thread.
                    if (manager.expiryTimer == null) {
                        manager.expiryTimer = new Timer();
                        manager.expiryTimer.schedule(new ExpiryTask(manager), 0L, 3000L);
                    }
                    BrandDataManager.getInstance();
                    BrandDataManager.init(uid);
                    result = ResponseUtil.buildResponse(0);
                }
            }
        } catch (Exception e) {
            // Any exception here, including a JSON parse error or a failure in SDK setup, is
            // logged and gives -3001.
            ExceptionLogger.log(e);
            result = ResponseUtil.buildResponse(-3001);
        }
        return result;
    }

    /**
     * Search stops first. The timer is then cancelled, purged and set to null so that the next
     * initialize builds a new one. The SDK is released last, and the pool is shut down on a
     * separate thread so this call does not wait up to 30 seconds for queued tasks.
     */
    public void release() {
        DeviceSyncManager manager = DeviceSyncManager.getInstance();
        ControllerSdk.DeviceController.stopSearch();
        if (manager.expiryTimer != null) {
            manager.expiryTimer.cancel();
            manager.expiryTimer.purge();
            manager.expiryTimer = null;
        }
        ControllerSdk.release();
        shutdownExecutorAsync();
    }

    /**
     * Returns at once, and the callback later gets the result on a pool thread. If the pool is
     * shutting down, the task is dropped and the callback is never called.
     */
    public void submitRequest(String command, String params, ResultCallback callback) {
        execute(new RequestTask(command, params, callback));
    }

    /**
     * Null command or params give -3002, and a params string that is not valid JSON gives -3001.
     * Otherwise the parsed object and the command go unchanged to AccountRequestHandler, which
     * builds the response.
     */
    private String handleRequest(String command, String jsonParams) {
        String result;
        if (command == null || jsonParams == null) {
            result = ResponseUtil.buildResponse(-3002);
        } else {
            try {
                JSONObject jsonObj = new JSONObject(jsonParams);
                AccountRequestHandler.getInstance();
                result = AccountRequestHandler.handleRequest(command, jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
                result = ResponseUtil.buildResponse(-3001);
            }
        }
        return result;
    }

    /**
     * Same asynchronous path as submitRequest, except that the work is done by handleLocalRequest.
     */
    public void submitLocalRequest(String command, String params, ResultCallback callback) {
        execute(new LocalCommandTask(command, params, callback));
    }

    /**
     * Same checks as handleRequest, but valid input goes to FamilyRequestHandler. Any exception,
     * not only a JSON error, gives -3001.
     */
    private String handleLocalRequest(String command, String jsonParams) {
        String result;
        if (command == null || jsonParams == null) {
            result = ResponseUtil.buildResponse(-3002);
        } else {
            try {
                JSONObject jsonObj = new JSONObject(jsonParams);
                FamilyRequestHandler.getInstance();
                result = FamilyRequestHandler.handleRequest(command, jsonObj);
            } catch (Exception e) {
                e.printStackTrace();
                result = ResponseUtil.buildResponse(-3001);
            }
        }
        return result;
    }

    public void submitProductRequest(String command, String params, ResultCallback callback) {
        execute(new ProductQueryTask(command, params, callback));
    }

    /**
     * Supports three command names, GetBrandList, GetProductListByBrand and
     * ProductCommonHttpRequest, and each passes the whole parsed object to BrandDataManager. Any
     * other name gives -3007.
     */
    private String handleProductRequest(String command, String jsonParams) {
        String result;
        if (command == null || jsonParams == null) {
            result = ResponseUtil.buildResponse(-3002);
        } else {
            try {
                JSONObject jsonObj = new JSONObject(jsonParams);
                BrandDataManager.getInstance();
                if (command.equals("GetBrandList")) {
                    result = BrandDataManager.getBrandsByCategory(jsonObj);
                } else if (command.equals("GetProductListByBrand")) {
                    result = BrandDataManager.getProductsByBrand(jsonObj);
                } else if (command.equals("ProductCommonHttpRequest")) {
                    result = BrandDataManager.sendRequest(jsonObj);
                } else {
                    result = ResponseUtil.buildResponse(-3007);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = ResponseUtil.buildResponse(-3001);
            }
        }

        return result;
    }

    public void submitIrRequest(String command, String params, ResultCallback callback) {
        execute(new IrQueryTask(command, params, callback));
    }

    /**
     * Two commands call the cloud API directly and rename a field of the reply body. The other
     * four pass the whole parsed object to ProductDataManager, and an unknown command gives -3007.
     */
    private String handleIrRequest(String command, String jsonParams) {
        String result = null;
        if (command == null || jsonParams == null) {
            result = ResponseUtil.buildResponse(-3002);
        } else {
            try {
                JSONObject jsonObj = new JSONObject(jsonParams);
                ProductDataManager.getInstance();
                if (command.equals("GetBrandList")) {
                    // categoryId is required, and -1 as the default stands for missing. For
                    // example, {"categoryId":5} calls getBodyResult(5), and a body such as
                    // {"brand":[…]} comes back as a response that holds the same array under
                    // "brands".
                    int category = jsonObj.optInt("categoryId", -1);
                    if (-1 == category) {
                        result = ResponseUtil.buildResponse(-3002);
                    } else {
                        BLBaseBodyResult bodyRet =  ControllerSdk.CloudApi.getBodyResult(category);
                        if (bodyRet != null) {
                            if (bodyRet.isSuccess()) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                String body = bodyRet.getBody();
                                JSONObject obj = new JSONObject(body);
                                // optJSONArray returns null when the key is missing or is not an
                                // array, so "brands" may be null even in a successful response.
                                JSONArray array = obj.optJSONArray("brand");
                                map.put("brands", array);
                                // The status from the cloud result is passed through unchanged. On
                                // failure only that status is returned, with no map.
                                result = ResponseUtil.buildResponse(bodyRet.getStatus(), map);
                            } else {
                                result = ResponseUtil.buildResponse(bodyRet.getStatus());
                            }
                        }
                    }
                } else if (command.equals("GetOperatorList")) {
                    String country = jsonObj.optString("country");
                    String province = jsonObj.optString("province");
                    String city = jsonObj.optString("city");
                    if (province == null || city ==null) {
                        result = ResponseUtil.buildResponse(-3002);
                    } else {
                        // All three location strings are passed as given, and missing keys arrive
                        // as empty strings. On success the body's "providerlist" array is returned
                        // under "operators".
                        BLBaseBodyResult bodyRet =  ControllerSdk.CloudApi.getBodyResultByKey(country, province, city);
                        if (bodyRet != null) {
                            if (bodyRet.isSuccess()) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                String body = bodyRet.getBody();
                                JSONObject obj = new JSONObject(body);
                                JSONArray array = obj.optJSONArray("providerlist");
                                map.put("operators", array);
                                result = ResponseUtil.buildResponse(bodyRet.getStatus(), map);
                            } else {
                                result = ResponseUtil.buildResponse(bodyRet.getStatus());
                            }
                        }
                    }
                } else if (command.equals("GetSTBListByOperator")) {
                    // These four commands pass the whole parsed object, and the helper returns the
                    // full response string.
                    result = ProductDataManager.getLocationProducts(jsonObj);
                } else if (command.equals("GetTVListByBrand")) {
                    result = ProductDataManager.getBrandProducts(jsonObj);
                } else if (command.equals("GetACListByBrand")) {
                    result = ProductDataManager.getCodeUrlProducts(jsonObj);
                } else if (command.equals("IRCommonHttpRequest")) {
                    result = ProductDataManager.sendRequest(jsonObj);
                } else {
                    result = ResponseUtil.buildResponse(-3007);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = ResponseUtil.buildResponse(-3001);
            }
        }
        return result;
    }

    /**
     * Same asynchronous path as submitRequest. It carries the device description, the optional
     * second device and the command parameters to handleDeviceRequest.
     */
    public void submitDeviceRequest(String command, String deviceInfoJson, String extraJson,
            String params, ResultCallback callback) {
        execute(new DeviceCommandTask(command, deviceInfoJson, extraJson, params, callback));
    }

    /**
     * deviceInfoJson must hold a "deviceInfo" object, which becomes the controller device.
     * extraJson may hold another "deviceInfo" that becomes the target. Both are added to the SDK
     * controller before the command runs, so the calls that follow can find them by id. params is
     * checked only by the commands that need it.
     */
    private String handleDeviceRequest(String command, String deviceInfoJson, String extraJson, String params) {
        String result = null;
        if (command == null || deviceInfoJson == null) {
            result = ResponseUtil.buildResponse(-3002);
        } else {
            try {
                DeviceSyncManager manager = DeviceSyncManager.getInstance();
                JSONObject deviceJson = new JSONObject(deviceInfoJson);
                JSONObject deviceInfo = deviceJson.optJSONObject("deviceInfo");
                // optInt returns 0 when "type" is missing, so such a device takes the non-standard
                // branch of DevControl.
                int deviceType = deviceJson.optInt("type");
                if (deviceInfo == null) {
                    result = ResponseUtil.buildResponse(-3002);
                } else {
                    BLDNADevice controller = manager.deviceFromJson(deviceInfo);
                    ControllerSdk.DeviceController.addDevice(controller);
                    BLDNADevice target = null;
                    // A null or empty extraJson leaves target null, and a JSON error in it gives
                    // -3001 from the catch below.
                    if (!TextUtils.isEmpty(extraJson)) {
                        JSONObject extJson = new JSONObject(extraJson);
                        JSONObject extra = extJson.optJSONObject("deviceInfo");
                        if (extra != null) {
                            target = manager.deviceFromJson(extra);
                            ControllerSdk.DeviceController.addDevice(target);
                        }
                    }
                    if (command.equals("DevControl")) {
                        // Types 3 and 1 use standard control. It sends the controller did, the
                        // target did or null, and the raw params. The data is turned into JSON
                        // only on success, and on failure the map stays null so the response has
                        // only the status.
                        if (deviceType == 3 || deviceType == 1) {
                            BLStdControlResult ret = ControllerSdk.DeviceController.sendControl(controller.getDid(),
                                    target == null ? null : target.getDid(), params,null);
                            HashMap<String, Object> map = null;
                            if (ret.isSuccess()) {
                                map = new HashMap<String, Object>();
                                JSONObject json = DeviceSyncManager.stdDataToJson(ret.getData());
                                map.put("data", json);
                            }
                            result = ResponseUtil.buildResponse(ret.getStatus(), map);
                        } else {
                            // Every other type takes "context" as the device name. Type 10 sends
                            // an IR code, and any other type controls by function. Both helpers
                            // return the full response string.
                            String deviceName = deviceJson.optString("context");
                            if (controller == null || params == null || deviceName == null) {
                                result = ResponseUtil.buildResponse(-3002);
                            } else {
                                if (deviceJson.optInt("type") == 10) {
                                    result = DeviceSyncManager.sendIrCode(controller, deviceName, params);
                                } else {
                                    result = DeviceSyncManager.controlByFunction(controller, deviceName, params);
                                }
                            }
                        }
                    } else if (command.equals("QueryProfile")) {
                        // scriptPath is optional and stays null when params is null or has no
                        // "scriptPath".
                        String scriptPath = null;
                        if (params != null) {
                            JSONObject json = new JSONObject(params);
                            scriptPath = json.optString("scriptPath", null);
                        }
                        // The variable did holds the pid, not the did. The target's pid replaces
                        // the controller's when a target is present.
                        String did = controller.getPid();
                        if (target != null) {
                            did = target.getPid();
                        }
                        BLProfileStringResult ret = ControllerSdk.DeviceController.getProfile(did,scriptPath);
                        // -3103: script missing locally, download it and query again
                        if (ret.getStatus() == -3103) {
                            BLBaseResult fetchRet = ControllerSdk.DeviceController.downloadScript(did);
                            if (fetchRet.isSuccess()) {
                                ret = ControllerSdk.DeviceController.getProfile(did,scriptPath);
                            }
                        }
                        // "msg" is always set, and "profile" is added only on success, whether or
                        // not a retry happened.
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("msg", ret.getMsg());
                        if (ret.isSuccess()) {
                            map.put("profile", ret.getProfile());
                        }
                        result = ResponseUtil.buildResponse(ret.getStatus(), map);
                    } else if (command.equals("DevPassthough")) {
                        if (controller == null || params == null) {
                            result = ResponseUtil.buildResponse(-3002);
                        } else {
                            JSONObject json = new JSONObject(params);
                            String cmdData = json.optString("data", null);
                            String controllerId = controller.getDid();
                            String targetId = null;
                            if (target != null) {
                                targetId = target.getDid();
                            }
                            BLPassthroughResult ret = ControllerSdk.DeviceController.sendPassthrough(
                                    controllerId, targetId, android.util.Base64.decode(cmdData,
                                    android.util.Base64.NO_WRAP), null);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("msg", ret.getMsg());
                            if (ret.isSuccess()) {
                                String data = android.util.Base64.encodeToString
                                        (ret.getData(), android.util.Base64.NO_WRAP);
                                map.put("data", data);
                            }
                            result = ResponseUtil.buildResponse(ret.getStatus(), map);
                        }
                    } else if (command.equals("DevStateQuery")) {
                        // The target's did replaces the controller's when a target is present.
                        // This command always answers with status 0 and msg "success", and the
                        // SDK's int device status goes under "state".
                        String controllerId = controller.getDid();
                        if (target != null) {
                            controllerId = target.getDid();
                        }
                        int ret = ControllerSdk.DeviceController.getDeviceStatus(controllerId);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("msg","success");
                        map.put("state", ret);
                        result = ResponseUtil.buildResponse(0, map);
                    } else if (command.equals("GetDeviceHistory")) {
                        if (controller == null || params == null) {
                            result = ResponseUtil.buildResponse(-3002);
                        } else {
                            String controllerId = controller.getDid();
                            if (target != null) {
                                controllerId = target.getDid();
                            }
                            // reportType, startTime, endTime and familyId are read from params as
                            // strings, and each is null when missing. On success the raw reply
                            // body is returned under "data".
                            JSONObject json = new JSONObject(params);
                            String reportType = json.optString("reportType",null);
                            String startTime = json.optString("startTime",null);
                            String endTime = json.optString("endTime",null);
                            BLBaseBodyResult ret = ControllerSdk.DeviceController.sendDeviceRequest(
                                    controllerId, json.optString("familyId",null), startTime, endTime, reportType);
                            if (ret != null) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("msg", ret.getMsg());
                                if (ret.isSuccess()) {
                                    map.put("data", ret.getBody());
                                }
                                result = ResponseUtil.buildResponse(ret.getStatus(), map);
                            }
                        }
                    } else if (command.equals("QueryFirmware")) {
                        if (controller == null) {
                            result = ResponseUtil.buildResponse(-3002);
                        } else {
                            // As in the other device queries, the target's did is preferred.
                            // "version" is added only when the SDK call succeeds.
                            String controllerId = controller.getDid();
                            if (target != null) {
                                controllerId = target.getDid();
                            }
                            BLFirmwareVersionResult ret = ControllerSdk.DeviceController.getFirmwareVersion(
                                    controllerId, (ConfigParams) null);
                            if (ret != null) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("msg", ret.getMsg());
                                if (ret.isSuccess()) {
                                    map.put("version", ret.getVersion());
                                }
                                result = ResponseUtil.buildResponse(ret.getStatus(), map);
                            }
                        }
                    } else if (command.equals("UpgradeFirmware")) {
                        if (controller == null || params == null) {
                            result = ResponseUtil.buildResponse(-3002);
                        } else {
                            String controllerId = controller.getDid();
                            if (target != null) {
                                controllerId = target.getDid();
                            }
                            // The "url" from params (null when missing) is sent with sendCommand
                            // to the chosen device. The reply holds only the status and msg.
                            JSONObject json = new JSONObject(params);
                            String url = json.optString("url",null);
                            BLBaseResult ret = ControllerSdk.DeviceController.sendCommand(controllerId, url);
                            if (ret != null) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("msg", ret.getMsg());
                                result = ResponseUtil.buildResponse(ret.getStatus(), map);
                            }
                        }
                    } else {
                        result = ResponseUtil.buildResponse(-3007);
                    }
                }
            } catch (Exception e) {
                // Any exception, including a JSON error in deviceInfoJson, extraJson or params, is
                // logged and gives -3001.
                Log.e("BROADLINK_LET_SDK_LOG", e.getMessage(), e);
                e.printStackTrace();
                result = ResponseUtil.buildResponse(-3001);
            }
        }

        return result;
    }

    /**
     * Runs on the caller's thread, and every reply goes through the callback. A null callback is
     * allowed: direct replies are then skipped, but the commands still run. settings may be null,
     * and config then stays null.
     */
    public void startDeviceConfig(String command, String settings, ConfigCallback callback) {
        String result = null;
        JSONObject config = null;
        // When both command and callback are null, nothing happens at all.
        if (command == null && callback != null) {
            callback.onResult(ResponseUtil.buildResponse(-3002));
        } else if (command != null) {
            try {
                DeviceSyncManager manager = DeviceSyncManager.getInstance();
                if (settings != null) {
                    config = new JSONObject(settings);
                }
                // EasyConfig passes the config, which may be null, and the callback to
                // DeviceSyncManager, which sends its own replies.
                if (command.equals("EasyConfig")) {
                    manager.startDeviceConfig(config, callback);
                } else if (command.equals("EasyConfigCancel")) {
                    // queryState is called before the manager stops its config run, and the reply
                    // is 0 regardless of what either call did.
                    ControllerSdk.DeviceController.queryState();
                    manager.stopDeviceConfig();
                    if (callback != null) {
                        result = ResponseUtil.buildResponse(0);
                        callback.onResult(result);
                    }
                } else if (command.equals("APConfig")) {
                    // APConfig is refused with -3008 while the manager's searchThread is non-null.
                    if (manager.searchThread != null) {
                        if (callback != null) {
                            result = ResponseUtil.buildResponse(-3008);
                            callback.onResult(result);
                        }
                    } else {
                        if (config == null) {
                            if (callback != null) {
                                result = ResponseUtil.buildResponse(-3002);
                                callback.onResult(result);
                            }
                        } else {
                            // A missing ssid or password becomes an empty string, and type
                            // defaults to 0. getApConfig runs on the caller's thread. "did" and
                            // "pid" are added only on success, but "msg" is always added.
                            String wifiSsid = config.optString("ssid");
                            String wifiPass = config.optString("password");
                            int wifiType = config.optInt("type",0);
                            BLAPConfigResult ret = ControllerSdk.DeviceController.getApConfig(
                                    wifiSsid, wifiPass, wifiType, null);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("msg", ret.getMsg());
                            if (ret.isSuccess()) {
                                map.put("did", ret.getDid());
                                map.put("pid", ret.getPid());
                            }
                            if (callback != null) {
                                result = ResponseUtil.buildResponse(ret.getStatus(), map);
                                callback.onResult(result);
                            }
                        }
                    }
                } else if (command.equals("APList")) {
                    // "timeout" defaults to 0 seconds. The list thread owns the callback and
                    // replies from its own thread, so this method returns at once.
                    int seconds = config.optInt("timeout");
                    DeviceSyncManager.ApListThread thread = manager.new ApListThread(seconds, callback);
                    thread.start();
                } else if (command.equals("ScanDevices")) {
                    // ScanDevices hands the config and the callback to the manager, which replies
                    // on its own.
                    manager.queryDevices(config, callback);
                } else {
                    if (callback != null) {
                        result = ResponseUtil.buildResponse(-3007);
                        callback.onResult(result);
                    }
                }
            } catch (Exception e) {
                // Any exception, including a settings string that is not valid JSON, gives -3001
                // through the callback when there is one.
                e.printStackTrace();
                if (callback != null) {
                    result = ResponseUtil.buildResponse(-3001);
                    callback.onResult(result);
                }
            }
        }
    }

    /**
     * Runs on the caller's thread and replies only through the callback, which may be null. Each
     * of the three commands needs both a "deviceInfo" object and jsonParams. AddSubDevice and
     * QuerySubDevice reply from manager threads, while DelSubDevice replies before this method
     * returns.
     */
    public void handleSubDeviceRequest(String command, String deviceInfoJson,
            String jsonParams, SubDeviceCallback callback) {
        String result = null;
        JSONObject jsonObj = null;
        if (command == null || deviceInfoJson == null) {
            if (callback != null) {
                result = ResponseUtil.buildResponse(-3002);
                callback.onResult(result);
            }
        } else {
            try {
                DeviceSyncManager manager = DeviceSyncManager.getInstance();
                if (jsonParams != null) {
                    jsonObj = new JSONObject(jsonParams);
                }
                JSONObject deviceJson = new JSONObject(deviceInfoJson);
                JSONObject deviceInfo = deviceJson.optJSONObject("deviceInfo");
                if (deviceInfo == null) {
                    if (callback != null) {
                        result = ResponseUtil.buildResponse(-3002);
                        callback.onResult(result);
                    }
                } else {
                    // The gateway device is added to the SDK controller before any sub-device call
                    // looks it up by did.
                    BLDNADevice controller = manager.deviceFromJson(deviceInfo);
                    ControllerSdk.DeviceController.addDevice(controller);
                    if (command.equals("AddSubDevice")) {
                        if (jsonObj == null) {
                            if (callback != null) {
                                result = ResponseUtil.buildResponse(-3002);
                                callback.onResult(result);
                            }
                        } else {
                            // pid is null when missing. The add thread gets the gateway did and
                            // the callback and sends the reply itself.
                            String pid = jsonObj.optString("pid", null);
                            DeviceSyncManager.SubDeviceAddThread thread = manager.new SubDeviceAddThread(
                                    controller.getDid(), pid, callback);
                            thread.start();
                        }
                    } else if (command.equals("DelSubDevice")) {
                        if (jsonObj == null) {
                            if (callback != null) {
                                result = ResponseUtil.buildResponse(-3002);
                                callback.onResult(result);
                            }
                        } else {
                            // sDid is null when missing. querySubdevStatus runs synchronously on
                            // the caller's thread, and its status and msg are passed back through
                            // the callback.
                            String sdid = jsonObj.optString("sDid",null);
                            BLSubdevResult ret = ControllerSdk.DeviceController.querySubdevStatus(
                                    controller.getDid(), sdid);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("msg", ret.getMsg());
                            if (callback != null) {
                                result = ResponseUtil.buildResponse(ret.getStatus(), map);
                                callback.onResult(result);
                            }
                        }
                    } else if (command.equals("QuerySubDevice")) {
                        // A null jsonObj gives -3002, and the query thread starts only otherwise.
                        if (jsonObj == null) {
                            if (callback != null ) {
                                result = ResponseUtil.buildResponse(-3002);
                                callback.onResult(result);
                            }
                        } else {
                            // Only the gateway did is passed to the thread, so the contents of
                            // jsonParams are not used for this command.
                            DeviceSyncManager.SubDeviceListThread thread = manager.new SubDeviceListThread(
                                    controller.getDid(), callback);
                            thread.start();
                        }
                    } else {
                        if (callback != null) {
                            result = ResponseUtil.buildResponse(-3007);
                            callback.onResult(result);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    result = ResponseUtil.buildResponse(-3001);
                    callback.onResult(result);
                }
            }
        }
    }

    /**
     * Runs handleRequest on a pool thread and hands the string to the callback when one was given.
     * LocalCommandTask, ProductQueryTask and IrQueryTask follow the same pattern with their own
     * handle methods.
     */
    private class RequestTask implements Runnable {
        private ResultCallback callback;
        private String command;
        private String params;
        public RequestTask(String command, String params, ResultCallback callback) {
            this.command = command;
            this.params = params;
            this.callback = callback;
        }
        public void run() {
            String result = handleRequest(this.command, this.params);
            if (this.callback != null) {
                this.callback.onResult(result);
            }
        }
    }

    private class LocalCommandTask implements Runnable {
        private ResultCallback callback;
        private String command;
        private String params;
        public LocalCommandTask(String command, String params, ResultCallback callback) {
            this.command = command;
            this.params = params;
            this.callback = callback;
        }
        public void run() {
            String result = handleLocalRequest(this.command, this.params);
            if (this.callback != null) {
                this.callback.onResult(result);
            }
        }
    }

    private class ProductQueryTask implements Runnable {
        private ResultCallback callback;
        private String command;
        private String params;
        public ProductQueryTask(String command, String params, ResultCallback callback) {
            this.command = command;
            this.params = params;
            this.callback = callback;
        }
        public void run() {
            String result = handleProductRequest(this.command, this.params);
            if (this.callback != null) {
                this.callback.onResult(result);
            }
        }
    }

    private class IrQueryTask implements Runnable {
        private ResultCallback callback;
        private String command;
        private String params;
        public IrQueryTask(String command, String params, ResultCallback callback) {
            this.command = command;
            this.params = params;
            this.callback = callback;
        }
        public void run() {
            String result = handleIrRequest(this.command, this.params);
            if (this.callback != null) {
                this.callback.onResult(result);
            }
        }
    }

    /**
     * Holds the three JSON strings unparsed, so any parse error surfaces on the pool thread as a
     * -3001 response.
     */
    private class DeviceCommandTask implements Runnable {
        private ResultCallback callback;
        private String command;
        private String deviceInfoJson;
        private String extraJson;
        private String params;
        public DeviceCommandTask(String command, String deviceInfoJson, String extraJson,
                String params, ResultCallback callback) {
            this.command = command;
            this.deviceInfoJson = deviceInfoJson;
            this.extraJson = extraJson;
            this.params = params;
            this.callback = callback;
        }
        public void run() {
            String result = handleDeviceRequest(this.command, this.deviceInfoJson,
                    this.extraJson, this.params);
            if (this.callback != null) {
                this.callback.onResult(result);
            }
        }
    }

    /**
     * Builds the pool on first use. While the pool is shutting down, isShutdown is true and the
     * task is dropped without any callback.
     */
    private void execute(Runnable task) {
        ExecutorService exec = getExecutor();
        if (!exec.isShutdown()) {
            Log.e("BROADLINK_LET_SDK_LOG","addd runable");
            exec.execute(task);
        }
    }

    /**
     * A fixed pool of two threads, so at most two requests run at once and the rest wait in its
     * queue. After ExecutorShutdownTask sets the field to null, the next call builds a new pool.
     */
    private ExecutorService getExecutor() {
        if (this.executor == null) {
            this.executor = Executors.newFixedThreadPool(2);
        }
        return this.executor;
    }

    /**
     * Runs on its own thread so that release returns without waiting for queued tasks to finish.
     */
    private void shutdownExecutorAsync() {
        new Thread(new ExecutorShutdownTask(this)).start();
    }
}
