// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): the signatures kept for one account.
package oicq.wlogin_sdk.request;

import java.io.Serializable;

public class WloginAllSigInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    long time;
    byte[][] sigData = new byte[0][];
    long createTime;

    /** Keeps the signature parts received at time, for the SDK set up at createTime. */
    public void put_siginfo(long time, byte[][] sigData, long createTime) {
        this.time = time;
        this.sigData = sigData == null ? new byte[0][] : sigData;
        this.createTime = createTime;
    }

    /** A deep copy. */
    public WloginAllSigInfo get_clone() {
        WloginAllSigInfo copy = new WloginAllSigInfo();
        copy.time = time;
        copy.createTime = createTime;
        copy.sigData = new byte[sigData.length][];
        for (int i = 0; i < sigData.length; i++) {
            copy.sigData[i] = sigData[i] == null ? null : sigData[i].clone();
        }
        return copy;
    }
}
