/*
 * Runs one probe round and merges its results into controller.devices. It builds a request holding
 * the scan time, the interval, a white list of cached top-level device ids, the black list and the
 * pid list, then calls networkApi.deviceProbe. A device not in the cache is paired and is cached
 * only when pairing succeeds, a filter is set and the filter accepts it. A cached device gets
 * changed fields copied in, moves to state 1 and is paired again when flagged newconfig. As a
 * TimerTask, run may fire repeatedly, and each round works from a snapshot of the cache.
 */
package cn.com.broadlink.sdk;

import android.text.TextUtils;

import cn.com.broadlink.base.SdkLog;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.result.controller.BLPairResult;

import java.util.HashMap;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProbeTask extends TimerTask {

    final ControllerCore controller;
    final int scanTime;

    ProbeTask(ControllerCore controller, int scanTime) {
        this.controller = controller;
        this.scanTime = scanTime;
    }

    @Override
    public final void run() {
        JSONObject param = new JSONObject();
        try {
            int realScanTime = controller.defaultScanTime;
            // Only values above 1000 replace the default. For example, 500 falls back to
            // defaultScanTime, while 3000 is sent as 3000.
            if (scanTime > 1000) {
                realScanTime = scanTime;
            }
            param.put("scantime", realScanTime);

            param.put("scaninterval", controller.scanInterval);

            JSONArray whiteArray = new JSONArray();
            HashMap<String, BLDNADevice> copyDevices = new HashMap<>(controller.devices.size());
            // Copies the cache under its lock so the loop below does not iterate the live map
            // while other threads add devices.
            synchronized (controller.devices) {
                copyDevices.putAll(controller.devices);
            }
            Set<String> ids = copyDevices.keySet();
            for (String id : ids) {
                BLDNADevice device = copyDevices.get(id);
                String did = device.getDid();
                // Devices with a parent did, meaning sub-devices, and entries without a did are
                // left out of the white list.
                if (!TextUtils.isEmpty(did) && TextUtils.isEmpty(device.getParentDid())) {
                    whiteArray.put(did);
                }
            }

            JSONArray blackArray;
            // Each list is copied under its own lock, so the request holds a consistent snapshot
            // of it.
            synchronized (controller.blackList) {
                blackArray = new JSONArray(controller.blackList);
            }

            JSONArray idArray;
            synchronized (controller.pidList) {
                idArray = new JSONArray(controller.pidList);
            }
            param.put("white", whiteArray);
            param.put("black", blackArray);
            param.put("pids", idArray);

            String paramString = param.toString();
            // With no networkApi the request is built but not sent, and nothing changes.
            if (controller.networkApi != null) {
                SdkLog.debug("Controller probe param: " + paramString);
                String json = controller.networkApi.deviceProbe(paramString);
                SdkLog.debug("Controller probe result: " + json);

                // A reply that is not valid JSON, or any other JSONException, ends the whole round
                // at the catch below, including devices not yet handled.
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.optInt("status") == 0) {
                    // A reply with status 0 but no "list" gives null here, and no device is
                    // handled this round.
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.optJSONObject(i);
                        BLDNADevice device = new BLDNADevice();

                        device.setDid(item.optString("did", null));
                        device.setMac(item.optString("mac", null));
                        device.setPid(item.optString("pid", null));
                        device.setName(item.optString("name", null));
                        // Missing numeric and boolean fields read as 0 and false. For a cached
                        // device, these values are compared against and copied over the cached
                        // ones below.
                        device.setType(item.optInt("type"));
                        device.setLock(item.optBoolean("lock"));
                        device.setNewConfig(item.optBoolean("newconfig"));
                        device.setPassword(item.optInt("password"));
                        device.setLanaddr(item.optString("lanaddr", null));
                        // State 1 marks a device found on the local network during this round.
                        device.setState(1);
                        device.setRefreshTime(System.currentTimeMillis());

                        JSONObject extend = item.optJSONObject("extend");
                        if (extend == null) {
                            extend = new JSONObject();
                        }
                        // Any "protocol" value from the reply is overwritten with 1. Both the
                        // string and the object form are stored.
                        extend.put("protocol", 1);
                        device.setExtend(extend.toString());
                        device.setExtendObject(extend);

                        // find device in cache first

                        BLDNADevice find = controller.devices.get(device.getDid());
                        if (find == null) {
                            boolean save = false;
                            // 去调用配对

                            BLPairResult pair = controller.pairDevice(device, null);
                            // Only a successful pair supplies the id and key, and only then can
                            // the device be saved.
                            if (pair.succeed()) {
                                device.setId(pair.getId());
                                device.setKey(pair.getKey());
                                save = true;

                            }

                            // 判断配对成功，再进行过滤
                            if (save && controller.deviceFilter != null) {
                                boolean accept = controller.deviceFilter.accepts(device.getInfo());
                                // markSeen is called with true for each newly paired device,
                                // whether or not the filter accepts it.
                                controller.deviceFilter.markSeen(device.getInfo(), true);
                                if (accept) {
                                    synchronized (controller.devices) {
                                        // The cache is checked again under the lock, because
                                        // another thread may have inserted the same did since the
                                        // unlocked lookup, and the first insert is kept.
                                        if (controller.devices.get(device.getDid()) == null) {
                                            controller.devices.put(device.getDid(), device);
                                        }
                                    }
                                }

                            }
                        } else {
                            // A device that probe found without a name or lanaddr gives null here,
                            // and the cached value is kept.
                            if (device.getName() != null && !device.getName().equals(find.getName())) {
                                find.setName(device.getName());
                            }

                            if (device.getType() != find.getType()) {
                                find.setType(device.getType());
                            }

                            if (device.isLock() != find.isLock()) {
                                find.setLock(device.isLock());
                            }

                            if (device.getLanaddr() != null && !device.getLanaddr().equals(find.getLanaddr())) {
                                find.setLanaddr(device.getLanaddr());
                            }

                            // The new extend string is always non-null here, since it was built
                            // above.
                            if (!device.getExtend().equals(find.getExtend())) {
                                find.setExtend(device.getExtend());
                            }

                            find.setRefreshTime(device.getRefreshTime());

                            device.setState(1);
                            // The listener is told only on a transition into state 1 and not on
                            // every round.
                            if (find.getState() != 1) {
                                find.setState(1);
                                if (controller.statusListener != null) {
                                    controller.statusListener.onStatusChanged(find.getDid(), 1);
                                }
                            }

                            boolean sendupdate = true;
                            // The newconfig flag is copied before pairing. If pairing fails, find
                            // keeps its old id and key, and the failure is only logged.
                            find.setNewConfig(device.isNewConfig());
                            if (device.isNewConfig()) {
                                BLPairResult pair = controller.pairDevice(device, null);
                                if (pair.succeed()) {
                                    find.setId(pair.getId());
                                    find.setKey(pair.getKey());
                                } else {
                                    SdkLog.info("pair exit device failed: " + pair.getMsg());
                                    sendupdate = false;
                                }
                            }

                            // 对发现的设备，再进行逻辑处理
                            if (sendupdate && controller.deviceFilter != null) {
                                // Known devices are marked with false, unlike new ones. A failed
                                // re-pair skips this call.
                                controller.deviceFilter.markSeen(find.getInfo(), false);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            SdkLog.error(e);
        }
    }

}
