/*
 * Dispatches family-management actions, each named by a string and described by a JSON object, to
 * FamilyManager, and turns each result into a JSON response string built by ResponseUtil.
 * handleRequest is the single entry point. It checks the needed fields, builds SDK objects such as
 * FamilyInfo, EndpointInfo and RoomInfo, and calls the manager. On success it echoes the caller's
 * JSON back with the new family version and endpoint id filled in. A lazily created singleton
 * keeps the family id set by the detail query, and the latest family version, refreshed by that
 * query and by every successful endpoint or room change. Device credentials reach the caller as an
 * encrypted cookie in the detail response and come back through AddEndpoint, where they are
 * decrypted and, for devices without a gateway, refreshed by pairing.
 */
package cn.com.broadlink.blletasync;

import android.text.TextUtils;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.LogUtil;
import cn.com.broadlink.family.FamilyManager;
import cn.com.broadlink.family.params.EndpointInfo;
import cn.com.broadlink.family.params.FamilyAllInfo;
import cn.com.broadlink.family.params.FamilyBaseInfo;
import cn.com.broadlink.family.params.FamilyDeviceInfo;
import cn.com.broadlink.family.params.FamilyInfo;
import cn.com.broadlink.family.params.RoomInfo;
import cn.com.broadlink.family.result.BLAllFamilyInfoResult;
import cn.com.broadlink.family.result.BLFamilyBaseInfoListResult;
import cn.com.broadlink.family.result.BLFamilyInfoResult;
import cn.com.broadlink.family.result.BLManageRoomResult;
import cn.com.broadlink.family.result.BLModuleControlResult;
import cn.com.broadlink.sdk.ControllerSdk.DeviceController;
import cn.com.broadlink.sdk.result.controller.BLPairResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds per-session family state. Callers work through the static handleRequest,
 * which reaches the instance for the detail query, AddEndpoint and version bookkeeping.
 */
final class FamilyRequestHandler {
    /**
     * Created on the first getInstance call. handleRequest dereferences this field directly for
     * several actions, so getInstance must have run before those actions arrive.
     */
    private static FamilyRequestHandler instance;

    /**
     * Latest family version seen. It is taken from the detail query and overwritten with the
     * version returned after each successful endpoint or room change.
     */
    private String familyVersion;
    /**
     * Id of the family last opened through GetFamilyDetailInfo, which is also handed to
     * FamilyManager as the current family and to DeviceController as the device key.
     */
    private String familyId;

    private FamilyRequestHandler() {
    }

    /**
     * Creation happens under the class lock, so concurrent first calls build one instance. The
     * return reads the field after the lock is released.
     */
    public static FamilyRequestHandler getInstance() {
        synchronized (FamilyRequestHandler.class) {
            if (instance == null) {
                instance = new FamilyRequestHandler();
            }
        }
        return instance;
    }

    /**
     * Chooses a branch by exact, case-sensitive action name, and an unknown name yields status
     * -3007. A missing or empty required field gives status -3002. When the manager call itself
     * returns null, the branch leaves responseJson null and null is returned. A JSONException from
     * building the response propagates to the caller.
     */
    public static String handleRequest(String action,
                                       JSONObject jsonParams) throws JSONException {
        String responseJson = null;
        // Creating a family leaves the singleton untouched, so the stored familyId and
        // familyVersion stay as they were.
        if (action.equals("CreateFamily")) {
            // optString with a null default leaves absent fields null, so the manager receives
            // null rather than an empty string for any name or location field not supplied.
            String name = jsonParams.optString("name", null);
            String country = jsonParams.optString("country", null);
            String province = jsonParams.optString("province", null);
            String city = jsonParams.optString("city", null);
            BLFamilyInfoResult createFamilyResult = FamilyManager.createFamily(name, country, province, city);
            if (createFamilyResult != null) {
                if (createFamilyResult.isSuccess()) {
                    JSONObject familyInfo = new JSONObject();
                    JSONArray roomList = new JSONArray();
                    FamilyInfo familyInfoInfo = createFamilyResult.getFamilyInfo();
                    familyInfo.put("familyId", familyInfoInfo.getFamilyId());
                    familyInfo.put("name", familyInfoInfo.getName());
                    familyInfo.put("icon", familyInfoInfo.getIcon());
                    familyInfo.put("version", familyInfoInfo.getVersion());
                    familyInfo.put("country", familyInfoInfo.getCountry());
                    familyInfo.put("province", familyInfoInfo.getProvince());
                    familyInfo.put("city", familyInfoInfo.getCity());
                    List<RoomInfo> infoRoomList = createFamilyResult.getRoomList();
                    // A family created without rooms still gets an empty roomList array in the
                    // response.
                    if (infoRoomList != null && !infoRoomList.isEmpty()) {
                        for (RoomInfo room : infoRoomList) {
                            JSONObject jRoom = new JSONObject();
                            jRoom.put("roomId", room.getRoomId());
                            jRoom.put("name", room.getName());
                            jRoom.put("type", room.getType());
                            roomList.put(jRoom);
                        }
                    }
                    HashMap<String, Object> jsonMap = new HashMap<>();
                    jsonMap.put("familyInfo", familyInfo);
                    jsonMap.put("roomList", roomList);
                    // A success response carries familyInfo and roomList, while a failure response
                    // carries only the status.
                    responseJson = ResponseUtil.buildResponse(createFamilyResult.getStatus(), jsonMap);
                } else {
                    responseJson = ResponseUtil.buildResponse(createFamilyResult.getStatus());
                }
            }
        } else if (action.equals("GetFamilyList")) {
            responseJson = getFamilyList();
        } else if (action.equals("GetFamilyDetailInfo")) {
            // Runs on the instance because the detail query records the opened family id and
            // version there.
            responseJson = instance.getFamilyDetailInfo(jsonParams);
        } else if (action.equals("ModifyFamilyInfo")) {
            // optString without a default returns an empty string for a missing key, so the equals
            // check is what rejects an absent id.
            String familyId = jsonParams.optString("familyId");
            if (familyId != null && !familyId.equals("")) {
                // FamilyInfo is built from the whole request object, and the id is then set
                // explicitly from the checked value.
                FamilyInfo familyInfo2 = new FamilyInfo(jsonParams);
                familyInfo2.setFamilyId(familyId);
                BLFamilyInfoResult modifyFamilyResult = FamilyManager.modifyFamilyInfo(familyInfo2);
                if (modifyFamilyResult != null) {
                    if (modifyFamilyResult.isSuccess()) {
                        JSONObject familyInfo3 = new JSONObject();
                        new JSONArray();
                        // The response describes the family as the manager returns it after the
                        // change, not as it was sent.
                        familyInfo2 = modifyFamilyResult.getFamilyInfo();
                        familyInfo3.put("familyId", familyInfo2.getFamilyId());
                        familyInfo3.put("name", familyInfo2.getName());
                        familyInfo3.put("icon", familyInfo2.getIcon());
                        familyInfo3.put("version", familyInfo2.getVersion());
                        familyInfo3.put("country", familyInfo2.getCountry());
                        familyInfo3.put("province", familyInfo2.getProvince());
                        familyInfo3.put("city", familyInfo2.getCity());

                        HashMap<String, Object> jsonMap2 = new HashMap<>();
                        jsonMap2.put("familyInfo", familyInfo3);
                        responseJson = ResponseUtil.buildResponse(modifyFamilyResult.getStatus(), jsonMap2);
                    } else {
                        responseJson = ResponseUtil.buildResponse(modifyFamilyResult.getStatus());
                    }
                }
            } else {
                responseJson = ResponseUtil.buildResponse(-3002);
            }
        } else if (action.equals("DelFamily")) {
            String familyId = jsonParams.optString("familyId");
            // Only the id is checked for emptiness. A missing version is passed on as an empty
            // string.
            String familyVersion = jsonParams.optString("version");
            if (familyId != null && familyVersion != null && !familyId.equals("")) {
                BLBaseResult deleteFamilyResult = FamilyManager.deleteFamily(familyId, familyVersion);
                if (deleteFamilyResult != null) {
                    HashMap<String, Object> jsonMap3 = new HashMap<>();
                    // The manager's message is returned alongside the status whether or not the
                    // delete succeeded.
                    jsonMap3.put("msg", deleteFamilyResult.getMsg());
                    responseJson = ResponseUtil.buildResponse(deleteFamilyResult.getStatus(), jsonMap3);
                }
            } else {
                responseJson = ResponseUtil.buildResponse(-3002);
            }
        } else if (action.equals("DeleteEndpoint")) {
            JSONObject familyInfo4 = jsonParams.optJSONObject("familyInfo");
            JSONObject endPointInfo = jsonParams.optJSONObject("endPointInfo");
            if (familyInfo4 != null && endPointInfo != null) {
                String familyId = familyInfo4.optString("familyId");
                String familyVersion = familyInfo4.optString("version");
                String endPointId = endPointInfo.optString("endPointId");
                // TextUtils.isEmpty covers both null and empty strings, so missing keys and blank
                // values are rejected alike.
                if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(familyVersion) || TextUtils.isEmpty(endPointId)) {
                    responseJson = ResponseUtil.buildResponse(-3002);
                    return responseJson;
                }
                BLModuleControlResult deleteEndpoint = FamilyManager.deleteEndpoint(endPointId, familyId, familyVersion);
                if (deleteEndpoint != null) {
                    if (deleteEndpoint.isSuccess()) {
                        // The caller's own JSON objects are modified in place and echoed back, so
                        // any fields not touched here pass through unchanged.
                        familyInfo4.put("version", deleteEndpoint.getVersion());
                        endPointInfo.put("endPointId", deleteEndpoint.getEndpointId());
                        instance.familyVersion = familyInfo4.optString("version");
                        HashMap<String, Object> jsonMap4 = new HashMap<>();
                        jsonMap4.put("familyInfo", familyInfo4);
                        jsonMap4.put("endPointInfo", endPointInfo);
                        responseJson = ResponseUtil.buildResponse(deleteEndpoint.getStatus(), jsonMap4);
                    } else {
                        responseJson = ResponseUtil.buildResponse(deleteEndpoint.getStatus());
                    }
                }
            } else {
                responseJson = ResponseUtil.buildResponse(-3002);
            }
        } else if (action.equals("UpdateEndpoint")) {
            JSONObject familyInfo4 = jsonParams.optJSONObject("familyInfo");
            JSONObject endPointInfo = jsonParams.optJSONObject("endPointInfo");
            if (familyInfo4 != null && endPointInfo != null) {
                String familyId = familyInfo4.optString("familyId");
                String familyVersion = familyInfo4.optString("version");
                String endPointId = endPointInfo.optString("endPointId");
                // optInt returns 0 when type is absent or not numeric, so a missing type is sent
                // as type 0.
                int endPointType = endPointInfo.optInt("type");
                String endPointName = endPointInfo.optString("name");
                String endPointIcon = endPointInfo.optString("icon");
                String contextValue = endPointInfo.optString("context");
                String roomV = endPointInfo.optString("roomId");
                JSONObject deviceInfo = endPointInfo.optJSONObject("deviceInfo");
                // Unlike DeleteEndpoint, this branch also requires a room id and a deviceInfo
                // object.
                if (deviceInfo != null && !TextUtils.isEmpty(familyId) && !TextUtils.isEmpty(roomV) && !TextUtils.isEmpty(familyVersion) && !TextUtils.isEmpty(endPointId)) {
                    String deviceIdValue = deviceInfo.optString("did");
                    String deviceGetwayIdValue = deviceInfo.optString("gatewayId");
                    // A deviceInfo without did is rejected even after the other checks have
                    // passed. The gateway id may be empty.
                    if (TextUtils.isEmpty(deviceIdValue)) {
                        responseJson = ResponseUtil.buildResponse(-3002);
                        return responseJson;
                    }
                    EndpointInfo endPoint = new EndpointInfo();
                    endPoint.setFamilyId(familyId);
                    endPoint.setRoomId(roomV);
                    endPoint.setEndpointId(endPointId);
                    endPoint.setIcon(endPointIcon);
                    endPoint.setName(endPointName);
                    // State and order are set to 0 on every update rather than copied from the
                    // request.
                    endPoint.setState(0);
                    endPoint.setOrder(0);
                    endPoint.setType(endPointType);
                    // The device flag is 1 only for types that DeviceTypeUtils reports as
                    // sub-device types.
                    endPoint.setDeviceFlag(DeviceTypeUtils.isSubdeviceType(endPointType) ? 1 : 0);
                    // Type 10 endpoints keep the context string in the endpoint's extend field,
                    // and every other type keeps it on its device item. AddEndpoint and the detail
                    // response follow the same split.
                    if (endPointType == 10) {
                        endPoint.setExtend(contextValue);
                    }
                    List<EndpointInfo.DeviceItem> endPointDeviceList = new ArrayList<>();
                    EndpointInfo.DeviceItem endPointDevice = new EndpointInfo.DeviceItem();
                    // With a gateway id, the gateway becomes did and the device becomes subDid;
                    // without one, the device is did and subDid stays null. For example, gatewayId
                    // G1 with did D1 gives did G1 and subDid D1, while did D1 alone gives did D1
                    // and subDid null.
                    endPointDevice.setDid(TextUtils.isEmpty(deviceGetwayIdValue) ? deviceIdValue : deviceGetwayIdValue);
                    endPointDevice.setSubDid(TextUtils.isEmpty(deviceGetwayIdValue) ? null : deviceIdValue);
                    if (endPointType != 10) {
                        endPointDevice.setContext(contextValue);
                    }
                    endPointDeviceList.add(endPointDevice);
                    endPoint.setDeviceList(endPointDeviceList);
                    BLModuleControlResult moduleControlResult = FamilyManager.updateEndpoint(endPoint, familyId, familyVersion);
                    if (moduleControlResult != null) {
                        if (moduleControlResult.isSuccess()) {
                            familyInfo4.put("version", moduleControlResult.getVersion());
                            endPointInfo.put("endPointId", moduleControlResult.getEndpointId());
                            instance.familyVersion = familyInfo4.optString("version");
                            HashMap<String, Object> jsonMap5 = new HashMap<>();
                            jsonMap5.put("familyInfo", familyInfo4);
                            jsonMap5.put("endPointInfo", endPointInfo);
                            responseJson = ResponseUtil.buildResponse(moduleControlResult.getStatus(), jsonMap5);
                        } else {
                            responseJson = ResponseUtil.buildResponse(moduleControlResult.getStatus());
                        }
                    }
                } else {
                    responseJson = ResponseUtil.buildResponse(-3002);
                }
            } else {
                responseJson = ResponseUtil.buildResponse(-3002);
            }
        } else if (action.equals("UpdateEndpointLocation")) {
            JSONObject familyInfo5 = jsonParams.optJSONObject("familyInfo");
            JSONObject endPointInfo = jsonParams.optJSONObject("endPointInfo");
            // All three objects must be present, but only the room id is read from roomInfo.
            JSONObject roomInfo = jsonParams.optJSONObject("roomInfo");
            if (familyInfo5 != null && endPointInfo != null && roomInfo != null) {
                String familyId = familyInfo5.optString("familyId");
                String familyVersion = familyInfo5.optString("version");
                String endPointId = endPointInfo.optString("endPointId");
                String roomId = roomInfo.optString("roomId");
                if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(familyVersion) || TextUtils.isEmpty(endPointId) || TextUtils.isEmpty(roomId)) {
                    responseJson = ResponseUtil.buildResponse(-3002);
                    return responseJson;
                }
                // Moves the endpoint to roomId. Success echoes familyInfo and endPointInfo with
                // the returned version and endpoint id, but not roomInfo.
                BLModuleControlResult addEndpointResult = FamilyManager.updateEndpointLocation(endPointId, roomId, familyId, familyVersion);
                if (addEndpointResult != null) {
                    if (addEndpointResult.isSuccess()) {
                        familyInfo5.put("version", addEndpointResult.getVersion());
                        endPointInfo.put("endPointId", addEndpointResult.getEndpointId());
                        instance.familyVersion = familyInfo5.optString("version");
                        HashMap<String, Object> jsonMap3 = new HashMap<>();
                        jsonMap3.put("familyInfo", familyInfo5);
                        jsonMap3.put("endPointInfo", endPointInfo);
                        responseJson = ResponseUtil.buildResponse(addEndpointResult.getStatus(), jsonMap3);
                    } else {
                        responseJson = ResponseUtil.buildResponse(addEndpointResult.getStatus());
                    }
                }
            } else {
                responseJson = ResponseUtil.buildResponse(-3002);
            }
        } else if (action.equals("AddEndpoint")) {
            // Delegated to the instance because a successful add updates its stored version.
            responseJson = instance.addEndpoint(jsonParams);
        } else if (action.equals("ManageRoom")) {
            JSONObject familyInfo6 = jsonParams.optJSONObject("familyInfo");
            JSONObject infoRoomInfo = jsonParams.optJSONObject("roomInfo");
            // The room action string is read from the top level with a null default, and an empty
            // or absent one is rejected.
            String actionV = jsonParams.optString("action", null);
            if (familyInfo6 != null && infoRoomInfo != null && !TextUtils.isEmpty(actionV)) {
                String familyId = familyInfo6.optString("familyId");
                String familyVersion = familyInfo6.optString("version");
                if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(familyVersion)) {
                    responseJson = ResponseUtil.buildResponse(-3002);
                    return responseJson;
                }
                RoomInfo manageRoomInfo = new RoomInfo();
                // Room type, name and id are read from the top level of the request, next to
                // action, not from roomInfo, which only has to be present. A missing type becomes
                // 0, and a missing name or id stays null.
                manageRoomInfo.setType(jsonParams.optInt("type"));
                manageRoomInfo.setName(jsonParams.optString("name", null));
                manageRoomInfo.setRoomId(jsonParams.optString("roomId", null));
                manageRoomInfo.setAction(actionV);
                List<RoomInfo> manageRoomInfoList = new ArrayList<>();
                // The list holds a single entry, so each call manages exactly one room.
                manageRoomInfoList.add(manageRoomInfo);
                BLManageRoomResult manageRoomResult = FamilyManager.manageRoom(familyId, familyVersion, manageRoomInfoList);
                if (manageRoomResult != null) {
                    if (manageRoomResult.isSuccess()) {
                        // On success only familyInfo is echoed, with the version from the result.
                        // No room data is returned.
                        familyInfo6.put("version", manageRoomResult.getVersion());
                        instance.familyVersion = familyInfo6.optString("version");
                        HashMap<String, Object> jsonMap2 = new HashMap<>();
                        jsonMap2.put("familyInfo", familyInfo6);
                        responseJson = ResponseUtil.buildResponse(manageRoomResult.getStatus(), jsonMap2);
                    } else {
                        responseJson = ResponseUtil.buildResponse(manageRoomResult.getStatus());
                    }
                }
            } else {
                responseJson = ResponseUtil.buildResponse(-3002);
            }
        } else if (action.equals("FamilyCommonHttpRequest")) {
            // This response comes straight from the manager and is not wrapped by ResponseUtil.
            responseJson = sendCommonHttpRequest(jsonParams);
        } else {
            responseJson = ResponseUtil.buildResponse(-3007);
        }

        return responseJson;
    }

    /**
     * Queries the base info of every family and returns id, name and icon for each; version and
     * location are left out. Returns null when the manager returns null.
     */
    private static String getFamilyList() throws JSONException {
        BLFamilyBaseInfoListResult familyListResult = new BLFamilyBaseInfoListResult();
        familyListResult = FamilyManager.queryFamilyBaseInfoList();
        BLFamilyBaseInfoListResult baseInfoListResult = familyListResult;
        if (baseInfoListResult != null) {
            if (baseInfoListResult.isSuccess()) {
                JSONArray familyList = new JSONArray();
                List<FamilyBaseInfo> baseInfoList = baseInfoListResult.getFamilyBaseInfoList();
                // A null or empty family list still yields a success response with an empty
                // familyList array.
                if (baseInfoList != null && !baseInfoList.isEmpty()) {
                    for (FamilyBaseInfo baseInfo : baseInfoList) {
                        JSONObject jFamily = new JSONObject();
                        jFamily.put("familyId", baseInfo.getFamilyInfo().getFamilyId());
                        jFamily.put("name", baseInfo.getFamilyInfo().getName());
                        jFamily.put("icon", baseInfo.getFamilyInfo().getIcon());
                        familyList.put(jFamily);
                    }
                }
                HashMap<String, Object> jsonMap = new HashMap<>();
                jsonMap.put("familyList", familyList);
                return ResponseUtil.buildResponse(baseInfoListResult.getStatus(), jsonMap);
            }
            return ResponseUtil.buildResponse(baseInfoListResult.getStatus());
        }
        return null;
    }

    /**
     * Opens the family named by familyId and describes it with its rooms and device endpoints. The
     * id is stored and pushed to FamilyManager and DeviceController before the query runs, so it
     * stays current even if the query then fails. A missing id gives status -3002 without touching
     * that state.
     */
    private String getFamilyDetailInfo(JSONObject jsonParams) throws JSONException {
        String familyId = jsonParams.optString("familyId");
        if (familyId != null && !familyId.equals("")) {
            this.familyId = familyId;
            FamilyManager.setCurrentFamilyId(this.familyId);
            DeviceController.setDeviceKey(this.familyId);
            // An empty id array is passed, and only the first entry of the result is described.
            BLAllFamilyInfoResult familyInfoResult = FamilyManager.queryAllFamilyInfo(new String[]{});
            if (familyInfoResult != null) {
                if (familyInfoResult.isSuccess()) {
                    HashMap<String, Object> jsonMap = new HashMap<>();
                    List<FamilyAllInfo> familyInfoList = familyInfoResult.getAllFamilyInfoList();
                    if (familyInfoList != null && !familyInfoList.isEmpty()) {
                        FamilyAllInfo familyAll = familyInfoList.get(0);
                        JSONObject familyInfo = new JSONObject();
                        familyInfo.put("familyId", familyAll.getFamilyInfo().getFamilyId());
                        familyInfo.put("name", familyAll.getFamilyInfo().getName());
                        familyInfo.put("icon", familyAll.getFamilyInfo().getIcon());
                        familyInfo.put("version", familyAll.getFamilyInfo().getVersion());
                        familyInfo.put("country", familyAll.getFamilyInfo().getCountry());
                        familyInfo.put("province", familyAll.getFamilyInfo().getProvince());
                        familyInfo.put("city", familyAll.getFamilyInfo().getCity());
                        jsonMap.put("familyInfo", familyInfo);
                        // The stored version now follows the family just opened.
                        familyVersion = familyInfo.optString("version");
                        List<RoomInfo> roomList = familyAll.getRoomList();
                        // roomList is left out of the response when the family has no rooms,
                        // rather than sent empty. endPointList below is handled the same way.
                        if (roomList != null && !roomList.isEmpty()) {
                            JSONArray jRoomList = new JSONArray();
                            for (RoomInfo room : roomList) {
                                JSONObject jRoom = new JSONObject();
                                jRoom.put("roomId", room.getRoomId());
                                jRoom.put("name", room.getName());
                                jRoom.put("type", room.getType());
                                jRoomList.put(jRoom);
                            }
                            jsonMap.put("roomList", jRoomList);
                        }
                        List<EndpointInfo> endPointList = familyAll.getEndpointList();
                        // Plain devices and sub-devices come in separate lists. The list searched
                        // depends on whether the endpoint's device item has a subDid.
                        List<FamilyDeviceInfo> lockDeviceList = familyAll.getDeviceList();
                        List<FamilyDeviceInfo> lockDeviceList2 = familyAll.getSubDeviceList();
                        if (endPointList != null && !endPointList.isEmpty()) {
                            JSONArray jEndPointList = new JSONArray();
                            for (EndpointInfo endPoint : endPointList) {
                                JSONObject jEndPoint = new JSONObject();
                                int endPointType = endPoint.getType();
                                // An endpoint is left out of endPointList without notice if its
                                // type is not a sub-device type, if it has no device item, or if
                                // its device is not found in the chosen list.
                                if (DeviceTypeUtils.isSubdeviceType(endPointType)) {
                                    List<EndpointInfo.DeviceItem> endPointDeviceList = endPoint.getDeviceList();
                                    if (endPointDeviceList != null && !endPointDeviceList.isEmpty()) {
                                        // Only the first device item of an endpoint is described.
                                        EndpointInfo.DeviceItem endPointDevice = endPointDeviceList.get(0);
                                        String getwayOrDeviceId = endPointDevice.getDid();
                                        String deviceId = endPointDevice.getSubDid();
                                        String deviceCtx = endPointDevice.getContext();
                                        FamilyDeviceInfo lockDevice = findDevice(getwayOrDeviceId, deviceId, TextUtils.isEmpty(deviceId) ? lockDeviceList : lockDeviceList2);
                                        if (lockDevice != null) {
                                            // The cookie bundles the device's lock, type,
                                            // password, pair id, key and extend values as JSON and
                                            // is encrypted with ResponseUtil.encrypt. addEndpoint
                                            // decrypts it and reads the same keys back, so any key
                                            // added or renamed here must change there too.
                                            JSONObject cookieJson = new JSONObject();
                                            cookieJson.put("lock", lockDevice.isLock());
                                            cookieJson.put("type", lockDevice.getType());
                                            cookieJson.put("password", lockDevice.getPassword());
                                            cookieJson.put("", lockDevice.getPairId());
                                            cookieJson.put("key", lockDevice.getKey());
                                            cookieJson.put("extend", lockDevice.getExtend());
                                            JSONObject deviceInfo = new JSONObject();
                                            // Reverses the mapping used when saving. A sub-device
                                            // is reported with its subDid as did and the gateway's
                                            // did as gatewayId. A direct device reports its own
                                            // did and no gatewayId, because org.json removes a key
                                            // that is put with a null value.
                                            deviceInfo.put("did", TextUtils.isEmpty(deviceId) ? getwayOrDeviceId : deviceId);
                                            deviceInfo.put("gatewayId", TextUtils.isEmpty(deviceId) ? null : getwayOrDeviceId);
                                            deviceInfo.put("pid", lockDevice.getPid());
                                            deviceInfo.put("mac", lockDevice.getMac());
                                            deviceInfo.put("name", lockDevice.getName());
                                            deviceInfo.put("cookie", ResponseUtil.encrypt(cookieJson.toString()));
                                            jEndPoint.put("endPointId", endPoint.getEndpointId());
                                            jEndPoint.put("roomId", endPoint.getRoomId());
                                            jEndPoint.put("icon", endPoint.getIcon());
                                            jEndPoint.put("name", endPoint.getName());
                                            jEndPoint.put("order", endPoint.getOrder());
                                            jEndPoint.put("type", endPointType);
                                            // Type 10 takes its context from the endpoint's extend
                                            // field, matching how add and update store it.
                                            if (endPointType == 10) {
                                                jEndPoint.put("context", endPoint.getExtend());
                                            } else {
                                                jEndPoint.put("context", deviceCtx);
                                            }
                                            jEndPoint.put("deviceInfo", deviceInfo);
                                            jEndPointList.put(jEndPoint);
                                        }
                                    }
                                }
                            }
                            jsonMap.put("endPointList", jEndPointList);
                        }
                    }
                    // If the family list came back empty, the success response carries an empty
                    // map with no familyInfo.
                    return ResponseUtil.buildResponse(familyInfoResult.getStatus(), jsonMap);
                }
                return ResponseUtil.buildResponse(familyInfoResult.getStatus());
            }
            // Null reaches the caller when the manager returns no result.
            return null;
        }
        return ResponseUtil.buildResponse(-3002);
    }

    // Without a sub device id only the gateway/device id has to match, otherwise both ids
    private static FamilyDeviceInfo findDevice(String getwayId, String deviceId, List<FamilyDeviceInfo> mList) {
        // Returns the first match in list order, or null for a null or empty list.
        if (mList != null && !mList.isEmpty()) {
            for (FamilyDeviceInfo tmp : mList) {
                String getwayIdTmp = tmp.getDid();
                String deviceIdTmp = tmp.getSubDid();
                // With an empty deviceId, the first entry with the same did matches, whatever its
                // subDid. Otherwise both did and subDid must be equal.
                if ((TextUtils.isEmpty(deviceId) && getwayIdTmp.equals(getwayId))
                        || (!TextUtils.isEmpty(deviceId) && getwayIdTmp.equals(getwayId) && deviceIdTmp.equals(deviceId))) {
                    return tmp;
                }
            }
        }
        return null;
    }

    /**
     * Creates an endpoint, together with its device record, from the request's familyInfo,
     * endPointInfo and roomInfo objects. Device credentials come from the encrypted cookie when
     * one is present. A device without a gateway is paired again to get a fresh key and pair id.
     * On success the caller's objects are returned with the new version and endpoint id, and the
     * stored family version is updated.
     */
    private String addEndpoint(JSONObject jsonParams) throws JSONException {
        JSONObject familyInfo = jsonParams.optJSONObject("familyInfo");
        JSONObject endPointInfo = jsonParams.optJSONObject("endPointInfo");
        JSONObject roomInfo = jsonParams.optJSONObject("roomInfo");
        if (familyInfo != null && endPointInfo != null && roomInfo != null) {
            String familyId = familyInfo.optString("familyId");
            String familyVersion = familyInfo.optString("version");
            if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(familyVersion)) {
                return ResponseUtil.buildResponse(-3002);
            }
            FamilyInfo familyInfoInfo = new FamilyInfo();
            familyInfoInfo.setFamilyId(familyId);
            familyInfoInfo.setVersion(familyVersion);
            // The room id is not checked, so a missing one is passed on as an empty string.
            String roomId = roomInfo.optString("roomId");
            int endPointType = endPointInfo.optInt("type");
            String endPointName = endPointInfo.optString("name");
            String endPointIcon = endPointInfo.optString("icon");
            String contextValue = endPointInfo.optString("context");
            JSONObject deviceInfo = endPointInfo.optJSONObject("deviceInfo");
            if (deviceInfo == null) {
                return ResponseUtil.buildResponse(-3002);
            }
            String deviceId = deviceInfo.optString("did");
            String devicePid = deviceInfo.optString("pid");
            String deviceGetwayId = deviceInfo.optString("gatewayId");
            String deviceMac = deviceInfo.optString("mac");
            String deviceName = deviceInfo.optString("name");
            String cookieString = deviceInfo.optString("cookie");
            // These defaults apply when no cookie is supplied. A filled device record is then
            // saved with zero password, type and pair id, no lock, and a null key and extend.
            long devicePassword = 0;
            int deviceType = 0;
            boolean deviceLock = false;
            String deviceKey = null;
            String deviceExnd = null;
            int deviceRid = 0;
            if (!TextUtils.isEmpty(cookieString)) {
                String decryptCookie = ResponseUtil.decrypt(cookieString);
                // A decrypted cookie that is not a JSON object makes this constructor throw
                // JSONException, which propagates to the caller with no response built.
                JSONObject cookieJson = new JSONObject(decryptCookie);
                deviceRid = cookieJson.optInt("");
                deviceKey = cookieJson.optString("key");
                devicePassword = cookieJson.optLong("password");
                deviceLock = cookieJson.optBoolean("lock");
                deviceType = cookieJson.optInt("type");
                deviceExnd = cookieJson.optString("extend");
                // Devices without a gateway are paired directly, with up to five attempts
                if (TextUtils.isEmpty(deviceGetwayId)) {
                    boolean isSuccess = false;
                    // Pairing is tried only when a cookie is present. Each failed attempt is
                    // logged and retried immediately, and the first success replaces the cookie's
                    // key and pair id. Five failures end the call with status -3118 before
                    // anything is saved.
                    for (int i = 0; i < 5; i++) {
                        BLPairResult pairResult = DeviceController.pairDeviceById(deviceId);
                        if (pairResult.isSuccess()) {
                            deviceKey = pairResult.getKey();
                            deviceRid = pairResult.getPairId();
                            isSuccess = true;
                            break;
                        }
                        LogUtil.error("Pair failed device : " + deviceId);
                    }
                    if (!isSuccess) {
                        return ResponseUtil.buildResponse(-3118);
                    }
                }
            }
            // No endpoint id is set here; the id in the response is taken from the result.
            EndpointInfo endPoint = new EndpointInfo();
            endPoint.setFamilyId(familyId);
            endPoint.setRoomId(roomId);
            endPoint.setIcon(endPointIcon);
            endPoint.setName(endPointName);
            endPoint.setOrder(0);
            endPoint.setType(endPointType);
            endPoint.setDeviceFlag(DeviceTypeUtils.isSubdeviceType(endPointType) ? 1 : 0);
            if (endPointType == 10) {
                endPoint.setExtend(contextValue);
            }
            List<EndpointInfo.DeviceItem> endPointDeviceList = new ArrayList<>();
            EndpointInfo.DeviceItem endPointDevice = new EndpointInfo.DeviceItem();
            // Uses the same did and subDid mapping as UpdateEndpoint.
            endPointDevice.setDid(TextUtils.isEmpty(deviceGetwayId) ? deviceId : deviceGetwayId);
            endPointDevice.setSubDid(TextUtils.isEmpty(deviceGetwayId) ? null : deviceId);
            if (endPointType != 10) {
                endPointDevice.setContext(contextValue);
            }
            endPointDeviceList.add(endPointDevice);
            endPoint.setDeviceList(endPointDeviceList);
            // Device info is only filled for device endpoints whose type is not one of the listed types
            boolean hasDeviceInfo = endPoint.getDeviceFlag() == 1 && !(endPointType == 10 || endPointType == 11
                    || endPointType == 12 || endPointType == 14 || endPointType == 15
                    || endPointType == 16 || endPointType == 17 || endPointType == 18
                    || endPointType == 19 || endPointType == 20 || endPointType == 21
                    || endPointType == 22 || endPointType == 23 || endPointType == 24
                    || endPointType == 25);

            // A device record object is always created and passed on, and when hasDeviceInfo is
            // false it keeps no fields set. For example, if DeviceTypeUtils reports both 13 and 11
            // as sub-device types, a type 13 endpoint gets a filled record and a type 11 endpoint
            // a blank one, because 11 is in the excluded list.
            FamilyDeviceInfo lockDevice = new FamilyDeviceInfo();
            if (hasDeviceInfo) {
                lockDevice.setFamilyId(familyId);
                lockDevice.setRoomId(roomId);
                lockDevice.setDid(TextUtils.isEmpty(deviceGetwayId) ? deviceId : deviceGetwayId);
                lockDevice.setSubDid(TextUtils.isEmpty(deviceGetwayId) ? null : deviceId);
                lockDevice.setMac(deviceMac);
                lockDevice.setPassword((int) devicePassword);
                lockDevice.setPid(devicePid);
                lockDevice.setName(deviceName);
                lockDevice.setType(deviceType);
                lockDevice.setLock(deviceLock);
                lockDevice.setKey(deviceKey);
                lockDevice.setPairId(deviceRid);
                lockDevice.setExtend(deviceExnd);
            }

            // The record goes in the device argument when there is no gateway and in the
            // sub-device argument when there is one; the other argument is null.
            BLModuleControlResult addEndpointResult = FamilyManager.addEndpoint(endPoint, familyInfoInfo, TextUtils.isEmpty(deviceGetwayId) ? lockDevice : null, TextUtils.isEmpty(deviceGetwayId) ? null : lockDevice);
            if (addEndpointResult != null) {
                if (addEndpointResult.isSuccess()) {
                    familyInfo.put("version", addEndpointResult.getVersion());
                    endPointInfo.put("endPointId", addEndpointResult.getEndpointId());
                    this.familyVersion = familyInfo.optString("version");
                    HashMap<String, Object> jsonMap = new HashMap<>();
                    jsonMap.put("familyInfo", familyInfo);
                    jsonMap.put("endPointInfo", endPointInfo);
                    return ResponseUtil.buildResponse(addEndpointResult.getStatus(), jsonMap);
                }
                return ResponseUtil.buildResponse(addEndpointResult.getStatus());
            }
            return null;
        }
        return ResponseUtil.buildResponse(-3002);
    }

    /**
     * Forwards a free-form request to the family service. Every header value is turned into a
     * string, the body is sent as its JSON text, and urlPath must be non-empty. The manager's
     * reply is returned unchanged, and a missing part gives status -3002.
     */
    private static String sendCommonHttpRequest(JSONObject jsonParams) throws JSONException {
        JSONObject head = jsonParams.optJSONObject("head");
        JSONObject body = jsonParams.optJSONObject("body");
        String urlPath = jsonParams.optString("urlPath", null);
        if ((head != null) && (body != null) && (!TextUtils.isEmpty(urlPath))) {
            Map<String, String> headMap = new HashMap<>();
            Iterator<?> headKeys = head.keys();
            while (headKeys.hasNext()) {
                String key = headKeys.next().toString();
                // Non-string header values become their string form, so a numeric 5 is sent as "5"
                // and a nested object as its JSON text.
                String value = head.get(key).toString();
                headMap.put(key, value);
            }

            String responseJson = FamilyManager.commonHttpRequest(urlPath, headMap, body.toString());

            return responseJson;
        } else {
            return ResponseUtil.buildResponse(-3002);
        }
    }
}
