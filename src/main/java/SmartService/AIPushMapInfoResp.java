/*
 * Result of a push mapping request, with a return code at tag 0 and an error message at tag 1.
 * Unlike AITicketInfoDeliverResp, both tags are optional on read, and a null message is simply not
 * written.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 推送映射关系响应
 **/

public final class AIPushMapInfoResp extends JceStruct
{
    public AIPushMapInfoResp()
    {
        this.retCode = 0;
        this.errMsg = "";
    }

    public AIPushMapInfoResp(int retCode, String errMsg)
    {
        this.retCode = retCode;
        this.errMsg = errMsg;
    }

    public void writeTo(JceOutputStream _os)
    {
// 填充 retCode
        _os.write(this.retCode, 0);
// 填充 errMsg
        if (errMsg != null) {
            _os.write(this.errMsg, 1);
        }
    }

    public void readFrom(JceInputStream _is)
    {
// 读取 retCode
        this.retCode = _is.read(this.retCode, 0, false);
// 读取 errMsg
        this.errMsg = _is.readString(1, false);
    }

    //错误码
    public int retCode;

    //错误信息
    public String errMsg;
}
