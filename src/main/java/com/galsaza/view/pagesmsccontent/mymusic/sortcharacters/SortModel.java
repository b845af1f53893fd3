package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

/**
 * A list entry with a display name and the letter it is grouped and sorted under ("#" for names
 * that start with no letter).
 */
public class SortModel {

	private String name;
	/**
	 * Set by the caller; this class never derives it from name.
	 */
	private String sortLatters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLatters() {
		return sortLatters;
	}

	public void setSortLatters(String sortLatters) {
		this.sortLatters = sortLatters;
	}
}
