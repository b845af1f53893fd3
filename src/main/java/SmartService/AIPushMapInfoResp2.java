/*
 * Response with a return code at tag 0, an error message at 1 and an AITicketInfo at 2. Only the
 * code is always written, while the message and ticket are left out when null. All three tags are
 * optional on read, so a missing ticket leaves ticketInfo null.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AIPushMapInfoResp2 extends JceStruct
{
    /**
     * Read prototype for the ticket struct at tag 2.
     */
    static AITicketInfo cache_ticketInfo = new AITicketInfo();

    public AIPushMapInfoResp2()
    {
        this.retCode = 0;
        this.errMsg = "";
        this.ticketInfo = null;
    }

    public AIPushMapInfoResp2(int retCode, String errMsg, AITicketInfo ticketInfo)
    {
        this.retCode = retCode;
        this.errMsg = errMsg;
        this.ticketInfo = ticketInfo;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.retCode, 0);
        if (errMsg != null) {
            _os.write(this.errMsg, 1);
        }
        if (ticketInfo != null) {
            _os.write(this.ticketInfo, 2);
        }
    }

    public void readFrom(JceInputStream _is)
    {
        this.retCode = _is.read(this.retCode, 0, false);
        this.errMsg = _is.readString(1, false);
        this.ticketInfo = ((AITicketInfo) _is.read(cache_ticketInfo, 2, false));
    }

    public int retCode;
    public String errMsg;
    public AITicketInfo ticketInfo;
}
