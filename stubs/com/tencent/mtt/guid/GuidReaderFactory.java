// Stand-in for the Tencent QQ-browser GUID SDK (not served): a GuidReader over com.tencent.mtt.storage.GuidManager.
package com.tencent.mtt.guid;

import android.content.Context;

import com.tencent.mtt.storage.GuidManager;

public final class GuidReaderFactory {

    private GuidReaderFactory() {
    }

    public static GuidReader create(Context context) {
        return new GuidReader() {
            @Override
            public String getStrGuid() {
                return GuidManager.getInstance().getGuidHex();
            }

            @Override
            public boolean isGuidValid() {
                return GuidManager.getInstance().isVerified();
            }
        };
    }
}
