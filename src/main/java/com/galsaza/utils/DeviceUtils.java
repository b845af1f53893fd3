/*
 * Answers questions about the device from the default Locale's language and country codes and from
 * the Build manufacturer and model strings. Most language checks test the end of the language
 * code, while the French and Dutch checks test its start. Each check reads Locale.getDefault()
 * afresh on every call.
 */
package com.galsaza.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceUtils {

	/** check chinese, mainland china **/
	public static boolean isChineseMainland() {
		// The country must be non-empty and equal "cn" after lower-casing, so a Chinese locale
		// with no country returns false.
		if (Locale.getDefault().getLanguage().endsWith("zh")) {
			String country = Locale.getDefault().getCountry().toLowerCase();
			if (!TextUtils.isEmpty(country) && country.equals("cn")) {
				return true;
			}
		}
		return false;
	}

	/** check chinese, taiwan or hong kong **/
	public static boolean isChineseTaiwanOrHK() {
		String country;
		if (Locale.getDefault().getLanguage().endsWith("zh")) {
			country = Locale.getDefault().getCountry().toLowerCase();
			if (!TextUtils.isEmpty(country)) {
				if (country.equals("tw") || country.equals("hk")) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isGerman(){
		if(Locale.getDefault().getLanguage().endsWith("de")){
			return true;
		}
		return false;
	}

	public static boolean isJapanese(){
		if(Locale.getDefault().getLanguage().endsWith("ja")){
			return true;
		}
		return false;
	}

	public static boolean isKorean(){
		if(Locale.getDefault().getLanguage().endsWith("ko")){
			return true;
		}
		return false;
	}

	public static boolean isItalian(){
		if(Locale.getDefault().getLanguage().endsWith("it")){
			return true;
		}
		return false;
	}

	public static boolean isPortuguese(){
		if(Locale.getDefault().getLanguage().endsWith("pt")){
			return true;
		}
		return false;
	}

	public static boolean isSpanish(){
		// Upper-cases the language code first, so this match ignores case.
		if(Locale.getDefault().getLanguage().toUpperCase().endsWith("ES")){
			return true;
		}
		return false;
	}
	
	public static boolean isFrench(){
		if(Locale.getDefault().getLanguage().startsWith("fr")){
			return true;
		}
		return false;
	}

	public static boolean isDutch(){
		if(Locale.getDefault().getLanguage().startsWith("nl")){
			return true;
		}
		return false;
	}

	/**
	 * Read once when the class loads and reused by every device check.
	 */
	public static final String MANUFACTURER = Build.MANUFACTURER;
	public static final String MODEL = Build.MODEL;
	public static boolean isSamsungGT(){
		return matchesDevice("samsung","GT");
	}
	public static boolean isHuawei(){
		return matchesDevice("HUAWEI","HUAWEI");
	}

	/**
	 * Either condition is enough, and both ignore case. For example, isSamsungGT is true for any
	 * device whose manufacturer contains "samsung", whatever its model, and also for any model
	 * starting with "GT".
	 */
	final static boolean matchesDevice(String manufacturerPattern, String modelPattern) {
		return MANUFACTURER.toLowerCase().contains(manufacturerPattern.toLowerCase()) ||
				MODEL.toLowerCase().startsWith(modelPattern.toLowerCase());
	}
}
