/*
 * Delivers a channel search result: Channels, or an exception and a code.
 */
package com.zentalia.tuneIn.callback;

import com.zentalia.tuneIn.model.Channels;

public interface ChannelsCallback {
    void onSuccess(Channels channels);
    void onError(Exception e,int code);
}
