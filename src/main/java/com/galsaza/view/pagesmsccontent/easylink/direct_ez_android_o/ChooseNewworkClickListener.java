/*
 * Click listener that keeps one FragDirectChooseNewwork and hands each click, with the clicked
 * view, to FragDirectChooseNewwork.access$4000. Because the constructor is private, instances come
 * from the static of factory.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.view.View;

final class ChooseNewworkClickListener implements View.OnClickListener {
    private final FragDirectChooseNewwork owner;

    private ChooseNewworkClickListener(FragDirectChooseNewwork owner) {
        this.owner = owner;
    }

    public static View.OnClickListener of(FragDirectChooseNewwork owner) {
        return new ChooseNewworkClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        FragDirectChooseNewwork.access$4000(owner, v);
    }
}
