/*
 * Base for the text-entry row of a chat input menu. Subclasses supply the EditText and handle
 * emoticon, insert and number events, while user actions go out through the one listener set here.
 * hideKeyboard works on whatever field the subclass returns.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/** The input row of the chat input menus: the text field and its buttons. */
public abstract class EaseChatPrimaryMenuBase extends RelativeLayout {
    protected EaseChatPrimaryMenuListener listener;

    public interface EaseChatPrimaryMenuListener {
        void onTyping(CharSequence s, int start, int before, int count);

        void onSendBtnClicked(EditText editText, String content);

        void onNumberClicked(EditText editText, String number);

        void onToggleVoiceBtnClicked();

        void onToggleExtendClicked();

        void onToggleEmojiconClicked();

        void onEditTextClicked();

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }

    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the window token of getEditText(), so the subclass must return a field attached to a
     * window for the keyboard to close.
     */
    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getEditText().getWindowToken(), 0);
    }

    public abstract EditText getEditText();

    public abstract void onEmojiconInputEvent(CharSequence emojiContent);

    public abstract void onEmojiconDeleteEvent();

    public abstract void onTextInsert(CharSequence text);

    public abstract void onTextInsertAt(String username);

    public abstract void onNumberText(String number);

    /**
     * This hook is empty, so subclasses that need nothing when the extension panel closes need not
     * override it.
     */
    public void onExtendMenuContainerHide() {
    }
}
