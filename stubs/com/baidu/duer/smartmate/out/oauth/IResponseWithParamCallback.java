// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears the outcome of a call that gives a result.
package com.baidu.duer.smartmate.out.oauth;

public interface IResponseWithParamCallback<T> {
    void onSuccess(T result);

    void onError(long errorCode, String errorMsg);
}
