package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The reply bar of a thread, of doings and of the chat: EaseDoingInputMenu with its listener under this name. */
public class EasePostDetailInputMenu extends EaseDoingInputMenu {

    public interface ChatInputMenuListener extends EaseDoingInputMenu.ChatInputMenuListener {
    }

    public EasePostDetailInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        super.setChatInputMenuListener(listener);
    }

    /** Back to the text row alone: the emoticon and attachment panels close. */
    public void showPrimaryMenu() {
        hideExtendMenuContainer();
        primaryMenuContainer.setVisibility(View.VISIBLE);
    }
}
