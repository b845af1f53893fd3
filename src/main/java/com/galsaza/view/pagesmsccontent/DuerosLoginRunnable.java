package com.galsaza.view.pagesmsccontent;

import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;

/**
 * Runnable that forwards the login info and code to a synthetic accessor of an inner class of {@link FragMenuContentLT}.
 */
final class DuerosLoginRunnable implements Runnable {
	private final FragMenuContentLT$18 handler;
	private final DuerosLoginInfo loginInfo;
	private final int code;

	private DuerosLoginRunnable(FragMenuContentLT$18 handler, DuerosLoginInfo loginInfo, int code) {
		this.handler = handler;
		this.loginInfo = loginInfo;
		this.code = code;
	}

	public static Runnable create(FragMenuContentLT$18 handler, DuerosLoginInfo loginInfo, int code) {
		return new DuerosLoginRunnable(handler, loginInfo, code);
	}

	/**
	 * Passes the login info and code exactly as they were captured at creation. The values are not
	 * rechecked when the runnable runs.
	 */
	@Override // java.lang.Runnable
	public void run() {
		FragMenuContentLT$18.access$3300(this.handler, this.loginInfo, this.code);
	}
}
