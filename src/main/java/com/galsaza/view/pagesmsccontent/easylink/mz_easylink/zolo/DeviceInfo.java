/*
 * Plain holder for one device choice: a display name plus two drawables, one for the unchecked
 * look and one for the checked look, which DeviceListAdapter reads when filling a row.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.graphics.drawable.Drawable;

public class DeviceInfo {

	private Drawable normalImage;
	private Drawable checkedImage;
	private String name;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Drawable getNormalImage() {
		return normalImage;
	}
	public void setNormalImage(Drawable normalImage) {
		this.normalImage = normalImage;
	}
	public Drawable getCheckedImage() {
		return checkedImage;
	}
	public void setCheckedImage(Drawable checkedImage) {
		this.checkedImage = checkedImage;
	}
	
}
