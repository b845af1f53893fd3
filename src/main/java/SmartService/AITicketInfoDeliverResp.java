/*
 * Answers a ticket delivery with a return code and an error message at tags 0 and 1, both always
 * written and both required on read.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 票据信息下发响应
 **/

public final class AITicketInfoDeliverResp extends JceStruct
{
    public AITicketInfoDeliverResp()
    {
        this.retCode = 0;
        // writeTo writes errMsg unconditionally, so keep it non-null when encoding.
        this.errMsg = "";
    }

    public AITicketInfoDeliverResp(int retCode, String errMsg)
    {
        this.retCode = retCode;
        this.errMsg = errMsg;
    }

    public void writeTo(JceOutputStream _os)
    {
// 填充ret返回信息
        _os.write(this.retCode, 0);
// 填充err返回信息
        _os.write(this.errMsg, 1);
    }

    public void readFrom(JceInputStream _is)
    {
// 读取ret返回信息
        this.retCode = _is.read(this.retCode, 0, true);
// 读取err返回信息
        this.errMsg = _is.readString(1, true);
    }

    //错误码
    public int retCode;

    //错误信息
    public String errMsg;

}
