// Stand-in for the Tencent QQ Connect SDK (not served): receives the outcome of a sign-in or query.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
