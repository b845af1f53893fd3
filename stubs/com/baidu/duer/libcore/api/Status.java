// Stand-in for the Baidu DuerOS libcore library (not served): the status code and message of a service reply.
package com.baidu.duer.libcore.api;

public class Status {
    private final int code;
    private final String msg;

    public Status(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
