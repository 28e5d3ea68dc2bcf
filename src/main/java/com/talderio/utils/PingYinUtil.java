package com.talderio.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text, for sorting names and for their index letters; other characters are
 * kept as they are.
 */
public class PingYinUtil {
	private PingYinUtil() {
	}

	/** The full toneless lower-case pinyin of each character. */
	public static String getPingYin(String src) {
		return convert(src, false);
	}

	/** The first pinyin letter of each character, upper case. */
	public static String converterToFirstSpell(String src) {
		// Kept characters are upper-cased too, so "ab" gives "AB".
		return convert(src, true).toUpperCase();
	}

	/**
	 * A character pinyin4j gives no pinyin for is kept as it is; a character with several readings
	 * uses only the first.
	 */
	private static String convert(String src, boolean firstOnly) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder out = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// The character is then kept unconverted.
				LogUtil.e("PingYinUtil", e.toString());
			}
			if (pinyin == null || pinyin.length == 0) {
				out.append(c);
			} else {
				out.append(firstOnly ? pinyin[0].substring(0, 1) : pinyin[0]);
			}
		}
		return out.toString();
	}
}
