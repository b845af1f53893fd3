package com.zentalia.tuneIn.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Navigation of the TuneIn pages inside the container view whose id the pages carry as
 * pageIndex.
 */
public class FragmentUtils {

    /** Shows fragment over the current page of the container; the current page stays below it. */
    public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        if (activity == null) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Committing after the activity saved its state does not throw, but the change can be lost
        // if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /** Puts fragment in place of the container's current page. */
    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        if (activity == null) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /** Goes back one page, or closes the activity when no page is left to go back to. */
    public static void popOrFinish(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            activity.finish();
        }
    }
}
