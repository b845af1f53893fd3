/*
 * Response listing device endpoints: a return code and an error message at tags 0 and 1, both
 * required on read, plus an optional list of AIPushDeviceInfo at tag 2. The static block builds a
 * one-element sample list, which readFrom hands to the decoder so it knows the list's element
 * type.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 设备信息响应
 **/

public final class AIPushDeviceInfoResp extends JceStruct
{
    static ArrayList<AIPushDeviceInfo> cache_devInfoList;

    public AIPushDeviceInfoResp()
    {
        this.retCode = 0;
        this.errMsg = "";
        // A null list is not written, so the receiver sees tag 2 as absent and readFrom accepts
        // that.
        this.devInfoList = null;
    }

    public AIPushDeviceInfoResp(int retCode, String errMsg, ArrayList<AIPushDeviceInfo> devInfoList)
    {
        this.retCode = retCode;
        this.errMsg = errMsg;
        this.devInfoList = devInfoList;
    }

    public void writeTo(JceOutputStream _os)
    {
        // 填充 retCode
        _os.write(this.retCode, 0);
        // 填充 errMsg
        _os.write(this.errMsg, 1);
        // 填充 devInfoList
        if (devInfoList != null)
            _os.write(this.devInfoList, 2);
    }

    public void readFrom(JceInputStream _is)
    {
        // 读取 retCode ,true can not null
        this.retCode = _is.read(this.retCode, 0, true);
        // 读取 errMsg
        this.errMsg = _is.readString(1, true);
        // 读取devInfoList
        this.devInfoList = ((java.util.ArrayList<AIPushDeviceInfo>) _is.read(cache_devInfoList, 2, false));
    }

    //错误码
    public int retCode;

    //错误信息
    public String errMsg;

    // 设备信息列表
    public ArrayList<AIPushDeviceInfo> devInfoList;

    /**
     * The decoder takes the sample list's first element as the prototype for each decoded entry,
     * which is why the list holds one default AIPushDeviceInfo.
     */
    static
    {
        cache_devInfoList = new ArrayList<AIPushDeviceInfo>();
        AIPushDeviceInfo tmp_devInfoList_element = new AIPushDeviceInfo();
        cache_devInfoList.add(tmp_devInfoList_element);
    }
}
