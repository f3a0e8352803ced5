package com.health.rehabair.doctor.utils;

import android.text.TextUtils;

import com.health.rehabair.doctor.bean.EaseUser;

import java.text.Collator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 汉字转拼音, for sorting and indexing names by letter.
 *
 * <p>Full pinyin comes from the platform ICU transliterator ("Han-Latin", Android 10+). Where it is
 * missing (Android 5-9) only initials are available: each Chinese character is placed between
 * letter boundaries with the Chinese collator, which orders Han characters by pinyin, so
 * getPingYin then gives one letter per character ("张三" gives "zs" instead of "zhangsan").
 */
public class PinyinUtils {

    /**
     * Surname readings that differ from the character's usual reading. Applied to the first
     * character only, since every caller passes a person's name.
     */
    private static final Map<Character, String> SURNAMES = new HashMap<Character, String>();

    static {
        SURNAMES.put('曾', "zeng");
        SURNAMES.put('单', "shan");
        SURNAMES.put('解', "xie");
        SURNAMES.put('仇', "qiu");
        SURNAMES.put('朴', "piao");
        SURNAMES.put('区', "ou");
        SURNAMES.put('查', "zha");
        SURNAMES.put('翟', "zhai");
        SURNAMES.put('覃', "qin");
        SURNAMES.put('缪', "miao");
        SURNAMES.put('盖', "ge");
        SURNAMES.put('乐', "yue");
        SURNAMES.put('种', "chong");
        SURNAMES.put('秘', "bi");
        SURNAMES.put('长', "chang");
        SURNAMES.put('重', "chong");
        SURNAMES.put('柏', "bai");
        SURNAMES.put('薄', "bo");
    }

    /**
     * For each letter, the first Chinese character in pinyin collation order whose reading starts
     * with it (no readings start with i, u or v), found over the GB2312 characters with the ICU
     * "zh" collator, where the initials form one run per letter. Used only without the ICU
     * transliterator.
     */
    private static final String[] LETTER_BOUNDARIES = {
            "阿", "八", "嚓", "耷", "婀", "发", "旮", "哈", "丌", "咔", "垃", "妈",
            "嗯", "喔", "趴", "七", "蚺", "仨", "他", "挖", "夕", "丫", "匝"};
    private static final char[] LETTERS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    private static boolean sIcuChecked;
    private static boolean sIcuAvailable;
    private static Collator sCollator;

    /**
     * 汉字转拼音: each Chinese character becomes its lowercase pinyin without tones, any other
     * character is kept as it is, with nothing in between. "张三" gives "zhangsan", "李a1" gives
     * "lia1", "吕" gives "lu". Null gives "".
     */
    public static String getPingYin(String inputString) {
        if (TextUtils.isEmpty(inputString)) {
            return "";
        }
        String input = inputString.trim();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (isHan(c)) {
                String py = i == 0 ? SURNAMES.get(c) : null;
                if (py == null) {
                    py = hanToPinyin(c);
                }
                sb.append(py);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 获取首字母: the first letter of the name's pinyin, lowercase ("张三" gives "z", "Tom" gives
     * "t"). Names that do not start with a letter or a Chinese character ("1号床", "#abc") give "#",
     * the group the member lists put last. Null or empty gives "#".
     */
    public static String getPinYinFirstLetter(String str) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
            return "#";
        }
        String pinyin = getPingYin(str.trim().substring(0, 1));
        if (pinyin.length() > 0) {
            char first = Character.toLowerCase(pinyin.charAt(0));
            if (first >= 'a' && first <= 'z') {
                return String.valueOf(first);
            }
        }
        return "#";
    }

    /**
     * 设置用户名的首字母: the uppercase initial "A"-"Z" of the user's name, or "#" for a name that
     * is empty or starts otherwise. The member lists group and sort by it.
     */
    public static void setUserInitialLetter(EaseUser user) {
        if (user == null) {
            return;
        }
        String letter = getPinYinFirstLetter(user.getName()).toUpperCase(Locale.US);
        user.setInitialLetter(letter);
    }

    private static boolean isHan(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    private static synchronized String hanToPinyin(char c) {
        String s = String.valueOf(c);
        if (!sIcuChecked) {
            sIcuChecked = true;
            try {
                sIcuAvailable = IcuPinyin.init();
            } catch (Throwable e) {
                // android.icu.text.Transliterator is missing before Android 10
                sIcuAvailable = false;
            }
        }
        if (sIcuAvailable) {
            String py = IcuPinyin.toPinyin(s);
            // an unknown character comes back unchanged
            if (py.length() > 0 && !py.equals(s)) {
                return py;
            }
            return s;
        }
        char letter = initialByCollator(s);
        return letter == 0 ? s : String.valueOf(letter);
    }

    /**
     * Holds the ICU transliterator (Han to Latin, then accents removed). Kept in its own class so
     * that PinyinUtils itself loads on versions without android.icu.text.Transliterator.
     */
    private static class IcuPinyin {
        private static android.icu.text.Transliterator sTransliterator;

        static boolean init() {
            sTransliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
            return sTransliterator != null;
        }

        static String toPinyin(String s) {
            return sTransliterator.transliterate(s).trim().toLowerCase(Locale.US);
        }
    }

    private static char initialByCollator(String s) {
        if (sCollator == null) {
            sCollator = Collator.getInstance(Locale.CHINA);
        }
        if (sCollator.compare(s, LETTER_BOUNDARIES[0]) < 0) {
            return 0;
        }
        char letter = 0;
        for (int i = 0; i < LETTER_BOUNDARIES.length; i++) {
            if (sCollator.compare(s, LETTER_BOUNDARIES[i]) >= 0) {
                letter = LETTERS[i];
            } else {
                break;
            }
        }
        return letter;
    }
}
