/*
 * Describes one device endpoint under tags 0 to 4: an id type, an id, an extra id, a nested
 * AIDeviceInfo and a platform type. The two ints are always written, while the strings and the
 * nested struct are written only when non-null. readFrom treats all five tags as optional.
 * AIPushDeviceInfoResp carries a list of these.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 设备端点信息
 **/

public final class AIPushDeviceInfo extends JceStruct
{
    static int cache_eIdType;
    /**
     * Read prototype that tells the decoder which struct sits at tag 3.
     */
    static AIDeviceInfo cache_devInfo = new AIDeviceInfo();
    static int cache_ePlatformType;

    public AIPushDeviceInfo()
    {
        this.eIdType = 0;
        this.strId = "";
        this.strIdExtra = "";
        // devInfo starts null, so encoding a default instance leaves out tag 3 and the peer
        // decodes it as absent.
        this.devInfo = null;
        this.ePlatformType = 0;
    }

    public AIPushDeviceInfo(int eIdType, String strId, String strIdExtra, AIDeviceInfo devInfo, int ePlatformType)
    {
        this.eIdType = eIdType;
        this.strId = strId;
        this.strIdExtra = strIdExtra;
        this.devInfo = devInfo;
        this.ePlatformType = ePlatformType;
    }

    public void writeTo(JceOutputStream _os)
    {
// 填充 eIdType 设备标识类型
        _os.write(this.eIdType, 0);
// 填充 strId 设备端点标识
        if (strId != null) {
            _os.write(this.strId, 1);
        }
// 填充 strIdExtra 扩展唯一标识
        if (strIdExtra != null) {
            _os.write(this.strIdExtra, 2);
        }
// 填充 devInfo 设备信息
        if (devInfo != null) {
            _os.write(this.devInfo, 3);
        }
// 填充 ePlatformType终端类型
        _os.write(this.ePlatformType, 4);
    }

    /**
     * The int reads fall back to the fields' current values when their tags are missing, so a
     * default instance keeps 0 for both types.
     */
    public void readFrom(JceInputStream _is)
    {
// 读取 eIdType
        this.eIdType = _is.read(this.eIdType, 0, false);
// 读取 strId
        this.strId = _is.readString(1, false);
// 读取 扩展ID
        this.strIdExtra = _is.readString(2, false);
// 读取 设备信息
        this.devInfo = ((AIDeviceInfo) _is.read(cache_devInfo, 3, false));
// 读取 ePlatformType
        this.ePlatformType = _is.read(this.ePlatformType, 4, false);
    }

    // 设备端点标识类型
    public int eIdType;

    // 设备端点标识
    public String strId;

    // 扩展唯一标识
    public String strIdExtra;

    // 设备信息
    public AIDeviceInfo devInfo;

    // 终端类型
    public int ePlatformType;
}
