/*
 * View click listener bound to one FragAmazonAlexaLoginSuccessPure. create wraps the fragment, and
 * onClick hands both the fragment and the clicked view to the static access$3300, so that method
 * decides what each view does.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.view.View;

final class LoginSuccessPureClickListener implements View.OnClickListener {

    private final FragAmazonAlexaLoginSuccessPure pureFragment;

    private LoginSuccessPureClickListener(final FragAmazonAlexaLoginSuccessPure pureFragment) {
        this.pureFragment = pureFragment;
    }

    public static View.OnClickListener create(final FragAmazonAlexaLoginSuccessPure pureFragment) {
        return new LoginSuccessPureClickListener(pureFragment);
    }

    @Override
    public void onClick(View v) {
        FragAmazonAlexaLoginSuccessPure.access$3300(pureFragment, v);
    }
}
