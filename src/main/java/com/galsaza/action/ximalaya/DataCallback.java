package com.galsaza.action.ximalaya;

import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;

/**
 * Result of a catalogue request that answers a plain list (null for the token request).
 */
public interface DataCallback {

    /**
     * list is null for the token request, so check it before use.
     */
    void onSuccess(List<XmlyNewBaseItem> list);

    /**
     * Called instead of onSuccess when the request fails.
     */
    void onFailure(Throwable error);
}
