// Stand-in for the Tencent TVS login SDK (not served): told how a sign-in step ended, by event id.
package com.tencent.ai.tvs;

public interface AuthorizeListener {
    void onSuccess(int eventId);

    void onError(int eventId);

    void onCancel(int eventId);
}
