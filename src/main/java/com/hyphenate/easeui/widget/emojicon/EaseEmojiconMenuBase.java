/*
 * Holds the emoticon panel's listener for subclasses that draw the panel; they report an icon tap
 * or a delete tap through it.
 */
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;

/** The emoticon panel of the input menus. */
public class EaseEmojiconMenuBase extends LinearLayout {
    /**
     * Null until setEmojiconMenuListener runs; EaseEmojiconMenu checks for null before each call.
     */
    protected EaseEmojiconMenuListener listener;

    public interface EaseEmojiconMenuListener {
        void onExpressionClicked(EaseEmojicon emojicon);

        void onDeleteImageClicked();
    }

    public EaseEmojiconMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }
}
