package com.galsaza.view.pagesmsccontent;

import android.view.View;

/**
 * Click listener that forwards to a synthetic accessor of {@link FragMenuContentRT}.
 */
final class FragMenuRtClickListener implements View.OnClickListener {
	private final FragMenuContentRT fragment;

	private FragMenuRtClickListener(FragMenuContentRT fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(FragMenuContentRT fragmentMenuContentRT) {
		return new FragMenuRtClickListener(fragmentMenuContentRT);
	}

	/**
	 * Forwards every click to the fragment with the clicked view, which the target can tell apart.
	 */
	@Override // android.view.View.OnClickListener
	public void onClick(View view) {
		FragMenuContentRT.access$4700(this.fragment, view);
	}
}
