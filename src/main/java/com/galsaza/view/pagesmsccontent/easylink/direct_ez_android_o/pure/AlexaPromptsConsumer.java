/*
 * An RxJava Consumer that casts each emitted item to Boolean and hands it to
 * FragAlexaAudioPrompts$1.access$3300 along with the captured owner.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import io.reactivex.functions.Consumer;

final class AlexaPromptsConsumer implements Consumer {
    private final FragAlexaAudioPrompts$1 owner;

    private AlexaPromptsConsumer(FragAlexaAudioPrompts$1 owner) {
        this.owner = owner;
    }

    public static Consumer create(FragAlexaAudioPrompts$1 owner) {
        return new AlexaPromptsConsumer(owner);
    }

    @Override
    public void accept(Object o) {
        FragAlexaAudioPrompts$1.access$3300(owner, (Boolean) o);
    }
}
