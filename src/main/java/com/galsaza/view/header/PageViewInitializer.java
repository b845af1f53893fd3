/*
 * Single-method contract for applying page-level setup to a page's root view.
 */
package com.galsaza.view.header;

import android.view.View;

public interface PageViewInitializer {
	public void initPageView(View v);

}
