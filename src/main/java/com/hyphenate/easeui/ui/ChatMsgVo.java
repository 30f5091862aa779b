/*
 * Gson maps the forum's JSON reply for one conversation onto these beans. The top-level Variables
 * object becomes a VariablesBean, whose list holds one ChatMsgBean per message. Apart from
 * Variables, each field takes its JSON key from its own name, so renaming a field changes the key
 * it reads. When EaseChatMessageList draws a row, it reads message, dateline and msgDirection.
 */
package com.hyphenate.easeui.ui;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/** The forum's private messages of one conversation (module=mypm). */
public class ChatMsgVo {
    /**
     * The JSON key is capitalised, so the annotation is what binds it to this lower-case field.
     */
    @SerializedName("Variables")
    private VariablesBean variables;

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    /**
     * Holds one page of the conversation, as the server reports it: page number, count, page size
     * and that page's messages.
     */
    public static class VariablesBean {
        private int page;
        private int count;
        private int perpage;
        /**
         * The list starts empty, so a reply without a list key leaves an empty list rather than
         * null.
         */
        private List<ChatMsgBean> list = new ArrayList<>();

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getPerpage() {
            return perpage;
        }

        public void setPerpage(int perpage) {
            this.perpage = perpage;
        }

        public List<ChatMsgBean> getList() {
            return list;
        }

        public void setList(List<ChatMsgBean> list) {
            this.list = list;
        }

        /**
         * One private message. Every field is filled by Gson from the key of the same name.
         */
        public static class ChatMsgBean {
            private String pmid;
            private String plid;
            /**
             * The message body as HTML. The list strips its img tags into separate pictures, shows
             * emoticon tokens as icons, and makes links tappable.
             */
            private String message;
            /**
             * A time in seconds, held as text. EaseUserUtils.showTime turns it into "HH:mm" for
             * today; text that does not parse is shown as it stands.
             */
            private String dateline;
            /**
             * The value 1 marks a message this user sent, shown on the right in a green bubble.
             * Any other value is drawn as received, on the left in a white bubble.
             */
            private int msgDirection;
            /**
             * Read and written only through its accessors; the row drawing here does not look at
             * it.
             */
            private int msgType;
            private String touid;
            private String tousername;
            private String msgfromid;
            private String msgfrom;
            private String authorid;
            private String currentUid;
            private String msgtitle;
            private String chatNumber;
            private String author;
            /**
             * This field is separate from dateline. The list shows dateline, not this value.
             */
            private String msgTime;
            private String postUrl;
            private String type;

            public String getPmid() {
                return pmid;
            }

            public void setPmid(String pmid) {
                this.pmid = pmid;
            }

            public String getPlid() {
                return plid;
            }

            public void setPlid(String plid) {
                this.plid = plid;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public int getMsgDirection() {
                return msgDirection;
            }

            public void setMsgDirection(int msgDirection) {
                this.msgDirection = msgDirection;
            }

            public int getMsgType() {
                return msgType;
            }

            public void setMsgType(int msgType) {
                this.msgType = msgType;
            }

            public String getTouid() {
                return touid;
            }

            public void setTouid(String touid) {
                this.touid = touid;
            }

            public String getTousername() {
                return tousername;
            }

            public void setTousername(String tousername) {
                this.tousername = tousername;
            }

            public String getMsgfromid() {
                return msgfromid;
            }

            public void setMsgfromid(String msgfromid) {
                this.msgfromid = msgfromid;
            }

            public String getMsgfrom() {
                return msgfrom;
            }

            public void setMsgfrom(String msgfrom) {
                this.msgfrom = msgfrom;
            }

            public String getAuthorid() {
                return authorid;
            }

            public void setAuthorid(String authorid) {
                this.authorid = authorid;
            }

            public String getCurrentUid() {
                return currentUid;
            }

            public void setCurrentUid(String currentUid) {
                this.currentUid = currentUid;
            }

            public String getMsgtitle() {
                return msgtitle;
            }

            public void setMsgtitle(String msgtitle) {
                this.msgtitle = msgtitle;
            }

            public String getChatNumber() {
                return chatNumber;
            }

            public void setChatNumber(String chatNumber) {
                this.chatNumber = chatNumber;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getMsgTime() {
                return msgTime;
            }

            public void setMsgTime(String msgTime) {
                this.msgTime = msgTime;
            }

            public String getPostUrl() {
                return postUrl;
            }

            public void setPostUrl(String postUrl) {
                this.postUrl = postUrl;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
