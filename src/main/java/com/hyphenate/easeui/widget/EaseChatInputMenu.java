package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The input menu of the new-thread screens and the chat: the same menu as EaseDoingInputMenu. */
public class EaseChatInputMenu extends EaseDoingInputMenu {

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
