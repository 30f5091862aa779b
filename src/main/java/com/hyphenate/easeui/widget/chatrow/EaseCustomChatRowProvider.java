/*
 * The row type is chosen from an EMMessage, while the row presenter is built from the app's
 * ChatMsgBean together with its list position and adapter.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.ChatMsgVo;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/** Lets a chat screen supply its own row types. */
public interface EaseCustomChatRowProvider {
    int getCustomChatRowTypeCount();

    int getCustomChatRowType(EMMessage message);

    EaseChatRowPresenter getCustomChatRow(ChatMsgVo.VariablesBean.ChatMsgBean message, int position, BaseAdapter adapter);
}
