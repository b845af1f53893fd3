package com.galsaza.action.tuneIn;

import android.view.View;

/**
 * Routes clicks to the fragment's clickListener so the fragment does not need to implement
 * OnClickListener itself.
 */
final class PlayControlClickListener implements View.OnClickListener {

	private final TuneInPlayControlFragment fragment;

	private PlayControlClickListener(TuneInPlayControlFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The only way to build one; each call returns a new instance bound to the given fragment.
	 */
	public static View.OnClickListener create(TuneInPlayControlFragment fragment) {
		return new PlayControlClickListener(fragment);
	}

	@Override
	public void onClick(View v) {
		fragment.clickListener.onClick(v);
	}

}
