/*
 * Sorts strings by comparing their pinyin transliterations as plain Java strings, so the order
 * follows pronunciation rather than character codes.
 */
package com.ixvenor.grandehb.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

/**
 * Orders names by their pinyin (北京 before 广州 before 上海).
 */
public class Pinyin_Comparator implements Comparator<String> {
    /**
     * One format is shared by every comparison and set up once in the static block; the comparator
     * keeps no other state.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    @Override
    public int compare(String a, String b) {
        // Both names are transliterated anew on every comparison, so sorting n names does this
        // about n log n times.
        return toPinyin(a).compareTo(toPinyin(b));
    }

    /**
     * The name in lower-case pinyin, read by pinyin4j's phrase table where it knows the word (重庆 chongqing),
     * else each Chinese character by its first reading; other characters as they are.
     */
    public static String toPinyin(String name) {
        try {
            // The empty separator joins syllables, so 北京 gives beijing; true keeps characters that
            // have no pinyin in the output.
            return PinyinHelper.toHanYuPinyinString(name, FORMAT, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The format set above is a valid combination, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
