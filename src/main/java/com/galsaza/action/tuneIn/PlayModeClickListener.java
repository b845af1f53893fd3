package com.galsaza.action.tuneIn;

import android.view.View;

/**
 * Forwards view clicks to the static TuneInPlayControlFragment.onPlayModeClick, passing along the
 * fragment captured by create.
 */
final class PlayModeClickListener implements View.OnClickListener {
	private final TuneInPlayControlFragment fragment;

	private PlayModeClickListener(TuneInPlayControlFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(TuneInPlayControlFragment fragment) {
		return new PlayModeClickListener(fragment);
	}

	@Override
	public void onClick(View v) {
		TuneInPlayControlFragment.onPlayModeClick(fragment, v);
	}
}
