/*
 * Delivers a browse request's result: a BrowseResult, or an exception and a code.
 */
package com.zentalia.tuneIn.callback;

import com.zentalia.tuneIn.model.BrowseResult;

public interface BrowseCallback {
    void onSuccess(BrowseResult result);
    void onError(Exception e,int code);
}
