package com.galsaza.view.pagesmsccontent.newiheartradio.utils;

/**
 * Result is two letters per input char, so its length is twice the input's; null or empty input
 * gives an empty string.
 */
public class StringEncoder {
	
	// XORs each char with a rolling key, then writes every result as two chars counted from 'A'
	public static String encode(String CharText, char key) {
		String resText = "";
		
		if(CharText != null && CharText.length() > 0) {
			
			int v = 52845;
			int p = 22719;
			
			int i;
			char[] buffer = new char[3], digest = CharText.toCharArray();
			
			for (i = 0; i < CharText.length(); i++) {
				digest[i] = (char) (CharText.charAt(i) ^ (key >> 8));
				// The key is updated from the output char, so each char depends on all before it;
				// the arithmetic wraps to 16 bits via the char casts.
				key = (char) ((char)(digest[i] + key) * v + p);
			}
			
			StringBuffer sb = new StringBuffer();
			sb.reverse();
			for (i = 0; i < digest.length; i++) {
				// A char only encodes into two letters from 'A' upward if it is below 26 * 26;
				// larger values give chars past 'Z'.
				buffer[0] = (char) ((digest[i]) / 26 + 65);
				buffer[1] = (char) ((digest[i]) % 26 + 65);
				// Only the first two buffer slots are appended; the third is never written out.
				buffer[2] = '\0';
				sb.append(buffer, 0, 2);
			}
			
			resText = sb.toString();
		}

		return resText;
	}
}
