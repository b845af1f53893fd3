/*
 * Adapts list item clicks for a FragAmazonLanguageChoose: create binds the owner, and each
 * onItemClick forwards that owner plus all four click arguments unchanged to
 * FragAmazonLanguageChoose.access$3700.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.view.View;
import android.widget.AdapterView;

final class LanguageChooseItemListener implements AdapterView.OnItemClickListener {
    private final FragAmazonLanguageChoose owner;

    private LanguageChooseItemListener(FragAmazonLanguageChoose owner) {
        this.owner = owner;
    }

    public static AdapterView.OnItemClickListener create(FragAmazonLanguageChoose owner) {
        return new LanguageChooseItemListener(owner);
    }

    @Override
    public void onItemClick(AdapterView view, View view1, int i, long l) {
        FragAmazonLanguageChoose.access$3700(owner, view, view1, i, l);
    }
}
