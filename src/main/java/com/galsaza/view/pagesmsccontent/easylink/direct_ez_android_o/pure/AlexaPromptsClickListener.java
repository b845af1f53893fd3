/*
 * Forwards each click on a view to FragAlexaAudioPrompts.access$3600, passing the owning fragment
 * and the clicked view, so the fragment does all the handling.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.view.View;

final class AlexaPromptsClickListener implements View.OnClickListener {
    private final FragAlexaAudioPrompts owner;

    private AlexaPromptsClickListener(FragAlexaAudioPrompts owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(FragAlexaAudioPrompts owner) {
        return new AlexaPromptsClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        FragAlexaAudioPrompts.access$3600(owner, view);
    }
}
