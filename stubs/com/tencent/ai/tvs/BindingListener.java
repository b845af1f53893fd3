// Stand-in for the Tencent TVS login SDK (not served): told how a binding step ended, by event id.
package com.tencent.ai.tvs;

public interface BindingListener {
    void onSuccess(int eventId);

    void onError(int eventId);
}
