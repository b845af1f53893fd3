/*
 * An RxJava Action that finishes the FragmentActivity captured at creation. It is used as a
 * completion callback, so the screen closes once a stream completes.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.support.v4.app.FragmentActivity;

import io.reactivex.functions.Action;

final class FinishActivityAction implements Action {
    private final FragmentActivity activity;

    private FinishActivityAction(FragmentActivity activity) {
        this.activity = activity;
    }

    public static final Action of(FragmentActivity activity) {
        return new FinishActivityAction(activity);
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
