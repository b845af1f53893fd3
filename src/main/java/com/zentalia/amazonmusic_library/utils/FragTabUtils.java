package com.zentalia.amazonmusic_library.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Navigation of the Prime Music pages inside the container whose id the pages carry as framid.
 */
public class FragTabUtils {

    /** Shows fragment over the container's current page, which stays below it. */
    public static void addFrag(FragmentActivity activity, int framid, Fragment fragment, boolean addToBackStack) {
        // With no activity nothing is shown and no error is raised.
        if (activity == null) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(framid, fragment);
        if (addToBackStack) {
            // The null name means back pops just this step, which uncovers the page below.
            transaction.addToBackStack(null);
        }
        // Committing after the activity saved its state does not throw here. The step may then be
        // lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /** Puts fragment in place of the container's current page. */
    public static void replaceFrag(FragmentActivity activity, int framid, Fragment fragment, boolean addToBackStack) {
        if (activity == null) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The current page is removed. Without addToBackStack, back cannot return to it.
        transaction.replace(framid, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }
}
