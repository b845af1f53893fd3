/*
 * Hosts the light-control screen: it sets the act_light_ctrl layout and registers itself with
 * ActivityStack, which lets FragLightLumisound's back button finish it by class, and then runs the
 * initViews, initData and initListeners hooks in that order.
 */
package com.galsaza.view.pagesmsccontent.lightctrl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.pure.discovr.R;
import com.galsaza.app.ActivityStack;

public class LightCtrlActivity extends FragmentActivity {
	
    FragLightControllerBase currentFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_light_ctrl);
        ActivityStack.getInstance().addActivity(this);
        initViews();
        initData();
        initListeners();
	}
	
	public void initViews() {
		
	}
	
	public void initData() {
		
	}
	
	public void initListeners() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
