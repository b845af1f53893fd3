/*
 * Forwards each click to FragDirectPureTips.access$3900, together with the captured tips instance
 * and the clicked view.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.view.View;

/**
 * A click listener on tips fragment.
 */

final class PureTipsClickListener implements View.OnClickListener {
    private final FragDirectPureTips tips;

    private PureTipsClickListener(FragDirectPureTips tips) {
        this.tips = tips;
    }

    public static View.OnClickListener create(FragDirectPureTips tips) {
        return new PureTipsClickListener(tips);
    }

    @Override
    public void onClick(View v) {
        // The view is passed along unchanged, so the target knows which view was tapped.
        FragDirectPureTips.access$3900(tips, v);
    }
}
