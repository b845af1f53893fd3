/*
 * Holds one lazily created Observable instance. BackgroundEntry pairs a bitmap with a tag saying
 * whether it is for the full background or the foot background.
 */
package com.galsaza.utils;

import android.graphics.Bitmap;

import java.util.Observable;

public class FuzzyBackground extends Observable {
	private static FuzzyBackground instance = null;

	public static FuzzyBackground getInstance() {
		if (instance == null)
			instance = new FuzzyBackground();

		return instance;
	}

	public enum FuzzyBackGroundType {
		FULL_BACKGROUD, FOOT_BACKGROUD
	}

	public static class BackgroundEntry {
		public Bitmap bitmap;
		public FuzzyBackGroundType type;
	}
}
