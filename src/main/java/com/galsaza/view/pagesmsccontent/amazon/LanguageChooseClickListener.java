package com.galsaza.view.pagesmsccontent.amazon;

import android.view.View;

/**
 * Click adapter that routes a view click to one of the language page's private handlers through
 * its accessor.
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
        FragAmazonLanguageChoose.access$3800(owner, view);
    }
}
