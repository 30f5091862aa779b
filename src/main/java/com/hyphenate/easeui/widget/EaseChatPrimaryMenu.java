/*
 * A reply bar that forwards every button tap and text change to the listener inherited from
 * EaseChatPrimaryMenuBase; taps are ignored while no listener is set. Emoticon, delete and insert
 * events from the rest of the input menu arrive through the overridden methods and edit this field
 * at the cursor. An EmojiListener, when set, takes emoticons instead of the field.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.easeui.R;

/**
 * The text field with the emoticon, more and send buttons. An emoticon goes to the emoji listener when one
 * is set (the new-thread screens put it in their own fields), else into this field.
 */
public class EaseChatPrimaryMenu extends EaseChatPrimaryMenuBase {
    public View edittext_layout;
    private final EditText editText;
    private final TextView numberView;
    private EmojiListener emojiListener;

    public interface EmojiListener {
        void onEmoji(CharSequence emoji);
    }

    public EaseChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_primary_menu, this);
        edittext_layout = findViewById(R.id.edittext_layout);
        editText = findViewById(R.id.et_sendmessage);
        numberView = findViewById(R.id.tv_number);
        // The indicator's current text, such as "1/3", goes to the listener with the field.
        numberView.setOnClickListener(v -> {
            if (listener != null) listener.onNumberClicked(editText, numberView.getText().toString());
        });
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            // The full, untrimmed text is handed over, and the field is left as it is. Trimming
            // and clearing are up to the listener's side.
            if (listener != null) listener.onSendBtnClicked(editText, editText.getText().toString());
        });
        findViewById(R.id.iv_face).setOnClickListener(v -> {
            if (listener != null) listener.onToggleEmojiconClicked();
        });
        findViewById(R.id.btn_more).setOnClickListener(v -> {
            if (listener != null) listener.onToggleExtendClicked();
        });
        editText.setOnClickListener(v -> {
            if (listener != null) listener.onEditTextClicked();
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every edit, including inserts made by the methods below.
                if (listener != null) listener.onTyping(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * When set, this listener takes emoticon picks instead of the field. Passing null routes them
     * back into the field.
     */
    public void setEmojiListener(EmojiListener emojiListener) {
        this.emojiListener = emojiListener;
    }

    @Override
    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onEmojiconInputEvent(CharSequence emojiContent) {
        if (emojiListener != null) {
            emojiListener.onEmoji(emojiContent);
        } else {
            // The emoticon token is inserted at the start of the current selection, so a selected
            // range is kept rather than replaced.
            editText.getText().insert(editText.getSelectionStart(), emojiContent);
        }
    }

    @Override
    public void onEmojiconDeleteEvent() {
        // A delete key event removes what a backspace would, one character before the cursor.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void onTextInsert(CharSequence text) {
        editText.getText().insert(editText.getSelectionStart(), text);
        // Focus moves to the field so the user can keep typing after the inserted text.
        editText.requestFocus();
    }

    /** Starts the input with the prefix and a colon, as "回复name:" of a reply to a floor. */
    @Override
    public void onTextInsertAt(String username) {
        // Only a colon is added, with no "@" or space; for example, "回复abc" becomes "回复abc:" at
        // the cursor.
        onTextInsert(username + ":");
    }

    /** Shows the page indicator ("1/3"), which opens the page picker. */
    @Override
    public void onNumberText(String number) {
        // The indicator is shown with the new text, and nothing in this class hides it again.
        numberView.setText(number);
        numberView.setVisibility(VISIBLE);
    }
}
