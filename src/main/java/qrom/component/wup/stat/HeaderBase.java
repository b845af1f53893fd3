/*
 * Builds the semicolon-separated statistics header shared by request and response records:
 * buildHeader writes a version tag, a fresh random UUID, an encryption-type code, optional scene
 * and function names and a two-part network description, then passes that prefix to the subclass's
 * appendFields for its own fields. Callers fill the public fields before calling buildHeader, and
 * each call yields a new UUID.
 */
package qrom.component.wup.stat;

import java.util.UUID;

import qrom.component.wup.base.net.ConnectInfo;
import qrom.component.wup.base.net.NetType;
import qrom.component.wup.base.utils.StringUtil;
import qrom.component.wup.request.WupRequest;

public abstract class HeaderBase {
    byte[] body;
    public String funcName;
    public ConnectInfo primaryConnect;
    private WupRequest.RequestType requestType;
    public ConnectInfo secondaryConnect;
    public String scene;

    protected abstract String appendFields(String prefix);

    protected HeaderBase(byte[] body, WupRequest.RequestType reqType) {
        this.body = body;
        this.requestType = reqType;
    }

    public final String buildHeader() {
        String primaryDesc;
        String base = "VER=180226.16.03;SEN=" + UUID.randomUUID().toString() + ";";
        // NORMAL_REQUEST gives ET=0, ASYM_ENCRPT_REQUEST gives ET=1, and any other type, null
        // included, gives ET=9.
        String typed = requestType == WupRequest.RequestType.NORMAL_REQUEST ? base + "ET=0;"
                : requestType == WupRequest.RequestType.ASYM_ENCRPT_REQUEST ? base + "ET=1;" : base + "ET=9;";
        String named = (typed + (scene == null ? "" : "ST=" + scene + ";")) + (funcName == null ? "" : "FN=" + funcName + ";");
        // Same rules as buildNetDesc: null gives --, disconnected gives na, Wi-Fi gives wifi,
        // otherwise the connection's extra info, or -- when that is empty.
        if (primaryConnect == null) {
            primaryDesc = "--";
        } else if (!primaryConnect.isConnected()) {
            primaryDesc = "na";
        } else if (primaryConnect.getNetType() == NetType.NET_WIFI) {
            primaryDesc = "wifi";
        } else if (!StringUtil.isEmpty(primaryConnect.getExtraInfo())) {
            primaryDesc = primaryConnect.getExtraInfo();
        } else {
            primaryDesc = "--";
        }
        String secondaryDesc = buildNetDesc(secondaryConnect);
        // E.g. a Wi-Fi primary and no secondary give NWT=wifi_--;.
        return appendFields(named + ("NWT=" + primaryDesc + "_" + secondaryDesc + ";"));
    }

    private static String buildNetDesc(ConnectInfo cnntInfo) {
        String desc;
        if (cnntInfo == null) {
            return "--";
        }
        if (!cnntInfo.isConnected()) {
            return "na";
        }
        if (cnntInfo.getNetType() == NetType.NET_WIFI) {
            return "wifi";
        }
        if (!StringUtil.isEmpty(cnntInfo.getExtraInfo())) {
            desc = cnntInfo.getExtraInfo();
        } else {
            desc = "--";
        }
        return desc;
    }
}
