/*
 * Keeps one eagerly created FontConfig, shared through getInstance. It holds public asset paths
 * for the Poppins and Raleway font files, plus private regular, bold and fallback font fields that
 * are read through getters.
 */
package com.zalsabex.font;

import config.AppConfig;

public class FontConfig {

	/**
	 * Built when the class loads, so getInstance needs no null check or locking.
	 */
	private static FontConfig instance = new FontConfig();

	private String regularFont = "";
	private String boldFont = "";

	/**
	 * These are public mutable fields read directly by callers. Passed unchanged to
	 * FontManager.setFont, the whole string becomes the key its cached typeface is stored under.
	 */
	public String poppinsBold   = 	"fonts/Poppins-Bold.ttf";
	public String poppinsLight	= 	"fonts/Poppins-Light.ttf";
	public String poppinsMedium	= 	"fonts/Poppins-Medium.ttf";
	public String poppinsRegular=	"fonts/Poppins-Regular.ttf";
	public String poppinsSemiBold= 	"fonts/Poppins-SemiBold.ttf";
	
	public String ralewayBold   = 	"fonts/Raleway-Bold.ttf";
	public String ralewayLight	= 	"fonts/Raleway-Light.ttf";
	public String ralewayMedium	= 	"fonts/Raleway-Medium.ttf";
	public String ralewayRegular=	"fonts/Raleway-Regular.ttf";
	public String ralewaySemiBold= 	"fonts/Raleway-SemiBold.ttf";
	public String ralewayExtraBold= "fonts/Raleway-ExtraBold.ttf";
	public String ralewayExtraLight="fonts/Raleway-ExtraLight.ttf";
	public String ralewayHeavy= 	"fonts/Raleway-Heavy.ttf";
	public String ralewayThin= 		"fonts/Raleway-Thin.ttf";
	public String ralewayDotsRegular= 		"fonts/RalewayDots-Regular.ttf";
	
	
	private String lightFont = "";

	private String mediumFont = "";

	private String fallbackFont = "";


	private FontConfig() {

	}

	public static FontConfig getInstance() {
		return instance;
	}


	public void refresh() {
		if (AppConfig.customFontEnabled) {

		}
	}


	public String getRegularFont() {
		return regularFont;
	}

	public String getBoldFont() {
		return boldFont;
	}

	public String getFallbackFont() {
		return fallbackFont;
	}
}
