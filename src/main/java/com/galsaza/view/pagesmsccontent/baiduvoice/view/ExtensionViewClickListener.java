/*
 * Forwards a view click to the static FragDuerosExtension.handleClick with the fragment captured
 * at creation and the clicked view. Instances can only be built through create.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.view.View;

final class ExtensionViewClickListener implements View.OnClickListener {
    private final FragDuerosExtension extension;

    private ExtensionViewClickListener(FragDuerosExtension extension) {
        this.extension = extension;
    }

    public static View.OnClickListener create(FragDuerosExtension extension) {
        return new ExtensionViewClickListener(extension);
    }

    @Override
    public void onClick(View v) {
        FragDuerosExtension.handleClick(extension, v);
    }
}
