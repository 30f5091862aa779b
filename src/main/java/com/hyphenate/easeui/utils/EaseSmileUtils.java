/*
 * Turns emoticon tokens in a text into inline icons, leaving the characters themselves in place.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.model.EaseDefaultEmojiconDatas;

/** Shows the emoticon tokens of a text as their icons. */
public class EaseSmileUtils {
    /**
     * For each known emoticon, the method scans the plain text for every non-overlapping
     * occurrence and spans each one with that emoticon's icon. For example, "[smile][smile]" gets
     * spans over 0–7 and 7–14. Spans already in the input are kept, because the SpannableString is
     * built from the CharSequence.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        for (EaseEmojicon emojicon : EaseDefaultEmojiconDatas.getData()) {
            String token = emojicon.getEmojiText();
            int start = plain.indexOf(token);
            while (start >= 0) {
                spannable.setSpan(new ImageSpan(context, emojicon.getIcon()), start, start + token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search starts past the match just spanned, so one occurrence never gets
                // two spans from the same emoticon.
                start = plain.indexOf(token, start + token.length());
            }
        }
        return spannable;
    }
}
