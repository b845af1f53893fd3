/*
 * Turns a BaseQuickAdapter item click into a call on the FragMenuContentPureLT it was built for.
 * The constructor is private, so create is the only way to get an instance.
 */
package com.galsaza.view.pagesmsccontent;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Item click listener that forwards to a synthetic accessor of {@link FragMenuContentPureLT}.
 */
final class FragMenuPureItemClickListener implements BaseQuickAdapter.OnItemClickListener {
	private final FragMenuContentPureLT fragment;

	private FragMenuPureItemClickListener(FragMenuContentPureLT fragment) {
		this.fragment = fragment;
	}

	public static BaseQuickAdapter.OnItemClickListener create(FragMenuContentPureLT fragmentMenuContentPureLT) {
		return new FragMenuPureItemClickListener(fragmentMenuContentPureLT);
	}

	@Override // com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
	public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
		// Passes the adapter, the clicked view and the position on unchanged, so the fragment sees
		// exactly what the list reported.
		FragMenuContentPureLT.access$3300(this.fragment, baseQuickAdapter, view, position);
	}
}
