package com.galsaza.view.pagesmsccontent.amazon;

import android.view.View;

/**
 * Click adapter that routes a view click to the language page's onContinueClicked.
 */
final class LanguageChooseClickListener implements View.OnClickListener {
    private final FragAmazonLanguageChoose owner;

    private LanguageChooseClickListener(FragAmazonLanguageChoose owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(FragAmazonLanguageChoose owner) {
        return new LanguageChooseClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onContinueClicked();
    }
}
