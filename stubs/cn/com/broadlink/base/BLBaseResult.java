// Stand-in for the BroadLink device/cloud SDK (not served): BLBaseResult, what the SDK code calls on it.
package cn.com.broadlink.base;

public class BLBaseResult {
    protected int status;
    protected String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** Whether the status is 0 (success). */
    public boolean isSuccess() {
        return status == 0;
    }

    /** Same as isSuccess(). */
    public boolean succeed() {
        return status == 0;
    }
}
