/*
 * Identifies a device endpoint by id type, id and extra id under tags 0 to 2, the same tags and
 * names AIPushDeviceInfo uses for its first three fields. The id type is always written and is
 * required on read. The two strings are written only when non-null and are read as optional.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 设备端点标识信息
 **/

public final class AIPushIdInfo extends JceStruct
{
    static int cache_eIdType;

    public AIPushIdInfo()
    {
        this.eIdType = 0;
        this.strId = "";
        this.strIdExtra = "";
    }

    public AIPushIdInfo(int eIdType, String strId, String strIdExtra)
    {
        this.eIdType = eIdType;
        this.strId = strId;
        this.strIdExtra = strIdExtra;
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
    }

    /**
     * Tag 0 is required, so a payload without it fails to decode instead of falling back to 0.
     */
    public void readFrom(JceInputStream _is)
    {
// 读取 eIdType
        this.eIdType = _is.read(this.eIdType, 0, true);
// 读取 strId
        this.strId = _is.readString(1, false);
// 读取 strIdExtra
        this.strIdExtra = _is.readString(2, false);
    }

    // 设备端点的标识类型
    public int eIdType;

    // 设备端点标识
    public String strId;

    // 扩展唯一标识
    public String strIdExtra;

}
