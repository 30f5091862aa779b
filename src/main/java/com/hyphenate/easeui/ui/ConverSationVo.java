/*
 * Holds one conversation's user fields and message list. Reads of the list never return null, and
 * the load and mark methods change nothing.
 */
package com.hyphenate.easeui.ui;

import java.util.ArrayList;
import java.util.List;

public class ConverSationVo {
    public String userName;
    public String fuid;
    public String uid;
    public List<ChatMsgVo.VariablesBean.ChatMsgBean> listMsgs;
    /**
     * Creates the list on first use, so callers can add to the result and later calls see those
     * additions.
     */
    public List<ChatMsgVo.VariablesBean.ChatMsgBean> getAllMessages() {
        if (listMsgs == null) {
            listMsgs = new ArrayList<>();
        }
        return listMsgs;
    }

    /**
     * Reports 0 while the list is null and, unlike getAllMessages, does not create it.
     */
    public int getAllMsgCount() {
        if (listMsgs != null) {
            return listMsgs.size();
        }
        return 0;
    }

    public void markAllMessagesAsRead() {

    }

    /**
     * Returns a new empty list on every call, whatever id and page size are given.
     */
    public List<ChatMsgVo.VariablesBean.ChatMsgBean> loadMoreMsgFromDB(String messageId, int pagesize) {
        return new ArrayList<>();
    }

    public void markMessageAsRead(String messageId) {

    }

    public void clearAllMessages() {

    }
}
