/*
 * Wraps a single AITicketInfo as the captcha-generation request; it is encoded as tag 0 and is
 * required when decoded.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 生成验证码请求
 **/

public final class AIGenCaptchaReq extends JceStruct
{
    /**
     * Read prototype that tells the decoder which struct type sits at tag 0.
     */
    static AITicketInfo cache_ticketInfo = new AITicketInfo();

    public AIGenCaptchaReq()
    {
        // writeTo passes ticketInfo with no null check, so set it before encoding.
        this.ticketInfo = null;
    }

    public AIGenCaptchaReq(AITicketInfo ticketInfo)
    {
        this.ticketInfo = ticketInfo;
    }

    public void writeTo(JceOutputStream _os)
    {
// 填充ticketInfo
        _os.write(this.ticketInfo, 0);
    }

    public void readFrom(JceInputStream _is)
    {
// 读取ticketInfo
        this.ticketInfo = ((AITicketInfo) _is.read(cache_ticketInfo, 0, true));
    }

    public AITicketInfo ticketInfo;
}
