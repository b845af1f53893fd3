/*
 * Shows a feedback screen in R.id.vfeedbackframe. It uses SubmitFeedbackFragment when
 * AppConfig.submitFeedbackEnabled is true, and otherwise SendDebugLogFragment with
 * setFinishOnDone(true). While the screen is open, the shared static
 * MusicContentPagersActivity.firmwareUpgradeShown is set to true. It is cleared 5000 ms after
 * onDestroy.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.pure.discovr.R;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;
import com.galsaza.view.pagesdevcenter.local.SubmitFeedbackFragment;

import java.lang.ref.WeakReference;

import config.AppConfig;

public class FeedbackActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feed_back);
		// The static flag is set before any fragment is added, and stays true until the delayed
		// reset posted in onDestroy runs.
		MusicContentPagersActivity.firmwareUpgradeShown = true;
		showFeedbackFragment();
	    setupViews();
	    setupListeners();
	}
	

	
	public void showFeedbackFragment()
	{
		if(AppConfig.submitFeedbackEnabled)
		{
			SubmitFeedbackFragment fragment = new SubmitFeedbackFragment();
			// get() still returns the fragment here because the local variable holds a strong
			// reference to it.
			WeakReference<SubmitFeedbackFragment> slactfm = new WeakReference<SubmitFeedbackFragment>(fragment);
		SubmitFeedbackFragment fm = slactfm.get();
		FragmentNavigator.addFragment(this, R.id.vfeedbackframe, (Fragment)fm, false);
		System.gc();
			
		}
		else
		{
			SendDebugLogFragment fContainer = new SendDebugLogFragment();
			fContainer.setFinishOnDone(true);
			WeakReference<SendDebugLogFragment> slactfm = new WeakReference<SendDebugLogFragment>(fContainer);
			Fragment fm = (Fragment) slactfm.get();
			FragmentNavigator.addFragment(this, R.id.vfeedbackframe, fm, false); 
			System.gc();	
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	
	
	// ----------------------------------------------------------
	// setupViews, setupListeners
	// ----------------------------------------------------------
	public void setupViews()
	{
		
	}
	
	
	public void setupListeners()
	{
		

	}
	
	
	Handler handler = new Handler();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is reset 5000 ms after destruction rather than at once, so it stays true
		// briefly after the screen closes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MusicContentPagersActivity.firmwareUpgradeShown = false;
			}
		}, 5000);
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Returning false for BACK without calling super skips the default back handling that
	// super.onKeyDown would start. Other keys still reach the superclass.
	if(keyCode == KeyEvent.KEYCODE_BACK){
			return  false; 
		}
	   return super.onKeyDown(keyCode, event);
	}
}
