package com.galsaza.view.pagesmsccontent;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pure.discovr.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Navigation between the pages of a content container: adds or replaces a fragment in the
 * container the caller names (optionally on the back stack), pops the back stack, and hides the
 * page a new one was put on top of. A hidden page is shown again once the back stack drops
 * below the depth it had when it was hidden, whoever pops the stack. A page can also be marked
 * while a popup or dialog covers it; the mark is cleared when the popup closes.
 */
public class FragmentNavigator {

    /** Pages hidden under a newer page, each with the back stack depth it was hidden at. */
    private static final List<HiddenPage> hiddenPages = new ArrayList<HiddenPage>();
    /** Managers that already have the listener which shows hidden pages again. */
    private static final List<WeakReference<FragmentManager>> watchedManagers = new ArrayList<WeakReference<FragmentManager>>();
    /** The page marked while a popup or dialog is shown over it. */
    private static WeakReference<Fragment> markedFragment;

    /**
     * Holds the fragment weakly, so a page that is destroyed is dropped from the list on the next
     * back-stack change.
     */
    private static class HiddenPage {
        final WeakReference<Fragment> fragment;
        final FragmentManager manager;
        /**
         * Back stack count once the covering page is in. The page is shown when the count drops
         * below it: hidden at 3, shown when a pop leaves 2.
         */
        final int depth;

        HiddenPage(Fragment fragment, FragmentManager manager, int depth) {
            this.fragment = new WeakReference<Fragment>(fragment);
            this.manager = manager;
            this.depth = depth;
        }
    }

    private static FragmentManager managerOf(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        return activity.getSupportFragmentManager();
    }

    private static void commit(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack, boolean replace) {
        FragmentManager manager = managerOf(activity);
        // A null activity or fragment makes every navigation call do nothing.
        if (manager == null || fragment == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // Only enter and exit animations are set, so popping these entries plays none.
        transaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);
        if (replace) {
            transaction.replace(containerId, fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        if (addToBackStack) {
            // The entry has no name, so it can be popped only by count or by id.
            transaction.addToBackStack(null);
        }
        // Also commits after the activity's state is saved; such a commit can be lost if the
        // activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /** Adds the fragment on top of the container's pages. */
    public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        commit(activity, containerId, fragment, addToBackStack, false);
    }

    public static void add(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        addFragment(activity, containerId, fragment, addToBackStack);
    }

    public static void pushFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        addFragment(activity, containerId, fragment, addToBackStack);
    }

    public static void showFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        addFragment(activity, containerId, fragment, addToBackStack);
    }

    /** Replaces the container's pages with the fragment. */
    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        commit(activity, containerId, fragment, addToBackStack, true);
    }

    public static void replace(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        replaceFragment(activity, containerId, fragment, addToBackStack);
    }

    /**
     * Replaces the container's pages, unlike showFragment, which adds on top.
     */
    public static void show(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        replaceFragment(activity, containerId, fragment, addToBackStack);
    }

    public static void navigate(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        replaceFragment(activity, containerId, fragment, addToBackStack);
    }

    public static void navigateTo(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        replaceFragment(activity, containerId, fragment, addToBackStack);
    }

    /**
     * Hides a page that a newer page was just put on top of. The page is shown again when the
     * newer page is popped from the back stack.
     */
    public static void hideFragment(FragmentActivity activity, Fragment fragment) {
        final FragmentManager manager = managerOf(activity);
        // A page that is not added has nothing to hide and is not recorded.
        if (manager == null || fragment == null || !fragment.isAdded()) {
            return;
        }
        // The newer page's transaction may still be pending, so pending ones run first to read
        // the depth that includes it.
        try {
            manager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // Called from inside a transaction: the depth read below is the one before it.
        }
        // Registers the back-stack listener at most once per manager.
        watch(manager);
        // A page hidden while the stack is empty gets depth 0 and is never shown by the listener.
        // Hiding the same page twice records two entries, and each is cleared on its own.
        hiddenPages.add(new HiddenPage(fragment, manager, manager.getBackStackEntryCount()));
        manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    public static void hide(FragmentActivity activity, Fragment fragment) {
        hideFragment(activity, fragment);
    }

    /**
     * Only hides the page; it adds no back stack entry.
     */
    public static void addToBackStack(FragmentActivity activity, Fragment fragment) {
        hideFragment(activity, fragment);
    }

    /**
     * Hides the given page rather than making it current.
     */
    public static void setCurrentFragment(FragmentActivity activity, Fragment fragment) {
        hideFragment(activity, fragment);
    }

    public static void attachFragment(FragmentActivity activity, Fragment fragment) {
        hideFragment(activity, fragment);
    }

    /** Removes a page that was replaced by a newer one. */
    public static void removeFragment(FragmentActivity activity, Fragment fragment) {
        FragmentManager manager = managerOf(activity);
        if (manager == null || fragment == null || !fragment.isAdded()) {
            return;
        }
        manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    private static void watch(final FragmentManager manager) {
        // Walks backwards so removing cleared references does not skip entries.
        for (int i = watchedManagers.size() - 1; i >= 0; i--) {
            FragmentManager known = watchedManagers.get(i).get();
            if (known == null) {
                watchedManagers.remove(i);
            } else if (known == manager) {
                return;
            }
        }
        watchedManagers.add(new WeakReference<FragmentManager>(manager));
        // The listener is never removed, so it is added only once per manager to keep listeners
        // from piling up.
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showUncoveredPages(manager);
            }
        });
    }

    /** Shows the hidden pages whose covering page has left the back stack. */
    private static void showUncoveredPages(FragmentManager manager) {
        // Example: a page hidden at depth 2 is shown when a pop takes the count to 1; a push to 3
        // leaves it hidden.
        int depth = manager.getBackStackEntryCount();
        FragmentTransaction transaction = null;
        // Backwards so that removing by index keeps the remaining indices valid.
        for (int i = hiddenPages.size() - 1; i >= 0; i--) {
            HiddenPage page = hiddenPages.get(i);
            Fragment fragment = page.fragment.get();
            if (fragment == null) {
                hiddenPages.remove(i);
                continue;
            }
            // Entries of other managers stay listed, because only this manager's depth can be
            // compared with them.
            if (page.manager != manager || depth >= page.depth) {
                continue;
            }
            // Removed even when the page is no longer hidden, so it is never shown again later by
            // mistake.
            hiddenPages.remove(i);
            if (fragment.isAdded() && fragment.isHidden()) {
                // All pages uncovered by one back-stack change are shown in a single transaction.
                if (transaction == null) {
                    transaction = manager.beginTransaction();
                }
                transaction.show(fragment);
            }
        }
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
        }
    }

    /** Goes back one page. */
    public static void goBack(FragmentActivity activity) {
        FragmentManager manager = managerOf(activity);
        if (manager == null) {
            return;
        }
        // The pop happens later on the main thread; the re-showing of hidden pages follows from
        // the listener. On an empty stack it does nothing.
        manager.popBackStack();
    }

    public static void popBack(FragmentActivity activity) {
        goBack(activity);
    }

    public static void popBackStack(FragmentActivity activity) {
        goBack(activity);
    }

    public static void navigateBack(FragmentActivity activity) {
        goBack(activity);
    }

    public static void popFragment(FragmentActivity activity) {
        goBack(activity);
    }

    public static void back(FragmentActivity activity) {
        goBack(activity);
    }

    public static void backToPrevious(FragmentActivity activity) {
        goBack(activity);
    }

    /**
     * Goes back one page only, like goBack, not to the first page.
     */
    public static void goHome(FragmentActivity activity) {
        goBack(activity);
    }

    public static void openHome(FragmentActivity activity) {
        goBack(activity);
    }

    public static void returnHome(FragmentActivity activity) {
        goBack(activity);
    }

    public static void returnToPage(FragmentActivity activity) {
        goBack(activity);
    }

    public static void returnToMusicContent(FragmentActivity activity) {
        goBack(activity);
    }

    public static void showPage(FragmentActivity activity) {
        goBack(activity);
    }

    public static void closeLinkFlow(FragmentActivity activity) {
        goBack(activity);
    }

    /**
     * Pops one page, as goBack does; it does not reload the current one.
     */
    public static void refresh(FragmentActivity activity) {
        goBack(activity);
    }

    /** Pops every page off the back stack. */
    public static void popAllBackStack(FragmentActivity activity) {
        FragmentManager manager = managerOf(activity);
        // Nothing to pop on an empty stack, and getBackStackEntryAt(0) would throw there.
        if (manager == null || manager.getBackStackEntryCount() == 0) {
            return;
        }
        // Popping from the first entry's id, inclusive, removes every entry; the listener then
        // shows hidden pages whose depth is above 0.
        manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void clearFragments(FragmentActivity activity) {
        popAllBackStack(activity);
    }

    public static void clearBackStack(FragmentActivity activity) {
        popAllBackStack(activity);
    }

    public static void resetTabs(FragmentActivity activity) {
        popAllBackStack(activity);
    }

    /** Forgets the hidden and marked pages. */
    public static void reset() {
        // The forgotten pages are not shown and stay hidden. Listeners already added stay
        // registered.
        hiddenPages.clear();
        markedFragment = null;
    }

    /** Marks the page that a popup or dialog is shown over. */
    public static void markFragment(FragmentActivity activity, Fragment fragment) {
        // Only one page is marked at a time; a new mark replaces the old one without showing it.
        markedFragment = fragment == null ? null : new WeakReference<Fragment>(fragment);
    }

    public static void setActiveFragment(FragmentActivity activity, Fragment fragment) {
        markFragment(activity, fragment);
    }

    public static void bindFragment(FragmentActivity activity, Fragment fragment) {
        markFragment(activity, fragment);
    }

    public static void onPopupShown(FragmentActivity activity, Fragment fragment) {
        markFragment(activity, fragment);
    }

    /** Clears the mark once the popup or dialog is gone, showing the page if it was hidden. */
    public static void clearMarkedFragment(FragmentActivity activity) {
        // The mark is cleared first, so it is gone even when nothing ends up shown.
        Fragment fragment = markedFragment == null ? null : markedFragment.get();
        markedFragment = null;
        FragmentManager manager = managerOf(activity);
        // Leaves hiddenPages as it is, so a page shown here may still be listed there.
        if (manager == null || fragment == null || !fragment.isAdded() || !fragment.isHidden()) {
            return;
        }
        manager.beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    public static void restoreFragment(FragmentActivity activity) {
        clearMarkedFragment(activity);
    }

    public static void restoreDefault(FragmentActivity activity) {
        clearMarkedFragment(activity);
    }

    public static void unbindFragment(FragmentActivity activity) {
        clearMarkedFragment(activity);
    }

    public static void onPopupDismissed(FragmentActivity activity) {
        clearMarkedFragment(activity);
    }

    public static void onDialogDismissed(FragmentActivity activity) {
        clearMarkedFragment(activity);
    }

    /**
     * Prepares a page's root view for being stacked on other pages: the root takes the touches,
     * so none reach the page below it.
     */
    public static void setupNavigation(View root) {
        if (root != null) {
            // A clickable root takes the touches its children do not handle, so they stop at this
            // page.
            root.setClickable(true);
        }
    }
}
