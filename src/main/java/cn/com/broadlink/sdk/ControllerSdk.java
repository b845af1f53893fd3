/*
 * Static entry point to the controller SDK. init copies numeric options from a ConfigParam into a
 * shared ControllerCore and initialises the native NetworkAPI with a JSON string holding the file
 * path, native log level and local-control flag. Unless netMode is 0, it also starts a status
 * checker and a probe thread. It then reads lid and uid from the core's account info and gives lid
 * to a shared CloudSession. CloudApi forwards cloud calls to that session and DeviceController
 * forwards device calls to the core, so init must run first. Most DeviceController methods return
 * null or 0, or do nothing, while the core is absent, which is the case after release until the
 * next init.
 */
package cn.com.broadlink.sdk;

import android.content.Context;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.ConfigParam;
import cn.com.broadlink.base.HttpHandler;
import cn.com.broadlink.base.HttpUtils;
import cn.com.broadlink.base.SdkApi;
import cn.com.broadlink.base.SdkInfo;
import cn.com.broadlink.base.SdkLog;
import cn.com.broadlink.base.SdkPaths;
import cn.com.broadlink.networkapi.NetworkAPI;
import cn.com.broadlink.script.JsBridge;
import cn.com.broadlink.sdk.client.ClientInfo;
import cn.com.broadlink.sdk.device.filter.DeviceFilter;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.data.controller.BLGetAPListResult;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.param.controller.DeviceConfigParam;
import cn.com.broadlink.sdk.result.BLControllerDNAControlResult;
import cn.com.broadlink.sdk.result.controller.BLAPConfigResult;
import cn.com.broadlink.sdk.result.controller.BLBaseBodyResult;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;
import cn.com.broadlink.sdk.result.controller.BLDownloadScriptResult;
import cn.com.broadlink.sdk.result.controller.BLFirmwareVersionResult;
import cn.com.broadlink.sdk.result.controller.BLPairResult;
import cn.com.broadlink.sdk.result.controller.BLPassthroughResult;
import cn.com.broadlink.sdk.result.controller.BLProfileStringResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.broadlink.sdk.result.controller.BLSubDevListResult;
import cn.com.broadlink.sdk.result.controller.BLSubdevResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主控sdk.
 * 静态接口. 在使用相关接口前，请先执行{@link #init(android.content.Context, String, String, ConfigParam)}方法.
 */
public final class ControllerSdk {

    /**
     * Shared core that every DeviceController call uses. init creates it only when it is null, and
     * release sets it back to null.
     */
    private static ControllerCore controller;

    /**
     * Cloud channel shared by CloudApi. It is created on the first init and release does not clear
     * it.
     */
    private static CloudSession session;

    /**
     * Assigned only after the account info JSON parses, so a parse failure keeps the earlier
     * value.
     */
    private static String account = "";
    /**
     * Starts as an empty string and becomes null when the account info has no "lid" key, because
     * optString is given a null fallback.
     */
    private static String lid = "";

    /**
     * Filled from the account info in the same way as lid, so it is null when the key is absent.
     */
    private static String uid = "";

    /**
     * 初始化主控SDK.
     * 在使用相关接口前，请先执行此方法.
     *
     * @param context 上下文.
     * @param account 账号.
     * @param apikey  apikey.
     * @param config  配置参数映射.
     */
    public static void init(Context context, String account, String apikey, ConfigParam config) {
        // Logs the SDK version string before any setup, so it appears even if a later step fails.
        SdkLog.info("2.6.7");
        // A null config becomes an empty ConfigParam, so each config.get below simply yields null
        // and the matching default is kept.
        if (config == null) {
            config = new ConfigParam();
        }

        // 初始化文件路径参数
        String filepath = config.get("SDK_FILE_PATH");
        // Paths must be initialised before SDKInit, because the native init JSON reads
        // SdkPaths.filePath.
        SdkPaths.init(context, filepath);

        // A second init reuses the existing core, so options that the new config leaves out keep
        // the values set by the earlier call.
        if (controller == null) {
            controller = new ControllerCore();
        }

        // A fresh JsBridge is created on every init, bound to the context passed in.
        controller.bridge = new JsBridge(context);

        //设置参数
        String param = config.get("CONTROLLER_LOCAL_TIMEOUT");
        // Each numeric option follows the same rule. A missing key leaves the field as it is, and
        // an unparsable value such as "abc" makes parseInt throw, which is logged, leaving
        // localTimeout unchanged.
        if (param != null) {
            try {
                controller.localTimeout = Integer.parseInt(param);
            } catch (Exception e) {
                SdkLog.error(e);
            }
        }

        param = config.get("CONTROLLER_REMOTE_TIMEOUT");
        if (param != null) {
            try {
                controller.remoteTimeout = Integer.parseInt(param);
            } catch (Exception e) {
                SdkLog.error(e);
            }
        }

        param = config.get("CONTROLLER_SEND_COUNT");
        if (param != null) {
            try {
                controller.sendCount = Integer.parseInt(param);
            } catch (Exception e) {
                SdkLog.error(e);
            }
        }

        param = config.get("CONTROLLER_QUERY_COUNT");
        if (param != null) {
            try {
                controller.queryCount = Integer.parseInt(param);
            } catch (Exception e) {
                SdkLog.error(e);
            }
        }

        param = config.get("CONTROLLER_DEVICE_CONFIG_TIMEOUT");
        if (param != null) {
            try {
                controller.deviceConfigTimeout = Integer.parseInt(param);
            } catch (Exception e) {
                SdkLog.error(e);
            }
        }

        param = config.get("CONTROLLER_NETMODE");
        if (param != null) {
            try {
                controller.netMode = Integer.parseInt(param);
            } catch (Exception e) {
                SdkLog.error(e);
            }
        }

        // This sets the Java-side SdkLog level only. The native log level is read separately below
        // and passed into SDKInit.
        param = config.get("CONTROLLER_LOG_LEVEL");
        if (param != null) {
            try {
                SdkLog.setLevel(Integer.parseInt(param));
            } catch (Exception e) {
                SdkLog.error(e);
            }
        }

        //native log level
        int loglevel = 4;
        param = config.get("CONTROLLER_JNI_LOG_LEVEL");
        if (param != null) {
            try {
                loglevel = Integer.parseInt(param);
            } catch (Exception e) {
                SdkLog.error(e);
            }
        }

        param = config.get("CONTROLLER_SCRIPT_DOWNLOAD_VERSION");
        if (param != null) {
            try {
                controller.scriptDownloadVersion = Integer.parseInt(param);
            } catch (Exception e) {
                SdkLog.error(e);
            }
        }

        // set account
        controller.account = account;

        // networkApi must be assigned before the SDKInit call below and before the probe thread
        // starts, since ProbeTask reads it.
        controller.networkApi = NetworkAPI.getInstance(context);
        JSONObject param3 = new JSONObject();
        try {
            param3.put("filepath", SdkPaths.filePath);
            param3.put("loglevel", loglevel);
            if (controller.netMode == 0) {
                // 判断当前为单纯的局域网模式
                param3.put("localctrl", true);
            } else {
                // Any non-zero netMode sends localctrl false, and those same modes enable the LAN
                // probe and status checking further down.
                param3.put("localctrl", false);
            }
            String param2 = param3.toString();
            SdkLog.info("Controller init param: " + param2);
            // The native result is only logged and is not checked, so init goes on even if the
            // native side reports an error.
            String result = controller.networkApi.SDKInit(param2);
            SdkLog.info("Controller init result: " + result);

        } catch (JSONException e) {
            SdkLog.error(e);
        }

        // 判断是否需要局域网管理模块
        if (controller.netMode != 0) {
            // The checker's listener writes results back into controller.devices and notifies
            // controller.statusListener.
            controller.statusChecker = new DeviceStatusChecker(controller, new DeviceStatusUpdater(controller));
            controller.localMode = true;
            // A new probe thread is started only when none exists or the previous one has ended,
            // so repeated init calls do not run two probe loops.
            if (controller.probeThread == null || !controller.probeThread.isAlive()) {
                controller.probeThread = controller.new LocalThread();
                controller.probeThread.start();
            }
            controller.clientInfo = ClientInfo.getInstance();

        }

        // Account info is read after the native init, then parsed for lid and uid.
        String accountInfo = controller.getAccountInfo();
        try {
            JSONObject jo = new JSONObject(accountInfo);
            lid = jo.optString("lid", null);
            uid = jo.optString("uid", null);
            // The parameter shadows the static field, so the field is written through the class
            // name.
            ControllerSdk.account = account;
        } catch (JSONException e) {
            // On invalid JSON, lid, uid and account keep their previous values and only a stack
            // trace is printed.
            e.printStackTrace();
        }

        // lid is published even when it is null or still empty.
        SdkInfo.setLid(lid);

        // 创建cloud api
        if (session == null) {
            // The session is created once, but its networkApi and lid are refreshed on every init.
            session = new CloudSession();
        }

        session.networkApi = NetworkAPI.getInstance(context);
        session.lid = lid;
    }

    /**
     * 获取lid.
     *
     * @return lid.
     */
    public static String getLid() {
        return lid;
    }

    /**
     * 获取uid.
     *
     * @return uid.
     */
    public static String getUid() {
        return uid;
    }

    /**
     * 释放资源.
     */
    public static void release() {
        if (controller != null) {
            // Releases the core and drops the reference. The session, lid and uid are kept, and
            // the next init builds a new ControllerCore.
            controller.release();
            controller = null;
        }
    }

    /**
     * 云端API.
     */
    public static final class CloudApi {

        /**
         * 获取云端通道.
         *
         * @return 云端通道.
         */
        public static SdkApi getSession() {
            // Returns null if init has never run.
            return session;
        }

        /**
         * 发送请求.
         *
         * @param url    地址.
         * @param header 请求头.
         * @param body   请求正文.
         * @return 响应字符串.
         */
        public static String sendRequest(String url, Map<String, String> header, String body) {
            // Requires init to have created the session, because userId is read from it without a
            // null check.
            CloudSession cloudSession = session;

            String addr;
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                addr = SdkInfo.Urls.resolve(url);
            } else {
                addr = url;
            }

            // userid is put first and caller headers are added after it, so a caller-supplied
            // "userid" replaces the session's value.
            Map<String, String> h = new HashMap<>();
            h.put("userid", cloudSession.userId);
            if (header != null) {
                h.putAll(header);
            }

            // body must be non-null. It is encoded with the platform default charset and posted
            // with a fixed timeout argument.
            return HttpUtils.post(addr, h, body.getBytes(), 30000, new HttpHandler());
        }

        /**
         * @param id id.
         * @return 结果.
         */
        public static BLBaseBodyResult getBodyResult(int id) {
            // Like the other getters in this class, this forwards straight to the session with no
            // null check, so init must come first.
            return session.getBodyResult(id);
        }

        public static BLBaseBodyResult getBodyResultPaged(int pageIndex, int pageSize) {
            return session.getBodyResultPaged(pageIndex, pageSize);
        }

        public static BLBaseBodyResult getBodyResultByRange(int start, int end) {

            return session.getBodyResultByRange(start, end);
        }

        public static BLBaseBodyResult getBodyResultByKey(String key, String value, String account) {
            return session.getBodyResultByKey(key, value, account);
        }

        public static BLBaseBodyResult getBodyResultByCode(int code, int account) {
            return session.getBodyResultByCode(code, account);
        }

        public static BLBaseBodyResult getBodyResultTriple(int status, int pageSize, int pageIndex) {
            return session.getBodyResultTriple(status, pageSize, pageIndex);
        }

        public static BLDownloadScriptResult getDownloadScript(String key, String value, String action) {
            return session.getDownloadScript(key, value, action);
        }
    }

    /**
     * 设备控制.
     *
     * @see CloudApi .
     */
    public static final class DeviceController {

        /**
         * 获取设备控制api接口.
         *
         * @return 设备控制api接口.
         */
        public static SdkApi getController() {
            // Returns null before init and after release.
            return controller;
        }

        /**
         * 设置设备过滤器.
         *
         * @param filter 过滤接口实现.
         * @see DeviceFilter .
         */
        public static void setDeviceFilter(DeviceFilter filter) {
            // The filter is ignored before init. ProbeTask consults it to decide whether a newly
            // paired device enters the cache.
            if (controller != null) {
                controller.deviceFilter = filter;
            }
        }

        /**
         * 设置通信模式.
         *
         * @param mode 模式.
         */
        public static void setMode(int mode) {
            if (controller != null) {
                controller.setMode(mode);
            }
        }

        /**
         * 停止设备搜索.
         */
        public static void stopSearch() {
            if (controller != null) {
                controller.stopSearch();
            }
        }

        /**
         * 停止设备探测.
         */
        public static void stopProbe() {
            // Calls release on the core but keeps the static reference, unlike
            // ControllerSdk.release, so later DeviceController calls still reach this core.
            if (controller != null) {
                controller.release();
            }
        }

        /**
         * Returns null while the core is absent, the same pattern most methods below follow.
         */
        public static BLBaseResult queryState() {
            if (controller == null) {
                return null;
            } else {
                return controller.queryState();
            }
        }

        public static BLDeviceConfigResult configureDevice(DeviceConfigParam param, int type) {
            if (controller == null) {
                return null;
            } else {
                return controller.configureDevice(param, type);
            }
        }

        /**
         * 配对.（设备注册或唤醒）
         *
         * @param device 设备信息.
         * @return 配对结果.
         */
        public static BLPairResult pairDevice(BLDNADevice device) {
            if (controller != null) {
                // Pairs with a null send config.
                return controller.pairDevice(device, null);
            } else {
                return null;
            }
        }

        /**
         * 配对.（设备注册或唤醒）
         *
         * @param did 设备id.
         * @return 配对结果.
         */
        public static BLPairResult pairDeviceById(String did) {
            if (controller == null) {
                return null;
            } else {
                BLPairResult ret = null;
                // Looks up only devices already in the core's cache, which are added by probing or
                // addDevice.
                BLDNADevice device = controller.devices.get(did);
                if (device == null) {
                    ret = new BLPairResult();
                    // An unknown id gives a result with status -3103 and a message instead of a
                    // call to the device.
                    ret.setStatus(-3103);
                    ret.setMsg("cannot find device");
                } else {
                    ret = controller.pairDevice(device, null);
                }
                return ret;
            }
        }

        /**
         * 添加设备.
         *
         * @param device 设备.
         */
        public static void addDevice(BLDNADevice device) {
            if (controller != null) {
                // Wraps the single device in a one-element list so it can go through addDevices.
                ArrayList<BLDNADevice> list = new ArrayList<>(1);
                list.add(device);
                controller.addDevices(list);
            }
        }

        /**
         * 获取设备状态.
         * <p>
         * 此方法从缓存拿设备状态.
         * </p>
         *
         * @param deviceId 设备ID.
         *
         * @return 设备状态.
         */
        public static int getDeviceStatus(String deviceId) {
            if (controller == null) {
                return 0;
            } else {
                BLDNADevice device = controller.devices.get(deviceId);
                // Reads the cached state without contacting the device. It returns 0 when
                // uninitialised or unknown; ProbeTask sets 1 for devices it finds, and the status
                // updater sets 2 or 3 from online reports.
                return device != null ? device.getState() : 0;
            }
        }


        public static BLProfileStringResult getProfile(String did, String subdevDid) {
            if (controller == null) {
                return null;
            } else {
                return controller.getProfile(did, subdevDid);
            }
        }

        public static BLAPConfigResult getApConfig(String did, String sn, int type, ConfigParam config) {
            if (controller == null) {
                return null;
            } else {
                return controller.getApConfig(did, sn, type, config);
            }
        }

        public static BLGetAPListResult getApList(int type) {
            if (controller == null) {
                return null;
            } else {
                return controller.getApList(type);
            }
        }

        public static BLStdControlResult sendControl(String did, String subdevDid, String action, ConfigParam config) {
            if (controller == null) {
                return null;
            } else {
                // Sends the action as a "dev_ctrl" request, then copies status and message into a
                // standard result.
                BLControllerDNAControlResult result = controller.sendDeviceRequest(did, subdevDid, action, "dev_ctrl", config);
                BLStdControlResult controlResult = new BLStdControlResult();
                controlResult.setMsg(result.getMsg());
                controlResult.setStatus(result.getStatus());
                if (result.succeed()) {
                    // Data is converted only on success, so a failed call returns a result whose
                    // data is never set.
                    controlResult.setData(ControllerCore.toStdData(result.getData()));
                }

                return controlResult;
            }
        }

        public static BLStdControlResult sendStdControl(String did, String subdevDid, BLStdControlParam param) {
            if (controller == null) {
                return null;
            } else {
                return controller.sendStdControl(did, subdevDid, param, null);
            }
        }

        public static BLPassthroughResult sendPassthrough(String did, String subdevDid, byte[] action, ConfigParam config) {
            if (controller == null) {
                return null;
            } else {
                return controller.sendPassthrough(did, subdevDid, action, config);
            }
        }

        /**
         * 获取设备固件版本信息.
         *
         * @param did    设备id.
         * @param config 发送设置.
         * @return 包含固件版本信息的返回对象.
         */
        public static BLFirmwareVersionResult getFirmwareVersion(String did, ConfigParam config) {
            if (controller == null) {
                return null;
            } else {
                return controller.getFirmwareVersion(did, config);
            }
        }

        /**
         * 发送命令.
         *
         * @param did     设备id.
         * @param command 命令.
         * @return 命令执行状态.
         */
        public static BLBaseResult sendCommand(String did, String command) {
            if (controller == null) {
                return null;
            } else {
                return controller.sendCommand(did, command, null);
            }
        }

        /**
         * 下载设备脚本.
         *
         * @param did 设备id.
         * @return 脚本信息结果.
         */
        public static BLDownloadScriptResult downloadScript(String did) {
            if (controller == null) {
                return null;
            } else {
                return controller.downloadScript(did);
            }
        }

        public static BLSubdevResult getSubdevInfo(String did, String subdevDid) {
            if (controller == null) {
                return null;
            } else {
                return controller.getSubdevInfo(did, subdevDid);
            }
        }

        public static BLSubdevResult stopSubdevScan(String did) {
            BLSubdevResult subdev = null;
            if (controller != null) {
                ControllerCore core = controller;
                subdev = new BLSubdevResult();
                // Two steps are taken: sendSubdevRequest returns a command id string, which is
                // then passed as the first argument of sendDeviceRequest with the device id
                // second.
                String cmdid = core.sendSubdevRequest(did, "{}", 1, "dev_newsubdev_scan_stop", null, null);
                BLControllerDNAControlResult result = core.sendDeviceRequest(cmdid, did, "{}", "dev_newsubdev_scan_stop", null);
                subdev.setStatus(result.getStatus());
                subdev.setMsg(result.getMsg());
                JSONObject data = result.getData();
                if (data != null) {
                    // The sub-device status comes from the reply's "status" field and is 0 when
                    // that field is absent.
                    subdev.setSubdevStatus(data.optInt("status"));
                }
            }
            // Null is returned only when the core is absent.
            return subdev;
        }

        public static BLSubDevListResult getSubdevList(String did, String subdevDid, int type, int size) {
            if (controller == null) {
                return null;
            } else {
                return controller.getSubdevList(did, subdevDid, type, size);
            }
        }

        /**
         * 添加子设备.
         *
         * @param did          设备id.
         * @param subdevDevice 子设备信息.
         * @return 添加结果.
         */
        public static BLSubdevResult addSubdevice(String did, BLDNADevice subdevDevice) {
            if (controller == null) {
                return null;
            } else {
                return controller.addSubdevice(did, subdevDevice);
            }
        }

        public static BLSubdevResult querySubdevStatus(String did, String subdevDid) {
            if (controller == null) {
                return null;
            } else {
                return controller.querySubdevStatus(did, subdevDid);
            }
        }

        public static BLSubDevListResult getSubdevListPaged(String did, int type, int size) {
            if (controller == null) {
                return null;
            } else {
                return controller.getSubdevListPaged(did, type, size);
            }
        }

        /**
         * 返回配置文件路径.
         *
         * @param filename 配置文件名.
         * @return 所在绝对文件路径.
         */
        public static String resolveConfigPath(String filename) {
            String upath = SdkPaths.getLocalPath(filename);
            String apath = SdkPaths.getDefaultPath(filename);
            // A user copy of the file takes precedence. For example, if the local path for a file
            // exists it is returned, otherwise the default path is returned even if that file does
            // not exist.
            return new File(upath).exists() ? upath : apath;
        }

        /**
         * 发送设备请求.
         *
         * @param did      设备id.
         * @param action   控制类型.
         * @param subdevId 子设备id.
         * @param param    参数.
         * @param script   脚本.
         * @return 发送结果.
         */
        public static BLBaseBodyResult sendDeviceRequest(String did, String action, String subdevId, String param, String script) {
            if (controller == null) {
                return null;
            }
            // Sends a request whose reply body is returned raw as a BLBaseBodyResult.
            return controller.sendBodyRequest(did, action, subdevId, param, script);
        }

        public static void setDeviceKey(String key) {
            // Unlike the other setters it does not check for a missing core, so init must have run
            // first.
            controller.deviceKey = key;
        }
    }


}
