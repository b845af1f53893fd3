/*
 * Captures an activity, a fragment and a back-stack flag at creation so that the fragment change
 * can run later as a Runnable. run passes all three unchanged to the static
 * AccountLoginActivity.commitFragment.
 */
package com.galsaza.view.iotaccountcontrol;

import android.support.v4.app.Fragment;

/**
 * Posts a fragment transaction to AccountLoginActivity through its commitFragment.
 */
final class FragmentShowRunnable implements Runnable {

    private final AccountLoginActivity activity;
    private final Fragment fragment;
    /**
     * Stored as given; its effect is decided inside commitFragment.
     */
    private final boolean addToBackStack;

    private FragmentShowRunnable(final AccountLoginActivity activity, final Fragment fragment, final boolean addToBackStack) {
        this.activity = activity;
        this.fragment = fragment;
        this.addToBackStack = addToBackStack;
    }

    public static Runnable create(final AccountLoginActivity activity, final Fragment fragment, final boolean addToBackStack) {
        return new FragmentShowRunnable(activity, fragment, addToBackStack);
    }

    @Override
    public void run() {
        AccountLoginActivity.commitFragment(this.activity, this.fragment, this.addToBackStack);
    }
}
