/*
 * Gives subclasses one shared placeholder drawable, which they can override.
 */
package com.galsaza.adapter;

import android.widget.BaseAdapter;

import com.pure.discovr.R;

public abstract class BaseIconAdapter extends BaseAdapter {
	protected int getPlaceholderResId() {
		return R.drawable.global_images;
	}
}
