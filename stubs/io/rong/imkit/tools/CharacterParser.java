// Stands in for RongCloud IMKit's io.rong.imkit.tools.CharacterParser (RongCloud is not served): Chinese to pinyin,
// handed on to the platform's ICU transliterator.
package io.rong.imkit.tools;

import android.icu.text.Transliterator;

public class CharacterParser {
    private static final CharacterParser instance = new CharacterParser();
    private final Transliterator toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

    public static CharacterParser getInstance() {
        return instance;
    }

    /** The pinyin of a text, syllables run together, e.g. 张三 -> zhangsan. */
    public String getSelling(String text) {
        return text == null ? null : toPinyin.transliterate(text).replace(" ", "");
    }
}
