/*
 * Wraps a single AITicketInfo as the ticket delivery request, written at tag 0 and required when
 * decoded; the layout is the same as AIGenCaptchaReq's.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 票据信息下发请求
 **/

public final class AITicketInfoDeliverReq extends JceStruct
{
    static AITicketInfo cache_ticketInfo = new AITicketInfo();

    public AITicketInfoDeliverReq()
    {
        // writeTo passes the ticket with no null check, so set it before encoding.
        this.ticketInfo = null;
    }

    public AITicketInfoDeliverReq(AITicketInfo ticketInfo)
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
