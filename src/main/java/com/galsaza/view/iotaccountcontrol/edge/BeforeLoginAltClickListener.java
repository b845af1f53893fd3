/*
 * Forwards clicks to the before-login fragment. Each instance holds one FragIOTBeforeLoginEDGE and
 * passes it, with the clicked view, to that class's static access$3400 method.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.view.View;

final class BeforeLoginAltClickListener implements View.OnClickListener {

    private final FragIOTBeforeLoginEDGE target;

    private BeforeLoginAltClickListener(FragIOTBeforeLoginEDGE target) {
        this.target = target;
    }

    public static View.OnClickListener create(FragIOTBeforeLoginEDGE target) {
        return new BeforeLoginAltClickListener(target);
    }

    @Override
    public void onClick(View view) {
        FragIOTBeforeLoginEDGE.access$3400(target, view);
    }
}
