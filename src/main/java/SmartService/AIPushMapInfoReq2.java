/*
 * Mapping request that carries a captcha string in place of account fields. It holds the captcha
 * at tag 0, endpoint id type, id and extra id at 1 to 3, a nested AIDeviceInfo at 4, platform type
 * at 5 and guid at 6. The two ints are always written and the rest only when non-null, and
 * readFrom treats every tag as optional.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AIPushMapInfoReq2 extends JceStruct
{
    static int cache_eIdType;
    /**
     * Read prototype that tells the decoder which struct sits at tag 4.
     */
    static AIDeviceInfo cache_devInfo = new AIDeviceInfo();
    static int cache_ePlatformType;

    public AIPushMapInfoReq2()
    {
        this.strCaptcha = "";
        this.eIdType = 0;
        this.strId = "";
        this.strIdExtra = "";
        this.devInfo = null;
        // The platform type starts at 1, as in AIPushMapInfoReq, and keeps that value when
        // decoding finds no tag 5.
        this.ePlatformType = 1;
        this.strGuid = "";
    }

    public AIPushMapInfoReq2(String strCaptcha, int eIdType, String strId, String strIdExtra, AIDeviceInfo devInfo, int ePlatformType, String strGuid)
    {
        this.strCaptcha = strCaptcha;
        this.eIdType = eIdType;
        this.strId = strId;
        this.strIdExtra = strIdExtra;
        this.devInfo = devInfo;
        this.ePlatformType = ePlatformType;
        this.strGuid = strGuid;
    }

    /**
     * The tags are shifted compared with AIPushMapInfoReq: eIdType is tag 1 here but tag 5 there.
     */
    public void writeTo(JceOutputStream _os)
    {
        if (strCaptcha != null) {
            _os.write(this.strCaptcha, 0);
        }
        _os.write(this.eIdType, 1);
        if (strId != null) {
            _os.write(this.strId, 2);
        }
        if (strIdExtra != null) {
            _os.write(this.strIdExtra, 3);
        }
        if (devInfo != null) {
            _os.write(this.devInfo, 4);
        }
        _os.write(this.ePlatformType, 5);
        if (strGuid != null) {
            _os.write(this.strGuid, 6);
        }
    }

    public void readFrom(JceInputStream _is)
    {
        this.strCaptcha = _is.readString(0, false);
        this.eIdType = _is.read(this.eIdType, 1, false);
        this.strId = _is.readString(2, false);
        this.strIdExtra = _is.readString(3, false);
        this.devInfo = ((AIDeviceInfo) _is.read(cache_devInfo, 4, false));
        this.ePlatformType = _is.read(this.ePlatformType, 5, false);
        this.strGuid = _is.readString(6, false);
    }

    public String strCaptcha;
    public int eIdType;
    public String strId;
    public String strIdExtra;
    public AIDeviceInfo devInfo;
    public int ePlatformType;
    public String strGuid;
}
