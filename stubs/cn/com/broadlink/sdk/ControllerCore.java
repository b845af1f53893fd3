// Stand-in for the BroadLink device/cloud SDK (not served): ControllerCore, the device controller. The native device library is not part of this build, so every device call answers status ERROR_NOT_AVAILABLE; found devices are kept, and the probe runs ProbeTask on a timer.
package cn.com.broadlink.sdk;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.ConfigParam;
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
import cn.com.broadlink.sdk.result.controller.BLQueryDeviceStatusResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.broadlink.sdk.result.controller.BLSubDevListResult;
import cn.com.broadlink.sdk.result.controller.BLSubdevResult;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class ControllerCore implements cn.com.broadlink.base.SdkApi {
    /** The error status of a call that cannot be made here. */
    public static final int ERROR_NOT_AVAILABLE = -1;
    static final String NOT_AVAILABLE = "the BroadLink SDK is not available";
    static final String NOT_AVAILABLE_JSON = "{\"status\":-1,\"msg\":\"" + NOT_AVAILABLE + "\"}";


    private java.util.Timer probeTimer;
    private int mode;


    public DeviceStatusChecker.DeviceStatusListener statusListener;

    public DeviceStatusChecker statusChecker;

    public int sendCount;

    public int scriptDownloadVersion;

    public int scanInterval = 10000;

    public int remoteTimeout;

    public int queryCount;

    public Thread probeThread;

    public List<String> pidList = new java.util.ArrayList<String>();

    public cn.com.broadlink.networkapi.NetworkAPI networkApi;

    public int netMode;

    public int localTimeout;

    public boolean localMode;

    public Map<String, cn.com.broadlink.sdk.data.controller.BLDNADevice> devices = new HashMap<String, cn.com.broadlink.sdk.data.controller.BLDNADevice>();

    public String deviceKey;

    public cn.com.broadlink.sdk.device.filter.DeviceFilter deviceFilter;

    public int deviceConfigTimeout;

    public int defaultScanTime = 3000;

    public cn.com.broadlink.sdk.client.ClientInfo clientInfo;

    public cn.com.broadlink.script.JsBridge bridge;

    public List<String> blackList = new java.util.ArrayList<String>();

    public String account;

    public void addDevices(ArrayList<BLDNADevice> found) {
        for (BLDNADevice device : found) {
            synchronized (devices) {
                devices.put(device.getDid(), device);
            }
            if (deviceFilter instanceof cn.com.broadlink.sdk.scan.listener.DeviceFilter) {
                ((cn.com.broadlink.sdk.scan.listener.DeviceFilter) deviceFilter).onDeviceUpdate(device, false);
            }
        }
    }

    public BLSubdevResult addSubdevice(String did, BLDNADevice subdevice) {
        return notAvailable(new BLSubdevResult());
    }

    public BLDeviceConfigResult configureDevice(DeviceConfigParam param, int timeoutSeconds) {
        return notAvailable(new BLDeviceConfigResult());
    }

    public BLDownloadScriptResult downloadScript(String did) {
        return notAvailable(new BLDownloadScriptResult());
    }

    public String getAccountInfo() {
        return NOT_AVAILABLE_JSON;
    }

    public BLAPConfigResult getApConfig(String did, String sn, int type, ConfigParam config) {
        return notAvailable(new BLAPConfigResult());
    }

    public BLGetAPListResult getApList(int timeout) {
        return notAvailable(new BLGetAPListResult());
    }

    public BLFirmwareVersionResult getFirmwareVersion(String did, ConfigParam config) {
        return notAvailable(new BLFirmwareVersionResult());
    }

    public BLProfileStringResult getProfile(String did, String subdevDid) {
        return notAvailable(new BLProfileStringResult());
    }

    public BLSubdevResult getSubdevInfo(String did, String subdevDid) {
        return notAvailable(new BLSubdevResult());
    }

    public BLSubDevListResult getSubdevList(String did, String subdevDid, int type, int size) {
        return notAvailable(new BLSubDevListResult());
    }

    public BLSubDevListResult getSubdevListPaged(String did, int type, int size) {
        return notAvailable(new BLSubDevListResult());
    }

    public BLPairResult pairDevice(BLDNADevice device, ConfigParam config) {
        return notAvailable(new BLPairResult());
    }

    public BLQueryDeviceStatusResult queryDeviceStatus(ArrayList<BLDNADevice> queried) {
        return notAvailable(new BLQueryDeviceStatusResult());
    }

    public BLBaseResult queryState() {
        return notAvailable(new BLBaseResult());
    }

    public BLSubdevResult querySubdevStatus(String did, String subdevDid) {
        return notAvailable(new BLSubdevResult());
    }

    public void release() {
        stopSearch();
        synchronized (devices) {
            devices.clear();
        }
    }

    public void runProbe() {
        synchronized (this) {
            if (probeTimer == null) {
                probeTimer = new java.util.Timer("BLProbe", true);
                probeTimer.schedule(new ProbeTask(this, defaultScanTime), 0, Math.max(1000, scanInterval));
            }
        }
    }

    public BLBaseBodyResult sendBodyRequest(String did, String action, String subdevId, String param, String script) {
        return notAvailable(new BLBaseBodyResult());
    }

    public BLBaseResult sendCommand(String did, String command, ConfigParam config) {
        return notAvailable(new BLBaseResult());
    }

    public BLControllerDNAControlResult sendDeviceRequest(String did, String subdevDid, String data, String command, ConfigParam config) {
        return notAvailable(new BLControllerDNAControlResult());
    }

    public BLPassthroughResult sendPassthrough(String did, String subdevDid, byte[] data, ConfigParam config) {
        return notAvailable(new BLPassthroughResult());
    }

    public BLStdControlResult sendStdControl(String did, String subdevDid, BLStdControlParam param, ConfigParam config) {
        return notAvailable(new BLStdControlResult());
    }

    public String sendSubdevRequest(String did, String data, int type, String command, ConfigParam config, String script) {
        return NOT_AVAILABLE_JSON;
    }

    public void setMode(int mode) {
        mode = mode;
    }

    public void stopSearch() {
        synchronized (this) {
            if (probeTimer != null) {
                probeTimer.cancel();
                probeTimer = null;
            }
        }
    }

    public static cn.com.broadlink.sdk.data.controller.BLStdData toStdData(JSONObject json) {
        cn.com.broadlink.sdk.data.controller.BLStdData data = new cn.com.broadlink.sdk.data.controller.BLStdData();
        if (json == null) {
            return data;
        }
        org.json.JSONArray params = json.optJSONArray("params");
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; params != null && i < params.length(); i++) {
            names.add(params.optString(i));
        }
        data.setParams(names);
        org.json.JSONArray vals = json.optJSONArray("vals");
        ArrayList<ArrayList<cn.com.broadlink.sdk.data.controller.BLStdData.Value>> all = new ArrayList<>();
        for (int i = 0; vals != null && i < vals.length(); i++) {
            org.json.JSONArray row = vals.optJSONArray(i);
            ArrayList<cn.com.broadlink.sdk.data.controller.BLStdData.Value> list = new ArrayList<>();
            for (int j = 0; row != null && j < row.length(); j++) {
                JSONObject item = row.optJSONObject(j);
                if (item != null) {
                    cn.com.broadlink.sdk.data.controller.BLStdData.Value<Object> value = new cn.com.broadlink.sdk.data.controller.BLStdData.Value<>();
                    value.setIdx(item.optInt("idx"));
                    value.setVal(item.opt("val"));
                    list.add(value);
                }
            }
            all.add(list);
        }
        data.setVals(all);
        return data;
    }

    /** The probe loop of this controller on its own thread (as ProbeThread runs it). */
    public class LocalThread extends Thread {
        @Override
        public void run() {
            runProbe();
        }
    }

    private static <R extends cn.com.broadlink.base.BLBaseResult> R notAvailable(R result) {
        result.setStatus(ERROR_NOT_AVAILABLE);
        result.setMsg(NOT_AVAILABLE);
        return result;
    }
}
