/*
 * Holds one page of the emoticon menu: an icon resource for its tab and the page's emoticons. The
 * constructor stores the list it is given without copying it, so later changes to that list show
 * through.
 */
package com.hyphenate.easeui.domain;

import java.util.List;

/** A page of emoticons in the emoticon menu. */
public class EaseEmojiconGroupEntity {
    private final int icon;
    private final List<EaseEmojicon> emojiconList;

    public EaseEmojiconGroupEntity(int icon, List<EaseEmojicon> emojiconList) {
        this.icon = icon;
        this.emojiconList = emojiconList;
    }

    public int getIcon() {
        return icon;
    }

    public List<EaseEmojicon> getEmojiconList() {
        return emojiconList;
    }
}
