/*
 * A click listener that can only be made through create, which binds one FragIOTBeforeLoginEDGE.
 * onClick hands that fragment and the clicked view to the fragment's static access$3300 method.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.view.View;

final class BeforeLoginClickListener implements View.OnClickListener {

    private final FragIOTBeforeLoginEDGE target;

    private BeforeLoginClickListener(FragIOTBeforeLoginEDGE target) {
        this.target = target;
    }

    public static View.OnClickListener create(FragIOTBeforeLoginEDGE target) {
        return new BeforeLoginClickListener(target);
    }

    @Override
    public void onClick(View view) {
        FragIOTBeforeLoginEDGE.access$3300(target, view);
    }
}
