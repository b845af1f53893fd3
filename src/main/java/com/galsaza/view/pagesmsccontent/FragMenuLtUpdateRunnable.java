package com.galsaza.view.pagesmsccontent;

/**
 * Runnable that forwards to a synthetic accessor of {@link FragMenuContentLT}.
 */
final class FragMenuLtUpdateRunnable implements Runnable {
	private final FragMenuContentLT fragment;

	private FragMenuLtUpdateRunnable(FragMenuContentLT fragment) {
		this.fragment = fragment;
	}

	public static Runnable create(FragMenuContentLT fragmentMenuContentLT) {
		return new FragMenuLtUpdateRunnable(fragmentMenuContentLT);
	}

	/**
	 * Runs the accessor on whatever thread posts this. The fragment is held strongly until the
	 * runnable runs.
	 */
	@Override // java.lang.Runnable
	public void run() {
		FragMenuContentLT.access$4000(this.fragment);
	}
}
