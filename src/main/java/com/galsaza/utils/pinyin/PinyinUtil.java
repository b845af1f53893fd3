/*
 * Converts text to Hanyu Pinyin through pinyin4j, in lowercase and without tone marks, either run
 * together or joined with a chosen separator.
 */
package com.galsaza.utils.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    /**
     * to Chinese-Pinyin mapping directly
     */
    public static String toPinyin(String str) {
        // An empty separator runs the syllables together.
        return toPinyinWithSeparator(str, "");
    }

    /**
     * to Chinese-Pinyin mapping directly, joined with the given separator
     */
    public static String toPinyinWithSeparator(String str, String separator) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Stays empty if pinyin4j rejects the format combination, so callers get an empty string
        // rather than an exception.
        String sPinyin = "";
        try {
            sPinyin = PinyinHelper.toHanyuPinyinString(str, format, separator);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }

        return sPinyin;
    }
}
