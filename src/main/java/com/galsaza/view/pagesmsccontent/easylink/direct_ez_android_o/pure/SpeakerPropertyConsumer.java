/*
 * Raw RxJava Consumer that pairs a DeviceProperty captured at creation with each DeviceProperty it
 * receives, and passes both, in that order, to FragSpeakerInfo$1.access$3300 with the captured
 * owner.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import com.galsaza.model.DeviceProperty;

import io.reactivex.functions.Consumer;

/**
 * A consumer that passes the received DeviceProperty on together with the captured one.
 */
final class SpeakerPropertyConsumer implements Consumer {
    private final FragSpeakerInfo$1 owner;
    private final DeviceProperty property;

    private SpeakerPropertyConsumer(FragSpeakerInfo$1 owner, DeviceProperty property) {
        this.owner = owner;
        this.property = property;
    }

    public static Consumer create(FragSpeakerInfo$1 owner, DeviceProperty property) {
        return new SpeakerPropertyConsumer(owner, property);
    }

    @Override
    public void accept(Object obj) {
        // The cast throws ClassCastException if the stream emits anything other than a
        // DeviceProperty; a null emission passes the cast and is forwarded as null.
        FragSpeakerInfo$1.access$3300(owner, property, (DeviceProperty) obj);
    }
}
