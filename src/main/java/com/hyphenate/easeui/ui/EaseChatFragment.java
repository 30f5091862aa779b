/*
 * Shows one private-message conversation and its reply bar, while the host screen does the loading
 * and sending through callbacks. setUpView connects the message list to the shared conversation
 * object and hooks pull-down to OnRefresh and a drag at the list's end to OnLoadMore. It also
 * fills the attachment tray and sends text through SendMsg. The helper, the callbacks and
 * extendMenuItemClickListener should be set before the view is created: the tray listener is read
 * once, at setup.
 */
package com.hyphenate.easeui.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EasePostDetailInputMenu;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * A conversation on the forum's private messages: the message list (pull down for older messages, drag on
 * at its end to reload), and the reply bar with emoticons and the attachment tray. The hosting screen loads and sends the
 * messages through setSendMsg, setOnRefresh and setOnLoadMore. Sending needs the message switch on
 * (appSwitchType) or a manager account (accountType).
 */
public class EaseChatFragment extends Fragment {
    /**
     * These ids travel with the camera and gallery tray items to extendMenuItemClickListener.
     */
    protected static final int ITEM_TAKE_PICTURE = 1;
    protected static final int ITEM_PICTURE = 2;

    public EasePostDetailInputMenu inputMenu;
    public EaseChatMessageList messageList;
    /**
     * The message list reads its messages from this object on every bind. The host therefore
     * updates it and then asks the list to refresh.
     */
    public ConverSationVo conversation = new ConverSationVo();
    /**
     * It is passed to the tray at setup, so assigning it later does not reach the items that are
     * already registered.
     */
    public EaseChatExtendMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener;
    /**
     * Sending is refused only when both this switch and accountType are false. Since this defaults
     * to true, sending works until the host turns it off.
     */
    public boolean appSwitchType = true;
    public boolean accountType;
    protected EaseChatFragmentHelper chatFragmentHelper;
    private SmartRefreshLayout refreshLayout;
    private SendMsg sendMsg;
    private OnRefresh onRefresh;
    private OnLoadMore onLoadMore;

    public interface SendMsg {
        void send(String message);
    }

    public interface OnRefresh {
        void onRefresh();
    }

    public interface OnLoadMore {
        void onLoadMore();
    }

    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(ChatMsgVo.VariablesBean.ChatMsgBean message);

        void onMessageBubbleLongClick(ChatMsgVo.VariablesBean.ChatMsgBean message);

        boolean onExtendMenuItemClick(int itemId, EaseChatExtendMenu.ChatMenuItemModel model);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateView(inflater, container, savedInstanceState, false);
    }

    /**
     * Inflates the layout only. The views are looked up in onViewCreated, once the view exists.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean roaming) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpView();
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper helper) {
        chatFragmentHelper = helper;
    }

    public void setSendMsg(SendMsg sendMsg) {
        this.sendMsg = sendMsg;
    }

    public void setOnRefresh(OnRefresh onRefresh) {
        this.onRefresh = onRefresh;
    }

    public void setOnLoadMore(OnLoadMore onLoadMore) {
        this.onLoadMore = onLoadMore;
    }

    protected void setUpView() {
        // requireView throws if it is called before the view is created, so setUpView must run
        // from onViewCreated or later.
        View view = requireView();
        conversation.getAllMessages();
        messageList = view.findViewById(R.id.message_list);
        messageList.init(conversation, message -> {
            if (chatFragmentHelper != null) chatFragmentHelper.onMessageBubbleClick(message);
        });
        refreshLayout = view.findViewById(R.id.chat_refresh_layout);
        // With no OnRefresh set, the spinner is closed at once so it does not hang. A host that
        // sets one must call finishRefresh when its load ends.
        refreshLayout.setOnRefreshListener(layout -> {
            if (onRefresh != null) onRefresh.onRefresh();
            else finishRefresh();
        });
        // dragging on at the end of the list reloads the newest page
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Fires when a drag starts while the list cannot scroll further down. Each such
                // drag at the bottom calls the host again, so repeated calls must be harmless.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !recyclerView.canScrollVertically(1) && onLoadMore != null) {
                    onLoadMore.onLoadMore();
                }
            }
        });
        inputMenu = view.findViewById(R.id.input_menu);
        registerExtendMenuItem();
        inputMenu.init(null);
        inputMenu.setChatInputMenuListener(new EasePostDetailInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(EditText editText, String message) {
                // When both flags are false, a toast is shown and nothing is sent. Otherwise text
                // that is blank after trimming is ignored, and the untrimmed text goes to the
                // host; for example "  hi " is sent as "  hi ". The field is not cleared here; the
                // host calls clearText.
                if (!appSwitchType && !accountType) {
                    Toast.makeText(getContext(), "私信功能暂未开放", Toast.LENGTH_SHORT).show();
                } else if (!message.trim().isEmpty() && sendMsg != null) {
                    sendMsg.send(message);
                }
            }

            @Override
            public void onNumberMessage(String number) {
            }

            @Override
            public void onTyping(CharSequence s, int start, int before, int count) {
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return false;
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
            }
        });
    }

    /** The camera and gallery entries of the attachment tray (positions 0 and 1). */
    protected void registerExtendMenuItem() {
        inputMenu.registerExtendMenuItem(R.string.attach_take_pic, R.drawable.ease_chat_takepic_selector, ITEM_TAKE_PICTURE, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.attach_picture, R.drawable.ease_chat_image_selector, ITEM_PICTURE, extendMenuItemClickListener);
    }

    /** Puts the chosen file's address into the input, to be sent with the text. */
    protected void sendFileByUri(Uri uri) {
        inputMenu.insertText(uri.toString());
    }

    protected void inputAtUsername(String username) {
        inputAtUsername(username, true);
    }

    protected void inputAtUsername(String username, boolean autoAddAtSymbol) {
        // For the username "abc", this inserts "@abc ", with a trailing space so the next word
        // starts apart.
        if (autoAddAtSymbol) inputMenu.insertText("@" + username + " ");
        else inputMenu.insertText(username);
    }

    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    protected boolean turnOnTyping() {
        return false;
    }

    /** Closes the emoticon or attachment panel when open; otherwise leaves the screen. */
    public void onBackPressed() {
        // The activity is closed when the menu returns true, or when the view was never set up and
        // inputMenu is still null.
        if (inputMenu == null || inputMenu.onBackPressed()) requireActivity().finish();
    }

    public void clearText() {
        inputMenu.onTextClear();
    }

    public void finishRefresh() {
        // refreshLayout is assigned only in setUpView, so calls made before the view exists do
        // nothing.
        if (refreshLayout != null) refreshLayout.finishRefresh();
    }

    public void finishLoadMore() {
    }
}
