/*
 * Forwards each checked-change of a RadioGroup, with the group and the new checked id, to
 * FragAlexaAudioPrompts.access$3500. Instances come only from create, because the constructor is
 * private.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.widget.RadioGroup;

final class AlexaPromptsRadioListener implements RadioGroup.OnCheckedChangeListener {
    private final FragAlexaAudioPrompts owner;

    private AlexaPromptsRadioListener(FragAlexaAudioPrompts owner) {
        this.owner = owner;
    }

    public static RadioGroup.OnCheckedChangeListener create(FragAlexaAudioPrompts owner) {
        return new AlexaPromptsRadioListener(owner);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        FragAlexaAudioPrompts.access$3500(owner, radioGroup, i);
    }
}
