// Stand-in for the Baidu DuerOS libcore library (not served): a parsed service reply: its status and data.
package com.baidu.duer.libcore.api;

public class EntryResponse<T> {
    private T data;
    private Status status;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
