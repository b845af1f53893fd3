package com.galsaza.view.pagesmsccontent;

/**
 * Runnable that forwards the code and data to a synthetic accessor of an inner class of {@link FragMenuContentLT}.
 */
final class FragMenuContentLt19Runnable implements Runnable {
	private final FragMenuContentLT$19 handler;
	private final int code;
	private final Object data;

	private FragMenuContentLt19Runnable(FragMenuContentLT$19 handler, int code, Object data) {
		this.handler = handler;
		this.code = code;
		this.data = data;
	}

	public static Runnable create(FragMenuContentLT$19 handler, int code, Object data) {
		return new FragMenuContentLt19Runnable(handler, code, data);
	}

	/**
	 * Passes the code and data exactly as they were captured. The data is not copied, so later
	 * changes to it are visible.
	 */
	@Override // java.lang.Runnable
	public void run() {
		FragMenuContentLT$19.access$3300(this.handler, this.code, this.data);
	}
}
