/*
 * Click listener bound to a FragDirectInputPassword that hands each click, with the clicked view,
 * to FragDirectInputPassword.access$3300. Construct it through of.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.view.View;

final class InputPasswordClickListener implements View.OnClickListener {
    private final FragDirectInputPassword owner;

    private InputPasswordClickListener(FragDirectInputPassword owner) {
        this.owner = owner;
    }

    public static View.OnClickListener of(FragDirectInputPassword owner) {
        return new InputPasswordClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        FragDirectInputPassword.access$3300(owner, v);
    }
}
