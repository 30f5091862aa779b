/*
 * Builds the emoticon list once, by reflection over the static String fields of Test, and caches
 * it. Every entry gets the same drawable and the NORMAL type, so tokens differ only by their text.
 */
package com.hyphenate.easeui.model;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.utils.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

/** The forum's emoticon set: every token of Test, in its order. */
public class EaseDefaultEmojiconDatas {
    private static EaseEmojicon[] data;

    /**
     * The method is synchronized so that two first callers cannot both build the array. After the
     * first call, the same array instance is returned every time.
     */
    public static synchronized EaseEmojicon[] getData() {
        if (data == null) {
            // A LinkedHashSet drops a repeated token but keeps the first-seen order. For example,
            // two fields both holding the same token yield one emoticon.
            Set<String> tokens = new LinkedHashSet<>();
            for (Field field : Test.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    try {
                        // A field that reflection may not read throws IllegalAccessException, and
                        // that field is then skipped.
                        tokens.add((String) field.get(null));
                    } catch (IllegalAccessException ignored) {
                    }
                }
            }
            data = new EaseEmojicon[tokens.size()];
            int i = 0;
            for (String token : tokens) {
                data[i++] = new EaseEmojicon(R.drawable.ease_emoji, token, EaseEmojicon.Type.NORMAL);
            }
        }
        return data;
    }
}
