package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import com.galsaza.utils.pinyin.PinyinUtil;

/**
 * Spells text in pinyin (Chinese characters become their lower-case pinyin without tones, other
 * characters stay), to sort and group names by their first letter.
 */
public class CharacterParser {

	private static CharacterParser instance = null;

	/**
	 * The single instance is created on first use. synchronized keeps concurrent first calls from
	 * creating two.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * The pinyin spelling of text; "" for null.
	 */
	public String getSpelling(String text) {
		if (text == null) {
			return "";
		}
		return PinyinUtil.toPinyin(text);
	}
}
