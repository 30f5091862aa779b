/*
 * Hands out one lazily created shared instance; its listener and download methods take their
 * arguments and return without doing anything.
 */
package com.hyphenate.easeui.ui;

import com.hyphenate.EMMessageListener;

public class ChatManager {

    public static ChatManager manager;

    /**
     * The first call creates the instance and later calls return that same object, unless code
     * reassigns the public field.
     */
    public static ChatManager getManager() {
        if (manager == null) {
            manager = new ChatManager();
        }
        return manager;
    }

    public static void addMessageListener(EaseChatFragment easeChatFragment) {

    }

    public void downloadAttachment(ChatMsgVo.VariablesBean.ChatMsgBean msg) {
    }

    public void removeMessageListener(EaseChatFragment easeChatFragment) {

    }

    public void downloadThumbnail(ChatMsgVo.VariablesBean.ChatMsgBean msg) {

    }

    public void addMessageListener(EMMessageListener msgListener) {

    }
}
