/*
 * Returns an index letter for a string: the uppercase first letter of the first pinyin reading of
 * its first character when that character is in the U+4E00 to U+9FA5 range, and otherwise that
 * first character unchanged.
 */
package com.welnotro.app.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanziToPinYin {

    public static char toPinYin(String hanzi) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);

        String[] pinyin = null;
        // An empty string makes charAt(0) throw StringIndexOutOfBoundsException; only the first
        // character is ever examined.
        char chars = hanzi.charAt(0);
        if (chars >= '\u4e00' && chars <= '\u9fa5') {
            //如果是中文
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(chars, format);
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }
            if (pinyin != null && pinyin.length > 0) {
                // Only the first reading is used, so "北京" gives 'B'; "abc" gives 'a' unchanged,
                // and a character with no reading is returned as is.
                return pinyin[0].charAt(0);
            }
        }
        //没有拼音时返回原字符
        return chars;
    }
}
