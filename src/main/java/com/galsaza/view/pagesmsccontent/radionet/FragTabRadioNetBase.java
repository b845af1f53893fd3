/*
 * Base for the radio fragments. It provides a shared handler and resources, a static
 * fragment-replace helper, a hook that runs when the left-in enter animation ends, and helpers for
 * the empty view and the loading indicator. Its lifecycle pairs Glide work with visibility:
 * onResume resumes all image tasks and onPause cancels them. onPause also drops every pending
 * handler runnable and hides the loading indicator, so an indicator shown before a pause does not
 * outlive it.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

public class FragTabRadioNetBase extends FragTabBackBase {
    /**
     * The runtime subclass's simple name, not this class's name.
     */
    protected final String simpleName = getClass().getSimpleName();
    protected Handler handler = new Handler();
    protected Resources resources;

    @Override
    public void initPageView(View view) {
        super.initPageView(view);
    }

    /**
     * Returns silently when the activity or its support fragment manager is null, so callers get
     * no sign that nothing was replaced.
     */
    public static void replaceFragment(FragmentActivity activity, int id, Fragment fragment, boolean addToBackStack) {
        if (activity == null) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null) {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        // Every replace made through this helper uses the left-in and left-out animations, which
        // onCreateAnimation watches for.
        transaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);

        if (transaction != null) {
            transaction.replace(id, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }

            // Committing while allowing state loss means a call made after the activity saved its
            // state does not throw, but that transaction may not be restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        // A nextAnim of 0 means no custom animation was set, so the framework default is used.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            // Only an entering fragment using the left-in animation gets the end listener, so
            // onEnterAnimationEnd fires only for navigation made with that animation.
            if (enter &&
                    animation != null &&
                    nextAnim == R.anim.frag_left_in) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onEnterAnimationEnd();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                });
            }
            return animation;
        }
    }

    /**
     * Subclasses override this to start work after their enter animation has finished.
     */
    protected void onEnterAnimationEnd() {
        // do nothing
    }

    /**
     * Toggles the empty layout even when no text is given. The text is replaced only for a
     * non-blank string, otherwise the existing text stays.
     */
    protected void showEmptyState(View root, boolean show, String emptyString) {
        RelativeLayout layEmpty = (RelativeLayout) root.findViewById(R.id.emtpy_layout);
        if (layEmpty != null) {
            layEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
            TextView emptyText = (TextView) root.findViewById(R.id.emtpy_textview);
            if (emptyText != null && StringUtils.isBlank(emptyString) == false) {
                emptyText.setText(emptyString);
            }
        }
    }

    /**
     * When shown, a hide is scheduled after autoHideAfterMs. For example, 3000 hides the indicator
     * after three seconds unless onPause removes that runnable first, and onPause hides the
     * indicator itself anyway.
     */
    protected void showLoading(String message, boolean show, long autoHideAfterMs) {
        if (show) {
            WAApplication.instance.showLoading(getActivity(), true, message);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, autoHideAfterMs);
        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resources are fetched from the application once and kept across lifecycle calls.
        if (resources == null) {
            resources = WAApplication.instance.getResources();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    boolean resumed = false;

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
        // Restarts the image loads that onPause cancelled.
        GlideMgtUtil.resumeAllTasks(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every pending runnable, including delayed auto-hides, so a loading indicator
        // shown before a pause is hidden here directly.
        handler.removeCallbacksAndMessages(null);
        WAApplication.instance.showLoading(getActivity(), false, null);
        GlideMgtUtil.cancelAllTasks(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the inherited song-options dialog if it is still on screen when the fragment
        // is destroyed.
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Requires the host to be MusicContentPagersActivity, because the cast fails otherwise. The
     * menu is shown even when show is false, and false does nothing else. When true, the indicator
     * hides itself after 4000 ms.
     */
    protected void showTransitionLoading(boolean show) {
        ((MusicContentPagersActivity) getActivity()).showCtMenu(true);
        if (show) {
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 4000);
        }
    }
}
