/*
 * Carries a return code, an error message and a captcha string under tags 0 to 2. The code and
 * message are always written and are required on read. The captcha is written only when non-null
 * and is read as optional.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 生成验证码响应
 **/

public final class AIGenCaptchaResp extends JceStruct
{
    public AIGenCaptchaResp()
    {
        this.retCode = 0;
        this.errMsg = "";
        this.strCaptcha = "";
    }

    public AIGenCaptchaResp(int retCode, String errMsg, String strCaptcha)
    {
        this.retCode = retCode;
        this.errMsg = errMsg;
        this.strCaptcha = strCaptcha;
    }

    /**
     * A null captcha leaves tag 2 out, which readFrom accepts because that tag is optional.
     */
    public void writeTo(JceOutputStream _os)
    {
// 填充ret返回信息
        _os.write(this.retCode, 0);
// 填充err返回信息
        _os.write(this.errMsg, 1);
// 填充strCaptcha
        if (strCaptcha != null) {
            _os.write(this.strCaptcha, 2);
        }
    }

    public void readFrom(JceInputStream _is)
    {
// 读取ret返回信息
        this.retCode = _is.read(this.retCode, 0, true);
// 读取err返回信息
        this.errMsg = _is.readString(1, true);
// 读strCaptcha
        this.strCaptcha = _is.readString(2, false);
    }

    public int retCode;

    public String errMsg;

    // 验证码
    public String strCaptcha;

}
