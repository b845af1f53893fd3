package com.galsaza.utils.pinyin;

import net.sourceforge.pinyin4j.format.c;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    /**
     * to Chinese-Pinyin mapping directly
     */
    public static String toPinyin(String str) {
        return toPinyinWithSeparator(str, "");
    }

    /**
     * to Chinese-Pinyin mapping directly, joined with the given separator
     */
    public static String toPinyinWithSeparator(String str, String separator) {
        net.sourceforge.pinyin4j.format.b format = new net.sourceforge.pinyin4j.format.b();
        format.a(net.sourceforge.pinyin4j.format.a_2.b);
        format.a(c.b);
        String sPinyin = "";
        try {
            sPinyin = net.sourceforge.pinyin4j.c.a(str, format, separator);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }

        return sPinyin;
    }
}
