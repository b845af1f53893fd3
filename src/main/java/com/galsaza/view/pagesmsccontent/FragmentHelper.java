package com.galsaza.view.pagesmsccontent;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/** Page switching for the set-up and sign-in flows: the new page replaces the current one. */
public class FragmentHelper {

    /**
     * Delegates to FragmentNavigator, so it shares that class's null checks and animations.
     */
    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentNavigator.replaceFragment(activity, containerId, fragment, addToBackStack);
    }

    /**
     * Same as replaceFragment: the page is replaced, not added on top.
     */
    public static void switchFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentNavigator.replaceFragment(activity, containerId, fragment, addToBackStack);
    }
}
