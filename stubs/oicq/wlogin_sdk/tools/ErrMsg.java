// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): the text of a failed step.
package oicq.wlogin_sdk.tools;

public class ErrMsg {
    private final String message;

    public ErrMsg(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
