/*
 * Lets a LinkedText clickable span call back into a FragAmazonAlexaLoginSuccess_FarField. create
 * wraps the fragment, and each onClick2 passes it to the static access$3400 on that class.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.utils.LinkedText;

final class LoginSuccessFarFieldCallback implements LinkedText.ClickCallback {

    private final FragAmazonAlexaLoginSuccess_FarField farFieldFragment;

    private LoginSuccessFarFieldCallback(final FragAmazonAlexaLoginSuccess_FarField farFieldFragment) {
        this.farFieldFragment = farFieldFragment;
    }

    public static LinkedText.ClickCallback create(final FragAmazonAlexaLoginSuccess_FarField farFieldFragment) {
        return new LoginSuccessFarFieldCallback(farFieldFragment);
    }

    @Override
    public void onClick2() {
         FragAmazonAlexaLoginSuccess_FarField.access$3400(farFieldFragment);
    }
}
