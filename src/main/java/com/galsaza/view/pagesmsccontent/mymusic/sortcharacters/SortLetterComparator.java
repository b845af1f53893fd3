/*
 * Orders SortModel items by their sort-letter string, placing "@" before every other value and "#"
 * after every other value.
 */
package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import java.util.Comparator;

/**
 * The raw Comparator casts both arguments, so passing anything other than a SortModel throws
 * ClassCastException.
 */
@SuppressWarnings("rawtypes")
public class SortLetterComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return compareSortModels((SortModel) o1, (SortModel) o2);
	}

	/**
	 * "@" always sorts first and "#" always last; other values compare by String.compareTo. Equal
	 * values return 0.
	 */
	public int compareSortModels(SortModel s1, SortModel s2) {
		// Equality is tested first, so two "@" or two "#" values compare as 0 rather than as -1.
		if (s1.getSortLatters().equals(s2.getSortLatters())) {
			return 0;
		} else if (s1.getSortLatters().equals("@")
				|| s2.getSortLatters().equals("#")) {
			return -1;
		} else if (s1.getSortLatters().equals("#")
				|| s2.getSortLatters().equals("@")) {
			return 1;
		} else {
			return s1.getSortLatters().compareTo(s2.getSortLatters());
		}
	}
}
