// Stand-in for the Tencent QQ-browser GUID SDK (not served): asks the QQ browser app for its GUID. The
// browser is not here, so no GUID is fetched: fetch() gives null.
package com.tencent.mtt.storage;

import android.content.Context;

final class GuidFetcher {
    private final Context context;

    GuidFetcher(Context context) {
        this.context = context;
    }

    void prepare() {
    }

    /** The browser's GUID, or null when it cannot be had. */
    GuidResult fetch() {
        return null;
    }
}
