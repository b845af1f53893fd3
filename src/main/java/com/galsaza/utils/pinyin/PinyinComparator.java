/*
 * Orders strings by their toneless lowercase pinyin, compared ignoring case, returning only -1, 0
 * or 1.
 */
package com.galsaza.utils.pinyin;

import android.text.TextUtils;

import java.util.Comparator;

/**
 * Pinyin comparator
 */
public class PinyinComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		// Raw Comparator: both objects must be Strings, or the cast throws ClassCastException.
		return compareText((String)o1, (String)o2);
	}

	/**
	 * Compare two text
	 */
	public int compareText(String sText1, String sText2) {
		return comparePinyin(sText1, sText2);
	}

	/**
	 * Compare two Chinese text
	 */
	public static int comparePinyin(String sText1, String sText2) {
		int nRes = 0;
		String sText1Pinyin = PinyinUtil.toPinyin(sText1);
		String sText2Pinyin = PinyinUtil.toPinyin(sText2);
		// If either pinyin form is empty, the pair counts as equal and 0 is returned.
		if (!TextUtils.isEmpty(sText1Pinyin) && !TextUtils.isEmpty(sText2Pinyin)) {
			if (sText1Pinyin == sText2Pinyin || sText1Pinyin.equals(sText2Pinyin)) {
				return 0;
			} 

			int nRow = sText1Pinyin.compareToIgnoreCase(sText2Pinyin);
			if (nRow != 0) {
				nRes = nRow > 0 ? 1 : -1;
			}
		}

		return nRes;
	}
}
