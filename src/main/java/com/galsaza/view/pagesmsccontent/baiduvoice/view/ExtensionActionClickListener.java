/*
 * Forwards a view click to the static FragDuerosExtension.handleAction with the fragment captured
 * at creation and the clicked view. Instances can only be built through create.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.view.View;

final class ExtensionActionClickListener implements View.OnClickListener {
    private final FragDuerosExtension extension;

    private ExtensionActionClickListener(FragDuerosExtension extension) {
        this.extension = extension;
    }

    public static View.OnClickListener create(FragDuerosExtension extension) {
        return new ExtensionActionClickListener(extension);
    }

    @Override
    public void onClick(View v) {
    	FragDuerosExtension.handleAction(extension, v);
    }
}
