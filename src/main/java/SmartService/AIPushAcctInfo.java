/*
 * Holds the same three account fields as AIAcctInfo under the same tags 0 to 2, but every field is
 * optional: writeTo skips null strings and readFrom tolerates any absent tag.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 账号信息
 **/

public final class AIPushAcctInfo extends JceStruct
{
    static int cache_eAcctType;

    public AIPushAcctInfo()
    {
        // readFrom passes the current account type as its fallback, so a new instance decoded
        // without tag 0 keeps this 0.
        this.eAcctType = 0;
        this.strAcctId = "";
        this.strAcctAppId = "";
    }

    public AIPushAcctInfo(int eAcctType, String strAcctId, String strAcctAppId)
    {
        this.eAcctType = eAcctType;
        this.strAcctId = strAcctId;
        this.strAcctAppId = strAcctAppId;
    }

    public void writeTo(JceOutputStream _os)
    {
// 填充 eAcctType 账号类型
        _os.write(this.eAcctType, 0);
// 填充 strAcctId 账号
        if (strAcctId != null) {
            _os.write(this.strAcctId, 1);
        }
// 填充 strAcctAppId
        if (strAcctAppId != null) {
            _os.write(this.strAcctAppId, 2);
        }
    }

    public void readFrom(JceInputStream _is)
    {
// 读取 eAcctType
        this.eAcctType = _is.read(this.eAcctType, 0, false);
// 读取 strAcctId
        this.strAcctId = _is.readString(1, false);
// 读取 strAcctAppId
        this.strAcctAppId = _is.readString(2, false);
    }

    // 账号类型
    public int eAcctType;

    // 账号
    public String strAcctId;

    // 应用AppId
    public String strAcctAppId;

}
