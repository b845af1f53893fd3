/*
 * Describes one device as a JCE struct with seventeen tagged fields, 0 through 16: identifiers,
 * registration and binding times, and descriptive strings. writeTo emits them in tag order and
 * skips any null string, so the peer sees that tag as absent; the two long timestamps are always
 * written. readFrom treats every tag as optional, so a partial payload still decodes and missing
 * strings come back null. AIPushDeviceInfo, AIPushMapInfoReq and AIPushMapInfoReq2 nest this
 * struct and keep a static instance of it as a read prototype.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * AI设备信息
 **/

public final class AIDeviceInfo extends JceStruct
{
    public AIDeviceInfo()
    {
        this.strQua = "";
        this.strIMEI = "";
        this.strLC = "";
        this.strMAC = "";
        this.strQIMEI = "";
        // Both timestamps default to 0L and, unlike the strings, have no null state, so writeTo
        // always emits tags 5 and 6.
        this.enrollTime = 0L;
        this.bindTime = 0L;
        this.strGuid = "";
        this.strDeviceName = "";
        this.strDeviceOEMUrl = "";
        this.strDeviceOEM = "";
        this.strDeviceType = "";
        this.strDeviceSerial = "";
        this.strDeviceId = "";
        this.strDeviceMark = "";
        this.strProductID = "";
        this.strDSN = "";
    }

    /**
     * Stores each argument as given; a null string is accepted here and simply left out by
     * writeTo.
     */
    public AIDeviceInfo(String strQua, String strIMEI, String strLC, String strMAC, String strQIMEI, long enrollTime, long bindTime, String strGuid, String strDeviceName, String strDeviceOEMUrl, String strDeviceOEM, String strDeviceType, String strDeviceSerial, String strDeviceId, String strDeviceMark, String strProductID, String strDSN)
    {
        this.strQua = strQua;
        this.strIMEI = strIMEI;
        this.strLC = strLC;
        this.strMAC = strMAC;
        this.strQIMEI = strQIMEI;
        this.enrollTime = enrollTime;
        this.bindTime = bindTime;
        this.strGuid = strGuid;
        this.strDeviceName = strDeviceName;
        this.strDeviceOEMUrl = strDeviceOEMUrl;
        this.strDeviceOEM = strDeviceOEM;
        this.strDeviceType = strDeviceType;
        this.strDeviceSerial = strDeviceSerial;
        this.strDeviceId = strDeviceId;
        this.strDeviceMark = strDeviceMark;
        this.strProductID = strProductID;
        this.strDSN = strDSN;
    }

    /**
     * The tag numbers here must match readFrom's; a tag changed on one side only puts values into
     * the wrong fields on the other end.
     */
    public void writeTo(JceOutputStream _os)
    {
// 填充 strQUA
        if (strQua != null) {
            _os.write(this.strQua, 0);
        }
// 填充 strIMEI
        if (strIMEI != null) {
            _os.write(this.strIMEI, 1);
        }
// 填充 strLC
        if (strLC != null) {
            _os.write(this.strLC, 2);
        }
// 填充 strMAC
        if (strMAC != null) {
            _os.write(this.strMAC, 3);
        }
//填充 strQIMEI
        if (strQIMEI != null) {
            _os.write(this.strQIMEI, 4);
        }
// 填充 enrollTime
        _os.write(this.enrollTime, 5);
// 填充 bindTime
        _os.write(this.bindTime, 6);
// 填充guid
        if (strGuid != null) {
            // Tags 7 to 16 follow the timestamps, each guarded by the same null check used for
            // tags 0 to 4.
            _os.write(this.strGuid, 7);
        }
// 填充strDeviceName
        if (strDeviceName != null) {
            _os.write(this.strDeviceName, 8);
        }
// 填充strDeviceOEMUrl
        if (strDeviceOEMUrl != null) {
            _os.write(this.strDeviceOEMUrl, 9);
        }
// 填充strDeviceOEM
        if (strDeviceOEM != null) {
            _os.write(this.strDeviceOEM, 10);
        }
// 填充strDeviceType
        if (strDeviceType != null) {
            _os.write(this.strDeviceType, 11);
        }
// 填充strDeviceSerial
        if (strDeviceSerial != null) {
            _os.write(this.strDeviceSerial, 12);
        }
// 填充strDeviceId
        if (strDeviceId != null) {
            _os.write(this.strDeviceId, 13);
        }
// 填充strDeviceMark
        if (strDeviceMark != null) {
            _os.write(this.strDeviceMark, 14);
        }
// 填充strProductID
        if (strProductID != null) {
            _os.write(this.strProductID, 15);
        }
// 填充DSN
        if (strDSN != null) {
            _os.write(this.strDSN, 16);
        }
    }

    /**
     * Every read is optional: an absent string tag yields null, and each long read passes in the
     * field's current value and returns it when its tag is missing, so a fresh instance keeps 0L.
     */
    public void readFrom(JceInputStream _is)
    {
        //读取strQUA
        this.strQua = _is.readString(0, false);
        //读取strIMEI
        this.strIMEI = _is.readString(1, false);
        //读取strLC
        this.strLC = _is.readString(2, false);
        //读取strMAC
        this.strMAC = _is.readString(3, false);
        //读strQIMEI
        this.strQIMEI = _is.readString(4, false);
        //读取enrollTime
        this.enrollTime = _is.read(this.enrollTime, 5, false);
        //读取bindTime
        this.bindTime = _is.read(this.bindTime, 6, false);
        //读取guid
        this.strGuid = _is.readString(7, false);
        //读取strDeviceName
        this.strDeviceName = _is.readString(8, false);
        //读取strDeviceOEMUrl
        this.strDeviceOEMUrl = _is.readString(9, false);
        //读取strDeviceOEM
        this.strDeviceOEM = _is.readString(10, false);
        //读取strDeviceType
        this.strDeviceType = _is.readString(11, false);
        //读取strDeviceSerial
        this.strDeviceSerial = _is.readString(12, false);
        //读取strDeviceId
        this.strDeviceId = _is.readString(13, false);
        //读取strDeviceMark
        this.strDeviceMark = _is.readString(14, false);
        //读取strProductID
        this.strProductID = _is.readString(15, false);
        //读取DSN
        this.strDSN = _is.readString(16, false);
    }

    // QUA
    public String strQua;
    // IMEI
    public String strIMEI;
    // LC
    public String strLC;
    // MAC
    public String strMAC;
    // strQIMEI
    public String strQIMEI;
    // 注册时间
    public long enrollTime;
    // 绑定时间
    public long bindTime;
    // 设备唯一性标识
    public String strGuid;
    // 设备信息
    public String strDeviceName;

    /**
     * The eight fields from here to strDSN have no notes of their own; they are set through the
     * constructor, readFrom or direct assignment, and are serialized under tags 9 through 16.
     */
    public String strDeviceOEMUrl;

    public String strDeviceOEM;

    public String strDeviceType;

    public String strDeviceSerial;

    public String strDeviceId;

    public String strDeviceMark;

    public String strProductID;

    /**
     * strDSN holds tag 16, the highest in use, so a new field would take tag 17 in both writeTo
     * and readFrom.
     */
    public String strDSN;
}
