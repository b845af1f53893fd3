/*
 * Implements each ViewPager page-change callback as a no-op, so subclasses override only the
 * callbacks they need.
 */
package com.galsaza.adapter;

import android.support.v4.view.ViewPager;

public abstract class PageChangeListenerAdapter implements
		ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {		
	}
	
}
