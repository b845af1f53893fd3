/*
 * Hosts the help page: on each creation it sets its layout and places a new FragHelpMain in the
 * v_help_frame container through FragmentNavigator.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pure.discovr.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

public class HelpMainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help_main);
		
		FragHelpMain fragment = new FragHelpMain();
		FragmentNavigator.showFragment(this, R.id.v_help_frame, fragment, false);
	}

}
