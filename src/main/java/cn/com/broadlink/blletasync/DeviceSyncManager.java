/*
 * Keeps a shared map of discovered devices keyed by did and serves JSON requests against it:
 * listing devices, running Wi-Fi configuration on a background thread, sending infrared codes,
 * listing and adding gateway sub-devices, and listing access points. Scan updates fill the map and
 * a timer task prunes stale entries, while queryDevices and startDeviceConfig work on copies of
 * it. A configuration run is tracked through searchThread: while it is set, both of those methods
 * refuse with -3008, and the thread releases it through stopDeviceConfig when it finishes. Results
 * reach callers as JSON strings from ResponseUtil.buildResponse that carry a status code.
 */
package cn.com.broadlink.blletasync;

import android.os.SystemClock;
import android.util.Log;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.CommonUtil;
import cn.com.broadlink.base.StoragePath;
import cn.com.broadlink.base.TimeUtil;
import cn.com.broadlink.base.UrlUtil;
import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConState;
import cn.com.broadlink.blletasync.callback.ConfigCallback;
import cn.com.broadlink.blletasync.callback.SubDeviceCallback;
import cn.com.broadlink.sdk.ControllerSdk;
import cn.com.broadlink.sdk.data.controller.ApInfo;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.data.controller.BLGetAPListResult;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.param.controller.DeviceConfigParam;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;
import cn.com.broadlink.sdk.result.controller.BLPairResult;
import cn.com.broadlink.sdk.result.controller.BLSubDevListResult;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSyncManager implements Serializable {
    ////////////////////////////////////////////////////////////////////////////////
    // static
    private static DeviceSyncManager instance;

    /**
     * Creates the single shared manager on first use. The class-level lock stops two first callers
     * from each building their own instance.
     */
    public static DeviceSyncManager getInstance() {
        synchronized (DeviceSyncManager.class) {
            if (instance == null) {
                instance = new DeviceSyncManager();
            }

            return instance;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // fields
    volatile HashMap<String, BLDNADevice> devices = new HashMap<>();
    Timer expiryTimer = null;
    /**
     * Non-null exactly while a configuration run is active. startDeviceConfig sets it, and
     * stopDeviceConfig clears it, which SearchThread calls as its last step.
     */
    Thread searchThread;
    /**
     * Keeps SearchThread's polling loop running. It is cleared when a match is found or when
     * stopDeviceConfig runs, and that is what ends the loop early.
     */
    private boolean searching;

    ////////////////////////////////////////////////////////////////////////////////
    // methods

    // 获取设备
    final void queryDevices(JSONObject jsonObject, ConfigCallback callback) {
        // A running configuration blocks queries with -3008. Without a callback the call just
        // returns.
        if (searchThread != null) {
            if (callback != null) {
                callback.onResult(ResponseUtil.buildResponse(-3008));
            }

            // 搜索正在进行
            return;
        }

        // did is optional. When it is absent, every known device is listed instead of one.
        String did = null;
        if (jsonObject != null) {
            did = jsonObject.optString("did", null);
        }

        // Works on a snapshot, so entries that scan updates or expiry add or remove after this
        // point do not affect the answer.
        HashMap<String, BLDNADevice> _devices = new HashMap<String, BLDNADevice>();
        _devices.putAll(devices);

        // A JSONException while building any device entry turns the whole answer into -3001.
        try {
            if (did != null) {
                BLDNADevice dnaDevice = _devices.get(did);

                // A hit still comes back as a one-element list, e.g. {"status":0,"list":[{...}]}.
                // A miss answers -3103.
                if (dnaDevice != null) {
                    JSONObject deviceJson = deviceToJson(dnaDevice);

                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(deviceJson);

                    // 返回结果
                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("list", jsonArray);

                    callback.onResult(ResponseUtil.buildResponse(0, result));
                } else {
                    // 未找指定的设备
                    callback.onResult(ResponseUtil.buildResponse(-3103));
                }
            } else {
                // An empty map answers -3103, the same code as an unknown did.
                if (_devices.isEmpty()) {
                    // 未找到任何设备
                    callback.onResult(ResponseUtil.buildResponse(-3103));
                } else {
                    JSONArray jsonArray = new JSONArray();

                    // HashMap order is unspecified, so the list order can differ between calls.
                    for(Map.Entry<String, BLDNADevice> entry : _devices.entrySet()){
                        JSONObject deviceJson = deviceToJson(entry.getValue());
                        jsonArray.put(deviceJson);
                    }

                    // 返回结果
                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("list", jsonArray);

                    callback.onResult(ResponseUtil.buildResponse(0, result));
                }
            }
        } catch (JSONException e) {
            // 数据解析异常
            callback.onResult(ResponseUtil.buildResponse(-3001));
        }
    }

    // 开始设备配置
    final void startDeviceConfig(JSONObject jsonObject, ConfigCallback callback) {
        // Only one configuration may run at a time. A second request is refused with -3008.
        if (searchThread != null) {
            if (callback != null) {
                callback.onResult(ResponseUtil.buildResponse(-3008));
            }

            // 搜索正在进行
            return;
        }

        // A missing request object is rejected with -3002 before any field is read.
        if (jsonObject == null) {
            if (callback != null) {
                callback.onResult(ResponseUtil.buildResponse(-3002));
            }

            return;
        }

        String ssid = jsonObject.optString("ssid");
        String pwd = jsonObject.optString("password");
        // timeout is in seconds and defaults to 10. version defaults to 2 and is handed to the SDK
        // as the configuration version.
        int timeout = jsonObject.optInt("timeout", 10);
        int pairType = jsonObject.optInt("version", 2);

        // 产品筛选
        JSONArray pids = jsonObject.optJSONArray("pid");
        // An absent or empty pid array means no product filter. Otherwise only devices whose pid
        // is in this list can be picked.
        List<String> pidList = new ArrayList<String>();

        if (pids != null) {
            for (int i = 0; i < pids.length(); i++) {
                pidList.add(pids.optString(i));
            }
        }

        // timeout must exceed 10, because SearchThread gives the SDK timeout - 10 seconds for
        // configuration and polls for the rest. For example, timeout 60 gives 50 seconds of
        // configuration inside a 60-second overall budget, while the default of 10 is always
        // refused.
        if (ssid == null || timeout <= 10) {
            if (callback != null) {
                callback.onResult(ResponseUtil.buildResponse(-3002));
            }

            return;
        }

        DeviceConfigParam controlParam = new DeviceConfigParam();
        controlParam.setSsid(ssid);
        controlParam.setPassword(pwd);
        controlParam.setVersion(pairType);

        // This snapshot is taken before configuration starts. It lets findMatchingDevice treat any
        // did missing from it as a device that appeared during this run.
        HashMap<String, BLDNADevice> _devices = new HashMap<String, BLDNADevice>();
        _devices.putAll(devices);

        // searching must be true before the thread starts, or its polling loop never runs. A
        // non-null searchThread is what later requests check for the busy state.
        searching = true;
        searchThread = new SearchThread(_devices, controlParam, timeout, pidList, callback);
        searchThread.start();
    }

    // 结束设备配置
    final void stopDeviceConfig() {
        // Clearing searching is what ends SearchThread's polling loop. SystemClock.sleep does not
        // throw on interrupt, so the interrupt alone would not stop it.
        searching = false;

        if (searchThread != null) {
            searchThread.interrupt();
            // Nulling the reference lets queryDevices and startDeviceConfig accept requests again.
            searchThread = null;
        }
    }


    // 按功能名控制指定设备
    static String controlByFunction(BLDNADevice device, String ircodeList, String data) throws JSONException {
        // ircodeList must be a JSON array of objects, each with a function name and a codeList
        // array. A parse error here or in data is thrown to the caller as JSONException.
        JSONArray array = new JSONArray(ircodeList);

        BLStdData stdData = jsonToStdData(new JSONObject(data));
        // The requested function name is the first value of the first vals entry. It must be a
        // String, or the cast throws.
        String valFunction = (String) stdData.getVals().get(0).get(0).getVal();
        CommonUtil.logDebug("deviceControl valFunction:" + valFunction);

        String valIrcode = null;

        // Takes the first entry whose function equals the request. For example, data vals
        // [[{"val":"on"}]] against [{"function":"on","codeList":[{"code":"X"}]}] selects X, and
        // only the first code of codeList is ever used.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            String function = object.optString("function");

            if (function != null && function.equals(valFunction)) {
                JSONArray codes = object.optJSONArray("codeList");

                valIrcode = codes.getJSONObject(0).optString("code");
                break;
            }
        }

        // When no function matches, the answer is -3002 and the device is not contacted.
        if (valIrcode == null) {
            // 设备拔码请求的指令在本地没有找到
           return ResponseUtil.buildResponse(-3002);
        }

        CommonUtil.logDebug("deviceControl ircode:" + valIrcode);

        // 控制命令下发
        BLStdControlParam controlParam = new BLStdControlParam();
        // The code is sent as a single set of the irda parameter with one value. The status the
        // SDK returns for that send becomes the response status.
        controlParam.setAction("set");
        controlParam.getParams().add("irda");
        BLStdData.Value val = new BLStdData.Value<>();
        val.setVal(valIrcode);
        ArrayList<BLStdData.Value> vals = new ArrayList<>();
        vals.add(val);
        controlParam.getVals().add(vals);

        // The result is returned as a response string rather than through a callback. The device
        // is addressed only by its did.
        return ResponseUtil.buildResponse(ControllerSdk.DeviceController.sendStdControl(device.getDid(), null, controlParam).getStatus());
    }

    // 空调红外控制
    static String sendIrCode(BLDNADevice device, String param, String data) throws JSONException {
        // param must carry codeUrl, the location of the air-conditioner code library that the
        // generator below reads.
        JSONObject paramJson = new JSONObject(param);
        String codeUrl = paramJson.optString("codeUrl");

        if (codeUrl == null) {
            // 拔码码库的下载地址为空
            return ResponseUtil.buildResponse(-3002);
        }

        ProductDataManager manager = ProductDataManager.getInstance();
        // Fetches the library only when it is not already present. Any return other than 200
        // answers -3007 before data is parsed.
        int code = manager.downloadIfAbsent(codeUrl);
        if (code != 200) {
            // 下载拔码码库失败
            return ResponseUtil.buildResponse(-3007);
        }

        // 转换data
        BLStdData stdData = jsonToStdData(new JSONObject(data));
        // All four air-conditioner parameters must be present, in any order. Otherwise the request
        // is treated as an unsupported category and answers -3002.
        if (stdData.getParams().contains("rm_acpwr") && stdData.getParams().contains("rm_actemperature")
                && stdData.getParams().contains("rm_acmode") && stdData.getParams().contains("rm_acwindspeed")) {
            // 空调红外控制
            BLIrdaConState irdaConState = new BLIrdaConState();

            for (int i = 0; i < stdData.getParams().size(); i++) {
                String name = stdData.getParams().get(i);
                // params[i] pairs with vals[i] by position. Every parameter's first value,
                // including any beyond the four, is cast to Integer, so a non-integer value throws
                // ClassCastException. For example, params [rm_acpwr, rm_actemperature, ...] with
                // vals [[{"val":1}],[{"val":26}],...] sets power to 1 and temperature to 26.
                int val = (Integer) stdData.getVals().get(i).get(0).getVal();
                if (name.equals("rm_acpwr")) {
                    irdaConState.power = val;
                } else if (name.equals("rm_actemperature")) {
                    irdaConState.temperature = val;
                } else if (name.equals("rm_acmode")) {
                    irdaConState.mode = val;
                } else if (name.equals("rm_acwindspeed")) {
                    irdaConState.windSpeed = val;
                }
            }

            // The current hour and minute are added to the state handed to the code generator.
            irdaConState.hour = TimeUtil.currentHour();
            irdaConState.minute = TimeUtil.currentMinute();
            // The library is read from the infrared code directory under the file name taken from
            // codeUrl.
            String codeFileName = UrlUtil.fileNameFromUrl(codeUrl);

            String codePath = StoragePath.irCodeDir + File.separator + codeFileName;
            BLIrdaConLib irdaConLib = new BLIrdaConLib();
            byte[] irCodeBytes = irdaConLib.generateAcIrCode(codePath, 0, 38, irdaConState);
            // A null result from the generator answers -3002 without sending anything.
            if (irCodeBytes == null) {
                // 空调红外控制失败
                return ResponseUtil.buildResponse(-3002);
            }

            // The generated bytes are encoded to text and sent as the irda value, the same shape
            // that controlByFunction uses.
            String irCodeStr = CommonUtil.encodeBytes(irCodeBytes);
            Log.d("BROADLINK_LET_SDK_LOG", "codeStr:" + irCodeStr);

            BLStdControlParam controlParam = new BLStdControlParam();
            controlParam.setAction("set");
            controlParam.getParams().add("irda");
            BLStdData.Value val = new BLStdData.Value<>();
            val.setVal(irCodeStr);
            ArrayList<BLStdData.Value> vals = new ArrayList<>();
            vals.add(val);
            controlParam.getVals().add(vals);

            return ResponseUtil.buildResponse(ControllerSdk.DeviceController.sendStdControl(device.getDid(), null, controlParam).getStatus());
        } else {
            // 不支持的品类
            return ResponseUtil.buildResponse(-3002);
        }
    }



    ////////////////////////////////////////////////////////////////////////////////
    // inner runnables
    private final class SearchThread extends Thread {
        /**
         * The snapshot from startDeviceConfig. It is used only to tell new dids apart from ones
         * that were known before configuration.
         */
        private HashMap<String, BLDNADevice> devices;
        private DeviceConfigParam controlParam;
        private int timeoutSeconds;
        private List<String> pids;
        /**
         * Set before configuration begins, so the SDK's configuration time counts against the
         * overall timeout.
         */
        private long startTime;
        private ConfigCallback callback;

        public SearchThread(HashMap<String, BLDNADevice> devices, DeviceConfigParam controlParam, int timeout, List<String> pidList, ConfigCallback callback) {
            this.devices = devices;
            this.controlParam = controlParam;
            this.timeoutSeconds = timeout;
            this.pids = pidList;
            this.callback = callback;
        }

        @Override
        public final void run() {
            super.run();

            startTime = System.currentTimeMillis();
            // The SDK configuration gets timeoutSeconds - 10 seconds. The did and name it returns
            // may be null and serve only as hints for the matching below.
            BLDeviceConfigResult configResult = ControllerSdk.DeviceController.configureDevice(controlParam, timeoutSeconds - 10);
            String searchedDid = configResult.getDid();
            String searchedDeviceName = configResult.getDeviceName();

            if (searchedDid != null) {
                Log.d("BROADLINK_LET_SDK_LOG", "Serach Device:" + searchedDid);
            }

            BLDNADevice targetDevice = null;
            // The time check happens before each 3-second sleep, so the last poll can end past the
            // budget. For example, timeout 30 with configuration using its full 20 seconds polls
            // at about 23, 26, 29 and 32 seconds.
            while((System.currentTimeMillis() - startTime) <= timeoutSeconds * 1000 && searching) {
                SystemClock.sleep(3000);
                targetDevice = findMatchingDevice(searchedDid, searchedDeviceName, pids, devices);
                if (targetDevice != null) {
                    // Clearing searching ends the loop after this pass, so targetDevice keeps the
                    // match.
                    searching = false;
                }
            }

            // Fallback when polling found nothing: scan the live map for a device flagged as newly
            // configured, still honoring the pid filter. If several qualify, HashMap order decides
            // which one is taken.
            if (targetDevice == null) {
                // 未找到通过配网刚配上的
                for(Map.Entry<String, BLDNADevice> entry : DeviceSyncManager.this.devices.entrySet()) {
                    BLDNADevice dnaDevice = entry.getValue();

                    if (pids.isEmpty() && dnaDevice.isNewConfig()) {
                        targetDevice = dnaDevice;
                        break;
                    } else if (!pids.isEmpty() && dnaDevice.getPid() != null
                            && pids.contains(dnaDevice.getPid())) {
                        // 指定了品类时只匹配该品类
                        if (dnaDevice.isNewConfig()) {
                            targetDevice = dnaDevice;
                            break;
                        }
                    }
                }
            }

            if (this.callback != null) {
                // With a target, the device is paired, added and reported. Without one, the answer
                // is -4000, meaning configuration did not surface a device within the budget.
                if (targetDevice != null) {
                    // 设备配网成功
                    try {
                        // 首先进行配对
                        BLPairResult pairResult = ControllerSdk.DeviceController.pairDevice(targetDevice);
                        // A failed pairing does not abort. id and key are replaced only on
                        // success, and the device is added to the SDK either way.
                        if (pairResult.isSuccess()) {
                            // 设置配对返回的id和key
                            targetDevice.setId(pairResult.getId());
                            targetDevice.setKey(pairResult.getKey());
                        }
                        ControllerSdk.DeviceController.addDevice(targetDevice);  // 将设备添加到SDK

                        // Success answers {"status":0,"deviceInfo":{...}} in deviceToJson's shape.
                        // Any exception during pairing, adding or serialization answers -3001.
                        JSONObject deviceInfo = deviceToJson(targetDevice);

                        // 返回结果
                        HashMap<String, Object> result = new HashMap<String, Object>();
                        result.put("deviceInfo", deviceInfo);

                        this.callback.onResult(ResponseUtil.buildResponse(0, result));
                    } catch (Exception e) {
                        this.callback.onResult(ResponseUtil.buildResponse(-3001));
                    }
                } else {
                    // 配网超时
                    this.callback.onResult(ResponseUtil.buildResponse(-4000));
                }
            }

            // Runs even without a callback, so once run reaches its end the busy state is released
            // and the next configuration or query is accepted.
            DeviceSyncManager.this.stopDeviceConfig();
        }
    }


    /**
     * Fetches a gateway's sub-device list in the background, in pages of 5. It retries up to 5
     * times with a 3-second pause while the result has failed or is empty, then hands the merged
     * list or the failure status to the callback.
     */
    final class SubDeviceListThread extends Thread {
        private String gatewayDid;
        private SubDeviceCallback callback;

        public SubDeviceListThread(String did, SubDeviceCallback callback) {
            this.gatewayDid = did;
            this.callback = callback;
        }

        @Override
        public final void run() {
            super.run();

            BLSubDevListResult subDevListResult = null;

            // Each attempt refetches from offset 0, so a retry never mixes pages from different
            // attempts.
            for (int i = 0 ; i < 5; i++) {
                subDevListResult = ControllerSdk.DeviceController.getSubdevListPaged(gatewayDid, 0, 5);
                if (subDevListResult == null || !subDevListResult.isSuccess() || subDevListResult.getData() == null || subDevListResult.getData().getList() == null){
                } else {
                    int totalCount = subDevListResult.getData().getTotal();
                    if (totalCount > 5) {
                        // The number of extra pages after the first is total/5, less one when
                        // total is an exact multiple. For example, total 12 gives 2 more pages at
                        // offsets 5 and 10, and total 10 gives 1 more at offset 5.
                        int pageCount = totalCount / 5;
                        if (totalCount % 5 == 0) {
                            pageCount = (totalCount / 5) - 1;
                        }
                        for (int index = 0; index < pageCount; ++index) {
                            BLSubDevListResult pageSubDevListResult = ControllerSdk.DeviceController.getSubdevListPaged(gatewayDid, 5 + index * 5, 5);
                            if (pageSubDevListResult == null || !pageSubDevListResult.isSuccess() || pageSubDevListResult.getData() == null || pageSubDevListResult.getData().getList() == null){
                            } else {
                                // Pages are appended to the first result's list. A failed page is
                                // skipped, so the merged list can hold fewer than total entries.
                                subDevListResult.getData().getList().addAll(pageSubDevListResult.getData().getList());
                            }
                        }
                    }
                }
                // Only a successful, non-empty list ends the retries. An empty but successful
                // answer is retried too, so a gateway with no sub-devices costs five 3-second
                // pauses.
                if (subDevListResult == null || !subDevListResult.isSuccess() || subDevListResult.getData() == null || subDevListResult.getData().getList() == null || subDevListResult.getData().getList().isEmpty()) {
                    SystemClock.sleep(3000);
                } else {
                    break;
                }
            }

            List<BLDNADevice> subDevices = (subDevListResult == null || subDevListResult.getData() == null) ? null : subDevListResult.getData().getList();

            // When the last attempt succeeded, the answer is status 0 with its list, which may be
            // empty. Otherwise it is that attempt's SDK status, or -4000 when no result came back
            // at all.
            if (subDevListResult != null && subDevListResult.isSuccess()) {
                if (this.callback != null) {
                    // 查询子设备成功
                    try {
                        JSONArray jsonArray = new JSONArray();

                        if (subDevices != null && !subDevices.isEmpty()) {
                            for (BLDNADevice dnaDevice : subDevices) {
                                JSONObject deviceJson = deviceToJson(dnaDevice);
                                jsonArray.put(deviceJson);
                            }
                        }

                        // 返回结果
                        HashMap<String, Object> result = new HashMap<String, Object>();
                        result.put("list", jsonArray);

                        this.callback.onResult(ResponseUtil.buildResponse(0, result));
                    } catch (Exception e) {
                        // 数据解析异常
                        this.callback.onResult(ResponseUtil.buildResponse(-3001));
                    }
                }
            } else {
                if (this.callback != null) {
                    // 查询子设备失败
                    this.callback.onResult(ResponseUtil.buildResponse(subDevListResult == null ? -4000 : subDevListResult.getStatus()));
                }

            }

        }
    }

    /**
     * Adds one sub-device to a gateway in the background. It checks the product with the gateway,
     * polls the gateway's list using the same paging and retry scheme as SubDeviceListThread,
     * stops the gateway's sub-device scan, picks a device and adds it.
     */
    final class SubDeviceAddThread extends Thread {
        private String gatewayDid;
        private String pid;
        private SubDeviceCallback callback;

        public SubDeviceAddThread(String did, String pid, SubDeviceCallback callback) {
            this.gatewayDid = did;
            this.pid = pid;
            this.callback = callback;
        }

        @Override
        public final void run() {
            super.run();

            // When a callback is set, a failed getSubdevInfo answers with its status and ends the
            // thread here.
            BLBaseResult baseResult = ControllerSdk.DeviceController.getSubdevInfo(this.gatewayDid, this.pid);
            if (!baseResult.isSuccess() && this.callback != null) {
                this.callback.onResult(ResponseUtil.buildResponse(baseResult.getStatus()));
                return;
            }

            BLSubDevListResult subDevListResult = null;

            for (int i = 0 ; i < 5; i++) {
                subDevListResult = ControllerSdk.DeviceController.getSubdevList(this.gatewayDid, this.pid, 0, 5);
                if (subDevListResult == null || !subDevListResult.isSuccess() || subDevListResult.getData() == null || subDevListResult.getData().getList() == null){
                } else {
                    int totalCount = subDevListResult.getData().getTotal();
                    if (totalCount > 5) {
                        int pageCount = totalCount / 5;
                        if (totalCount % 5 == 0) {
                            pageCount = (totalCount / 5) - 1;
                        }
                        for (int index = 0; index < pageCount; ++index) {
                            BLSubDevListResult pageSubDevListResult = ControllerSdk.DeviceController.getSubdevList(this.gatewayDid, this.pid, 5 + index * 5, 5);
                            if (pageSubDevListResult == null || !pageSubDevListResult.isSuccess() || pageSubDevListResult.getData() == null || pageSubDevListResult.getData().getList() == null){
                            } else {
                                subDevListResult.getData().getList().addAll(pageSubDevListResult.getData().getList());
                            }
                        }
                    }
                }
                if (subDevListResult == null || !subDevListResult.isSuccess() || subDevListResult.getData() == null || subDevListResult.getData().getList() == null || subDevListResult.getData().getList().isEmpty()) {
                    SystemClock.sleep(3000);
                } else {
                    break;
                }
            }

            // Unlike the list thread, an empty list after all retries counts as failure. It is
            // answered with the last result's own status, or -4000 when no result came back.
            if (subDevListResult == null || !subDevListResult.isSuccess() || subDevListResult.getData() == null || subDevListResult.getData().getList() == null || subDevListResult.getData().getList().isEmpty()) {
                if (this.callback != null) {
                    // 查询子设备失败
                    this.callback.onResult(ResponseUtil.buildResponse(subDevListResult == null ? -4000 : subDevListResult.getStatus()));
                }
                return;
            }


            // 停止查找子设备
            ControllerSdk.DeviceController.stopSubdevScan(this.gatewayDid);

            // Reached only with a non-empty list, after the gateway's sub-device scan has been
            // stopped.
            List<BLDNADevice> subDevices = subDevListResult.getData().getList();

            BLDNADevice targetDevice = null;
            // A lone device is preselected even if its pid differs. With no pid, the first device
            // is taken. Otherwise the first device whose pid equals pid wins, so two devices that
            // both mismatch leave no target and answer -3103.
            if (subDevices.size() == 1 || (this.pid == null && subDevices.size() > 0)) {
                targetDevice = subDevices.get(0);
            }
            for (BLDNADevice device : subDevices) {
                if (this.pid == null || (this.pid != null && device.getPid().equals(this.pid))) {
                    targetDevice = device;
                    break;
                }
            }

            if (targetDevice == null) {
                if (this.callback != null) {
                    // 未找到子设备
                    this.callback.onResult(ResponseUtil.buildResponse(-3103));
                }
                return;
            }

            // Success answers subDeviceInfo in deviceToJson's shape, plus gatewayId when the
            // device has one. Failure answers the SDK status of the add.
            BLBaseResult addSubdeviceResult = ControllerSdk.DeviceController.addSubdevice(this.gatewayDid, targetDevice);
            if (addSubdeviceResult.isSuccess()) {
                // 添加子设备成功
                BLDNADevice dnaDevice = targetDevice;

                if (this.callback != null) {
                    try {
                        JSONObject deviceJson = new JSONObject();
                        deviceJson.put("lock", dnaDevice.isLock());
                        deviceJson.put("type", dnaDevice.getType());
                        deviceJson.put("password", dnaDevice.getPassword());
                        deviceJson.put("id", dnaDevice.getId());
                        deviceJson.put("key", dnaDevice.getKey());
                        deviceJson.put("extend", dnaDevice.getExtend());

                        JSONObject deviceInfo = new JSONObject();
                        deviceInfo.put("did", dnaDevice.getDid());
                        deviceInfo.put("pid", dnaDevice.getPid());
                        deviceInfo.put("mac", dnaDevice.getMac());
                        deviceInfo.put("name", dnaDevice.getName());
                        deviceInfo.put("cookie", ResponseUtil.encrypt(deviceJson.toString()));

                        if (dnaDevice.getGatewayId() != null) {
                            deviceInfo.put("gatewayId", dnaDevice.getGatewayId());
                        }

                        // 构造返回结果
                        HashMap<String, Object> result = new HashMap<String, Object>();
                        result.put("subDeviceInfo", deviceInfo);

                        // 向处理回调返回消息
                        this.callback.onResult(ResponseUtil.buildResponse(0, result));
                    } catch (Exception e) {
                        // 数据解析异常
                        this.callback.onResult(ResponseUtil.buildResponse(-3001));
                    }
                }
            } else {
                if (this.callback != null) {
                    // 添加子设备失败
                    this.callback.onResult(ResponseUtil.buildResponse(addSubdeviceResult.getStatus()));
                }
            }

        }

    }

    /**
     * Lists the access points the SDK reports within timeout, in the background. The answer
     * carries the status, msg and an APList array of ssid and type entries.
     */
    final class ApListThread extends Thread {
        private int timeout;
        private ConfigCallback callback;

        public ApListThread(int timeout, ConfigCallback callback) {
            this.timeout = timeout;
            this.callback = callback;
        }

        @Override
        public final void run() {
            super.run();

            BLGetAPListResult APListResult = ControllerSdk.DeviceController.getApList(timeout);

            // 构造返回参数
            HashMap<String, Object> result = new HashMap<String, Object>();
            // msg goes into the result before any branch, so failure and empty answers carry it
            // too.
            result.put("msg", APListResult.getMsg());

            if (!APListResult.isSuccess()) {
                // 获取AP列表失败
                if (this.callback != null) {
                    this.callback.onResult(ResponseUtil.buildResponse(APListResult.getStatus(), result));
                }

                return;
            }

            // 获取APList
            List<ApInfo> APList = APListResult.getList();

            // A successful but empty scan answers the SDK status and msg without an APList key.
            if (APList == null || APList.isEmpty()) {
                // AP列表为空
                if (this.callback != null) {
                    this.callback.onResult(ResponseUtil.buildResponse(APListResult.getStatus(), result));
                }

                return;
            }

            try {
                // 构造APList
                JSONArray apListJson = new JSONArray();
                // Each access point becomes {"ssid":...,"type":...}, kept in the order the SDK
                // returned them.
                for (ApInfo apParam : APList) {
                    String ssid = apParam.getSsid();
                    int type = apParam.getType();

                    JSONObject item = new JSONObject();
                    item.put("ssid", ssid);
                    item.put("type", type);

                    apListJson.put(item);
                }

                result.put("APList", apListJson);
            } catch (JSONException e) {
                // 生成APList失败
                if (this.callback != null) {
                    this.callback.onResult(ResponseUtil.buildResponse(-3001));
                }
            }

            if (this.callback != null) {
                this.callback.onResult(ResponseUtil.buildResponse(APListResult.getStatus(), result));
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // methods
    private BLDNADevice findMatchingDevice(String did, String name, List<String> pids, HashMap<String, BLDNADevice> devices) {
        // Scans the live map, not the snapshot passed in. The snapshot only tells which dids
        // already existed before configuration.
        for (Map.Entry<String, BLDNADevice> entry : DeviceSyncManager.this.devices.entrySet()){
            BLDNADevice dnaDevice = entry.getValue();

            // First test: the did reported by configuration or, when none was reported, any did
            // absent from the snapshot. Either way the pid filter must pass, and an empty pid list
            // passes everything.
            if (((did != null && dnaDevice.getDid().equals(did))
                    || (did == null && !devices.containsKey(dnaDevice.getDid())))
                    && ((!pids.isEmpty() && pids.contains(dnaDevice.getPid()))
                    || pids.isEmpty())) {
                return dnaDevice;
            } else if (dnaDevice.getFullName() != null && name != null) {
                String tmpName = dnaDevice.getFullName();
                int offset = tmpName.lastIndexOf("@");

                if (offset != -1) {
                    tmpName = tmpName.substring(0, offset);
                }

                if (tmpName.equals(name)
                        && (pids.contains(dnaDevice.getPid())
                            || pids.isEmpty())) {
                    return dnaDevice;
                }
            }
        }

        // null means nothing matches yet, and the caller keeps polling until its budget runs out.
        return null;
    }

    /**
     * Run by ExpiryTask. It drops devices not updated for more than 15000 ms, e.g. a last update
     * 20000 ms ago is removed and one 10000 ms ago is kept.
     */
    void removeExpiredDevices() {
        // Removal must go through the iterator. Removing from the map directly while looping over
        // it throws ConcurrentModificationException.
        Iterator<HashMap.Entry<String,BLDNADevice>> iterator = DeviceSyncManager.this.devices.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String,BLDNADevice> entry = iterator.next();
            Long last = entry.getValue().getLastUpdateTime();
            // A last-update time of 0 is treated as never stamped, and such a device is never
            // expired.
            if (last != 0 && (System.currentTimeMillis() - last > 15000)) {
                iterator.remove();
            }
        }
    }

    /// json和BLDNADevice互转
    final BLDNADevice deviceFromJson(JSONObject distInfo) throws JSONException {
        // A null input gives a null device.
        if (distInfo == null) {
            return null;
        }

        String did = distInfo.optString("did");
        // A device already in the map is returned as it is, and the JSON's other fields, the
        // cookie included, are ignored.
        BLDNADevice device = devices.get(did);

        if (device == null) {
            // 上层传来的设备数据在本地未被扫描到
            device = new BLDNADevice();
            // Otherwise the device is rebuilt from the plain fields and the decrypted cookie,
            // reversing deviceToJson. Absent cookie fields fall back to false, 0 or the empty
            // string.
            device.setDid(did);
            device.setPid(distInfo.optString("pid"));
            device.setMac(distInfo.optString("mac"));
            device.setName(distInfo.optString("name"));

            String cookieString = distInfo.optString("cookie");
            cookieString = ResponseUtil.decrypt(cookieString);
            JSONObject cookieJson = new JSONObject(cookieString);

            device.setLock(cookieJson.optBoolean("lock"));
            device.setType(cookieJson.optInt("type"));
            device.setPassword(Long.valueOf(cookieJson.optLong("password")).longValue());
            device.setId(cookieJson.optInt("id"));
            device.setKey(cookieJson.optString("key"));
            device.setExtend(cookieJson.optString("extend"));
        }

        return device;
    }

    /// BLDNADevice转换成json返回上层
    static JSONObject deviceToJson(BLDNADevice device) throws JSONException {
        // Connection fields go into a cookie object that is encrypted and text-encoded. Callers
        // see only did, pid, mac, name and an opaque cookie string, which deviceFromJson can turn
        // back into a device.
        JSONObject cookieJson = new JSONObject();
        cookieJson.put("lock", device.isLock());
        cookieJson.put("type", device.getType());
        cookieJson.put("password", device.getPassword());
        cookieJson.put("id", device.getId());
        cookieJson.put("key", device.getKey());
        cookieJson.put("extend", device.getExtend());

        JSONObject deviceJson = new JSONObject();
        deviceJson.put("did", device.getDid());
        deviceJson.put("pid", device.getPid());
        deviceJson.put("mac", device.getMac());
        deviceJson.put("name", device.getName());
        deviceJson.put("cookie", ResponseUtil.encrypt(cookieJson.toString()));

        return deviceJson;
    }

    /// json转BLStdData
    private static BLStdData jsonToStdData(JSONObject jsonObject) {
        // Reads {"params":[...],"vals":[[{"idx":..,"val":..}],...]}, the shape that stdDataToJson
        // writes.
        BLStdData stdData = new BLStdData();

        // Any exception, such as a missing params or vals array, is swallowed. The object comes
        // back filled only up to that point, e.g. with params set and vals left as constructed.
        try {
            ArrayList<String> params = new ArrayList<String>();
            JSONArray paramsJson = jsonObject.optJSONArray("params");
            for (int i = 0; i < paramsJson.length(); i++) {
                String p = paramsJson.optString(i, null);
                params.add(p);
            }

            stdData.setParams(params);

            ArrayList<ArrayList<BLStdData.Value>> vals = new ArrayList<>();
            JSONArray valsJson = jsonObject.optJSONArray("vals");
            for (int i = 0; i < valsJson.length(); i++) {
                JSONArray valJosn = valsJson.optJSONArray(i);
                ArrayList<BLStdData.Value> val = new ArrayList<BLStdData.Value>();

                for (int j = 0; j < valJosn.length(); j++) {
                    BLStdData.Value v = new BLStdData.Value();
                    JSONObject vJson = valJosn.optJSONObject(j);

                    v.setIdx(vJson.optInt("idx"));
                    // val keeps whatever JSON type it had, which callers later cast to String or
                    // Integer.
                    v.setVal(vJson.opt("val"));

                    val.add(v);
                }

                vals.add(val);
            }

            stdData.setVals(vals);
        } catch (Exception e) {

        }

        return stdData;
    }

    /// BLStdData转json
    static JSONObject stdDataToJson(BLStdData stdData) {
        // A null input gives null instead of an empty object.
        if (stdData == null) {
            return null;
        }

        // Writes the same shape that jsonToStdData reads. A JSONException is logged and the partly
        // built object is returned.
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray params = new JSONArray();
            for (String param : stdData.getParams()) {
                params.put(param);
            }
            jsonObject.put("params", params);

            JSONArray vals = new JSONArray();
            for (ArrayList<BLStdData.Value> array : stdData.getVals()) {
                JSONArray val = new JSONArray();
                for (BLStdData.Value value : array) {
                    JSONObject v = new JSONObject();
                    v.put("val", value.getVal());
                    v.put("idx", value.getIdx());

                    val.put(v);
                }

                vals.put(val);
            }

            jsonObject.put("vals", vals);
        } catch (JSONException e) {
            CommonUtil.logException(e);
        }

        return jsonObject;
    }
}
