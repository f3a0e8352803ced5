package com.health.client.common.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具：富文本(任务说明)的拆分和按显示宽度截断。
 */
public class StringUtils {

    /**
     * The rich text editor's media tags: an img tag, or a video tag with its closing tag.
     */
    private static final Pattern MEDIA_TAG = Pattern.compile("<(img|video)\\b[^>]*>(\\s*</video>)?",
            Pattern.CASE_INSENSITIVE);

    /**
     * 按图片、视频标签拆分富文本：文字段和标签段按原顺序返回，空白的文字段略去。
     * For "ab<img src=\"x.jpg\"/>cd" this gives ["ab", "<img src=\"x.jpg\"/>", "cd"]; null or empty
     * text gives an empty list.
     */
    public static List<String> cutStringByTag(String html) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return list;
        }
        Matcher m = MEDIA_TAG.matcher(html);
        int start = 0;
        while (m.find()) {
            addText(list, html.substring(start, m.start()));
            list.add(m.group());
            start = m.end();
        }
        addText(list, html.substring(start));
        return list;
    }

    private static void addText(List<String> list, String text) {
        if (!TextUtils.isEmpty(text.trim())) {
            list.add(text);
        }
    }

    /**
     * 取标签 tag 的属性 attr，返回 JSON 对象 {attr: 值}（如 {"src":"http://a/b.jpg"}），可直接用 Gson
     * 解析成 SEditorData。The value may be in double, single or no quotes; "{}" when the tag or
     * attribute is missing.
     */
    public static String getImgStr(String text, String tag, String attr) {
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(text)) {
            Pattern p = Pattern.compile("<" + Pattern.quote(tag) + "\\b[^>]*?\\b" + Pattern.quote(attr)
                    + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(text);
            if (m.find()) {
                String value = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
                try {
                    json.put(attr, value);
                } catch (JSONException e) {
                    // Only a null name throws here, and attr matched the text.
                }
            }
        }
        return json.toString();
    }

    /**
     * 按显示宽度截取：汉字等非 ASCII 字符算 2，ASCII 字符算 1。Text no wider than length comes back
     * as it is; longer text is cut to at most length and more is appended, e.g.
     * ("康复治疗预约", 6, "...") gives "康复治...". A null str gives "".
     */
    public static String subStringToLength(String str, int length, String more) {
        if (str == null) {
            return "";
        }
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            width += str.charAt(i) < 0x80 ? 1 : 2;
            if (width > length) {
                return str.substring(0, i) + (more == null ? "" : more);
            }
        }
        return str;
    }
}
