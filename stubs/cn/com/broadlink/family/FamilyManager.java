// Stand-in for the BroadLink device/cloud SDK (not served): FamilyManager, the home (family) service of the cloud. The cloud is not reachable, so every call answers status ERROR_NOT_AVAILABLE.
package cn.com.broadlink.family;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.family.params.EndpointInfo;
import cn.com.broadlink.family.params.FamilyDeviceInfo;
import cn.com.broadlink.family.params.FamilyInfo;
import cn.com.broadlink.family.params.RoomInfo;
import cn.com.broadlink.family.result.BLAllFamilyInfoResult;
import cn.com.broadlink.family.result.BLFamilyBaseInfoListResult;
import cn.com.broadlink.family.result.BLFamilyInfoResult;
import cn.com.broadlink.family.result.BLManageRoomResult;
import cn.com.broadlink.family.result.BLModuleControlResult;
import java.util.List;
import java.util.Map;

public class FamilyManager implements cn.com.broadlink.base.AccountListener {
    /** The error status of a call that cannot be made here. */
    public static final int ERROR_NOT_AVAILABLE = -1;
    static final String NOT_AVAILABLE = "the BroadLink SDK is not available";
    static final String NOT_AVAILABLE_JSON = "{\"status\":-1,\"msg\":\"" + NOT_AVAILABLE + "\"}";


    private static final FamilyManager INSTANCE = new FamilyManager();


    public static cn.com.broadlink.family.result.BLModuleControlResult addEndpoint(EndpointInfo endpoint, FamilyInfo family, FamilyDeviceInfo device, FamilyDeviceInfo subdevice) {
        return null;
    }

    public static String commonHttpRequest(String path, Map<String,String> headers, String body) {
        return NOT_AVAILABLE_JSON;
    }

    public static BLFamilyInfoResult createFamily(String name, String country, String province, String city) {
        return notAvailable(new BLFamilyInfoResult());
    }

    public static BLModuleControlResult deleteEndpoint(String endpointId, String familyId, String version) {
        return notAvailable(new BLModuleControlResult());
    }

    public static BLBaseResult deleteFamily(String familyId, String version) {
        return notAvailable(new BLBaseResult());
    }

    public static FamilyManager getInstance() {
        return INSTANCE;
    }

    public static void init(String licenseId, String userId) {
    }

    public static BLManageRoomResult manageRoom(String familyId, String version, List<RoomInfo> rooms) {
        return notAvailable(new BLManageRoomResult());
    }

    public static BLFamilyInfoResult modifyFamilyInfo(FamilyInfo family) {
        return notAvailable(new BLFamilyInfoResult());
    }

    public static BLAllFamilyInfoResult queryAllFamilyInfo(String[] familyIds) {
        return notAvailable(new BLAllFamilyInfoResult());
    }

    public static BLFamilyBaseInfoListResult queryFamilyBaseInfoList() {
        return notAvailable(new BLFamilyBaseInfoListResult());
    }

    public static void setCurrentFamilyId(String familyId) {
    }

    public static BLModuleControlResult updateEndpoint(EndpointInfo endpoint, String familyId, String version) {
        return notAvailable(new BLModuleControlResult());
    }

    public static BLModuleControlResult updateEndpointLocation(String endpointId, String roomId, String familyId, String version) {
        return notAvailable(new BLModuleControlResult());
    }

    private static <R extends cn.com.broadlink.base.BLBaseResult> R notAvailable(R result) {
        result.setStatus(ERROR_NOT_AVAILABLE);
        result.setMsg(NOT_AVAILABLE);
        return result;
    }
}
