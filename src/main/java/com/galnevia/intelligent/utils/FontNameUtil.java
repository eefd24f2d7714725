/*
 * Translates a font display name between its Chinese and English forms, based on the Config.is_EN
 * language flag. Both lookup maps are rebuilt on each call, and names not in the map come back
 * unchanged.
 */
package com.galnevia.intelligent.utils;

import android.text.TextUtils;

import com.galnevia.intelligent.view.Config;

import java.util.HashMap;
import java.util.Map;

public class FontNameUtil {
    public static String getFontName(String name) {
        Map<String, String> chineseToEnglish = new HashMap<>();
        // 这里第一个参数是key，则是字符串名字；第二个参数是value，则是英文名。
        chineseToEnglish.put("新楷体", "NewRegular");
        chineseToEnglish.put("楷体", "Regular");
        chineseToEnglish.put("黑体", "Black");
        chineseToEnglish.put("隶书", "Offical");

        Map<String, String> englishToChinese = new HashMap<>();
        // 这里第一个参数是key，则是字符串名字；第二个参数是value，则是中文名
        englishToChinese.put("NewRegular", "新楷体");
        englishToChinese.put("Regular", "楷体");
        englishToChinese.put("Black", "黑体");
        englishToChinese.put("Offical", "隶书");
        String s = name;
        // A value of 1 maps Chinese to English, and any other value maps English to Chinese.
        // Example: "Black" stays "Black" when is_EN is 1, because it is not a key in the
        // Chinese-to-English map.
        if (Config.is_EN == 1) {
            // 中译英
            s = chineseToEnglish.get(name);
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
        } else {
            // 英译中
            s = englishToChinese.get(name);
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
        }
        // Falls back to the input, so names not in the map and null both pass through unchanged.
        return name;

    }
}
