/*
 * Provides string checks and formatting: blank, email, http and digit tests, a 12-hour clock
 * format, a locale-dependent word separator, hex encoding of bytes, and decoding of numeric HTML
 * entities. isHttpUrl and isDigits build on isBlank, and getLocaleSeparator builds on the
 * DeviceUtils language checks.
 */
package com.galsaza.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /**
     * Only space, tab, carriage return and line feed count as blank; other whitespace, such as a
     * non-breaking space, makes the string non-blank.
     */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            char ch = str.charAt(i);
            if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmail(String email) {
        return email != null && email.trim().length() != 0
                && EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean isHttpUrl(String str) {
        if (StringUtils.isBlank(str)) {
            return false;
        }
        // The prefix test ignores case, and "http" also covers every "https" string.
        if(str.toLowerCase().startsWith("http") || str.toLowerCase().startsWith("https")){
            return true;
        }else{
            return false;
        }
    }

    public static String formatTime12h(Calendar time) {
		if (time == null)
			return null;
		StringBuffer sb = new StringBuffer();
        int period = time.get(Calendar.AM_PM);
        // Calendar.HOUR runs 0 to 11, so 12:30 PM arrives as hour 0 with period 1 and is printed
        // "12:30 PM"; 13:07 gives "1:07 PM".
        int hour = time.get(Calendar.HOUR);
        sb.append((hour == 0 && period == 1 ? 12 : hour) + ":");

        String minute = String.valueOf(time.get(Calendar.MINUTE));
        if (minute.length() < 2) {
            minute = "0" + minute;
        }

        sb.append(minute + " ");
        sb.append(period == 0 ? "AM" : "PM");
        return sb.toString();
    }

	public static String getLocaleSeparator() {
		// Chinese, Korean and Japanese locales join words with no space.
		if (DeviceUtils.isChineseMainland() || DeviceUtils.isChineseTaiwanOrHK()
				|| DeviceUtils.isKorean() || DeviceUtils.isJapanese()) {
			return "";
		}
		return " ";
	}

    public static boolean isDigits(String str) {
        if (isBlank(str)) return false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Accepts only ASCII 0 to 9, so other Unicode digits fail.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static String toHex(String arg) {
        if (isBlank(arg)) return "";
        char[] tmps = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder();
        // Bytes come from the platform default charset, and each byte becomes two uppercase hex
        // digits. Masking before the shift keeps negative bytes in range, so byte 0xC3 gives "C3".
        byte[] tmpba = arg.getBytes();
        for (int i = 0; i < tmpba.length; i++) {
            sb.append(tmps[(tmpba[i] & 0xf0) >> 4]);
            sb.append(tmps[(tmpba[i] & 0x0f)]);
        }
        return  sb.toString().trim();
    }



    public static String decodeNumericEntities(String input){
        if(TextUtils.isEmpty(input)){
            return "";
        }
        Pattern p1 = Pattern.compile("&#\\d*;");
        Matcher m = p1.matcher(input);
        StringBuffer builder = new StringBuffer();
        // quoteReplacement is needed because appendReplacement would otherwise read a decoded "$"
        // or backslash as a group reference or escape, as with "&#36;".
        while (m.find()) {
            // "&#65;" becomes "A". "&#;" matches the pattern but parsing the empty number throws;
            // values above 65535 are truncated by the char cast.
            m.appendReplacement(builder, Matcher.quoteReplacement("" + (char) Integer.parseInt(m.group().replaceAll("(&#)|;", ""))));
        }
        m.appendTail(builder);
        String output = builder.toString();
        return output;
    }



    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, created lazily on
     * its first get().
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    return createFormat();
                }
                protected SimpleDateFormat createFormat() {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
            };
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    return createFormat();
                }
                protected SimpleDateFormat createFormat() {
                    return new SimpleDateFormat("yyyy-MM-dd");
                }
            };
}
