/*
 * Carries an account's type, id and app id as a JCE struct. writeTo encodes them under tags 0 to
 * 2, and readFrom decodes the same tags with every tag marked required.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * AI账号信息
 **/

public final class AIAcctInfo extends JceStruct
{
    static int cache_eAcctType;

    public AIAcctInfo()
    {
        // The default account type is 3, whereas AIPushAcctInfo starts the same field at 0.
        this.eAcctType = 3;
        this.strAcctId = "";
        this.strAcctAppId = "";
    }

    public AIAcctInfo(int eAcctType, String strAcctId, String strAcctAppId)
    {
        this.eAcctType = eAcctType;
        this.strAcctId = strAcctId;
        this.strAcctAppId = strAcctAppId;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.eAcctType, 0);
        _os.write(this.strAcctId, 1);
        _os.write(this.strAcctAppId, 2);
    }

    public void readFrom(JceInputStream _is)
    {
        this.eAcctType = _is.read(this.eAcctType, 0, true);
        this.strAcctId = _is.readString(1, true);
        this.strAcctAppId = _is.readString(2, true);
    }

    // 账号类型
    public int eAcctType;

    // 账号
    public String strAcctId;

    // 应用AppId
    public String strAcctAppId;

}
