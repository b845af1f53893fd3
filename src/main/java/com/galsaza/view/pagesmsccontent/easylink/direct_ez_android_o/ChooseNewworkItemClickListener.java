/*
 * List item click listener bound to one FragDirectChooseNewwork. Every item click is passed
 * unchanged, as parent, view, position and id, to FragDirectChooseNewwork.access$4200 together
 * with that owner. Build it through of, since the constructor is private.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.view.View;
import android.widget.AdapterView;

final class ChooseNewworkItemClickListener implements AdapterView.OnItemClickListener {
    private final FragDirectChooseNewwork owner;

    private ChooseNewworkItemClickListener(FragDirectChooseNewwork owner) {
        this.owner = owner;
    }

    public static AdapterView.OnItemClickListener of(FragDirectChooseNewwork owner) {
        return new ChooseNewworkItemClickListener(owner);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragDirectChooseNewwork.access$4200(owner, parent, view, position, id);
    }
}
