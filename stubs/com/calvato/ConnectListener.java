// Part of the replacement of the soft-AP setup library of the speaker maker (not served): told how
// a soft-AP connection or device search ended.
package com.calvato;

public interface ConnectListener {

    /**
     * code 1: the speaker was found (text: the soft AP's SSID) or the command was sent; code 2:
     * the phone is back on its router (text: ErrorSoftApCode.MSG_ROLLBACK_SUCCESS).
     */
    void onSuccess(int code, String text);

    void onFailure(String failureReason);
}
