/*
 * Turns view clicks into calls on a FragAmazonLanguageChoose: create binds the owner, and every
 * onClick passes that owner and the clicked view to FragAmazonLanguageChoose.access$3900.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.view.View;

final class LanguageChooseSecondClickListener implements View.OnClickListener {
    private final FragAmazonLanguageChoose owner;

    private LanguageChooseSecondClickListener(FragAmazonLanguageChoose owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(FragAmazonLanguageChoose owner) {
        return new LanguageChooseSecondClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        FragAmazonLanguageChoose.access$3900(owner, view);
    }
}
