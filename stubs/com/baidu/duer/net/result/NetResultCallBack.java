// Stand-in for the Baidu DuerOS net library (not served): hears the outcome of a request.
package com.baidu.duer.net.result;

public abstract class NetResultCallBack<T> {

    public abstract void doSuccess(int requestCode, boolean isCachedData, T result);

    public abstract void doError(int requestCode, int errorCode, String des);
}
