package com.galsaza.view.pagesmsccontent;

import android.view.View;

/**
 * Click listener that forwards to a synthetic accessor of {@link FragMenuContentRT}.
 */
final class FragMenuRtTapListener implements View.OnClickListener {
	private final FragMenuContentRT fragment;

	private FragMenuRtTapListener(FragMenuContentRT fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(FragMenuContentRT fragmentMenuContentRT) {
		return new FragMenuRtTapListener(fragmentMenuContentRT);
	}

	/**
	 * Forwards every click to the fragment's second click accessor, along with the clicked view.
	 */
	@Override // android.view.View.OnClickListener
	public void onClick(View view) {
		FragMenuContentRT.access$4800(this.fragment, view);
	}
}
