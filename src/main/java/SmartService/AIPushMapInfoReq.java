/*
 * Request pairing an account with a device endpoint, laid out as follows: account type, id and app
 * id at tags 0 to 2; platform type at 3; device guid at 4; endpoint id type, id and extra id at 5
 * to 7; and a nested AIDeviceInfo at 8. The three ints are always written, while the strings and
 * the nested struct are written only when non-null. readFrom treats every tag as optional, so any
 * subset of fields decodes.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 推送映射关系请求
 **/

public final class AIPushMapInfoReq extends JceStruct
{
    static int cache_eAcctType;
    static int cache_ePlatformType;
    static int cache_eIdType;
    /**
     * Read prototype that tells the decoder which struct sits at tag 8.
     */
    static AIDeviceInfo cache_devInfo = new AIDeviceInfo();

    public AIPushMapInfoReq()
    {
        this.eAcctType = 0;
        this.strAcctId = "";
        this.strAcctAppId = "";
        // The platform type defaults to 1 while the other ints start at 0, and readFrom keeps this
        // 1 when tag 3 is absent.
        this.ePlatformType = 1;
        this.strGuid = "";
        this.eIdType = 0;
        this.strId = "";
        this.strIdExtra = "";
        this.devInfo = null;
    }

    public AIPushMapInfoReq(int eAcctType, String strAcctId, String strAcctAppId, int ePlatformType, String strGuid, int eIdType, String strId, String strIdExtra, AIDeviceInfo devInfo)
    {
        this.eAcctType = eAcctType;
        this.strAcctId = strAcctId;
        this.strAcctAppId = strAcctAppId;
        this.ePlatformType = ePlatformType;
        this.strGuid = strGuid;
        this.eIdType = eIdType;
        this.strId = strId;
        this.strIdExtra = strIdExtra;
        this.devInfo = devInfo;
    }

    /**
     * Account fields come first, then platform and guid, then endpoint fields. This tag layout
     * differs from AIPushMapInfoReq2, so the two types cannot stand in for each other on the wire.
     */
    public void writeTo(JceOutputStream _os)
    {
// 填充 账号类型
        _os.write(this.eAcctType, 0);
// 填充 账号
        if (strAcctId != null) {
            _os.write(this.strAcctId, 1);
        }
// 填充 应用AppId
        if (strAcctAppId != null) {
            _os.write(this.strAcctAppId, 2);
        }
//填充 终端类型
        _os.write(this.ePlatformType, 3);
//填充 设备唯一标识
        if (strGuid != null) {
            _os.write(this.strGuid, 4);
        }
// 填充 标识类型
        _os.write(this.eIdType, 5);
// 填充 设备端点标识
        if (strId != null) {
            _os.write(this.strId, 6);
        }
// 填充 扩展唯一标识
        if (strIdExtra != null) {
            _os.write(this.strIdExtra, 7);
        }
// 填充 设备信息
        if (devInfo != null) {
            _os.write(this.devInfo, 8);
        }
    }

    /**
     * Each int read passes the field's current value as its fallback, so decoding into a reused
     * object keeps the earlier values for any absent tags.
     */
    public void readFrom(JceInputStream _is)
    {
// 读取账号类型
        this.eAcctType = _is.read(this.eAcctType, 0, false);
// 读取 strAcctId
        this.strAcctId = _is.readString(1, false);
// 读取 strAcctAppId
        this.strAcctAppId = _is.readString(2, false);
// 读取 终端类型
        this.ePlatformType = _is.read(this.ePlatformType, 3, false);
// 读取guid
        this.strGuid = _is.readString(4, false);
// 读取 eIdType
        this.eIdType = _is.read(this.eIdType, 5, false);
// 读取 strId
        this.strId = _is.readString(6, false);
// 读取 扩展ID
        this.strIdExtra = _is.readString(7, false);
// 读取 设备信息
        this.devInfo = ((AIDeviceInfo) _is.read(cache_devInfo, 8, false));
    }

    // 账号类型
    public int eAcctType;

    // 账号
    public String strAcctId;

    // 应用AppId
    public String strAcctAppId;

    // 终端类型
    public int ePlatformType;

    // 设备唯一标识
    public String strGuid;

    // 设备端点标识类型
    public int eIdType;


    // 设备端点标识
    public String strId;

    // 扩展唯一标识
    public String strIdExtra;

    // 设备信息
    public AIDeviceInfo devInfo;
}
