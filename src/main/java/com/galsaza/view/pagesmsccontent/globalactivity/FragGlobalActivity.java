/*
 * Hosts one of the two audio-play fragments in a single frame, picked by an integer intent extra:
 * 0 for the timer and 1 for the play-mode picker. onCreate registers the activity with
 * ActivityStack, whose finishActivity the fragments call to close it. Key events reach the default
 * handling only while one of those two fragments is showing.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.pure.discovr.R;
import com.galsaza.app.ActivityStack;

public class FragGlobalActivity extends FragmentActivity {
    /**
     * Key of the intent extra that holds the fragment index.
     */
    public static String EXTRA_FRAGMENT_INDEX = "FragGlobalActivity";
    private int fragmentIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_link_add);
        // Registering here lets the fragments close this activity through
        // ActivityStack.getInstance().finishActivity.
        ActivityStack.getInstance().addActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which matches no case in createFragment.
            fragmentIndex = intent.getIntExtra(EXTRA_FRAGMENT_INDEX, -1);
            showFragment(fragmentIndex, false);
        }

    }

    /**
     * Show a fragment
     */
    public void showFragment(int fIndex, boolean addToBackStack) {
        Fragment fragment = createFragment(fIndex);
        replaceFragment(fragment, addToBackStack);

    }

    public void replaceFragment(final Fragment fragment, final boolean addToBackStack) {
        // Runs the transaction on the UI thread, so it can be called from any thread.
        FragGlobalActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = FragGlobalActivity.this.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.vlink_add_frame, fragment);

                if (addToBackStack) {
                    ft.addToBackStack(null);
                }
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state.
                ft.commitAllowingStateLoss();
            }
        });


    }

    /**
     * Maps 0 to the timer and 1 to the play-mode picker; any other index leaves the result null.
     */
    private Fragment createFragment(int fIndex) {
        FragGlobalBackBase mFragment = null;
        switch (fIndex) {
            case 0: // timer
                mFragment = new FragAudioPlayTimer();
                break;
            case 1: // play mode
                mFragment = new FragAudioPlayPlayModeHome();
                break;

            default:
                break;
        }

        return mFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // For any other fragment, or none, this returns false without calling super, so the
        // default key handling is skipped.
        Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
        if (curFragment instanceof FragAudioPlayPlayModeHome) {
            return super.onKeyDown(keyCode, event);
        }
        if (curFragment instanceof FragAudioPlayTimer) {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
