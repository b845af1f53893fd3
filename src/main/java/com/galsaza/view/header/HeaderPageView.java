/*
 * Fills a page's root view with the theme's page background and styles its R.id.vheader child with
 * a HeaderStyler that is created on first use and then reused; a null view or a page without a
 * header is skipped.
 */
package com.galsaza.view.header;

import android.view.View;

import com.pure.discovr.R;
import config.ThemeColors;

public class HeaderPageView implements PageViewInitializer {

	HeaderStyle style;

	@Override
	public void initPageView(View v) {
		if (v != null) {
			v.setBackgroundColor(ThemeColors.pageBackground);

			View ctrl = v.findViewById(R.id.vheader);
			if (ctrl != null) {
				if(this.style == null) {
					this.style = new HeaderStyler();
				}
				if(this.style != null) {
					this.style.applyStyle(ctrl);
				}
			}
		}
	}

}
