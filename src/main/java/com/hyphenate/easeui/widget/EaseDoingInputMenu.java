/*
 * Builds a chat input bar: a primary text row above a container that holds either an emoji panel
 * or an extend menu. The constructor inflates the layout and hides the lower panels. init must
 * then run once: it adds the primary and emoji menus (default or custom ones set earlier), wires
 * their callbacks in processChatMenu, and initialises the extend menu. Typing, send, number,
 * voice-touch and big-emoji events go to a ChatInputMenuListener that can be set at any time.
 * toggleMore and toggleEmojicon switch between the panels, and a closed container opens 50 ms
 * after the keyboard hide request. onBackPressed collapses an open container.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenuBase;

import java.util.ArrayList;
import java.util.List;

public class EaseDoingInputMenu extends LinearLayout {

    /**
     * The container's visibility decides whether a lower panel counts as open; toggleMore,
     * toggleEmojicon and onBackPressed all test it first.
     */
    protected FrameLayout chatExtendMenuContainer;
    /**
     * Stays null until init or setCustomEmojiconMenu sets it, and processChatMenu needs it
     * non-null.
     */
    protected EaseEmojiconMenuBase emojiconMenu;
    FrameLayout primaryMenuContainer;
    FrameLayout emojiconMenuContainer;
    public EaseChatPrimaryMenuBase chatPrimaryMenu;
    /**
     * The extend menu comes from the inflated layout, so it exists right after construction,
     * unlike the primary and emoji menus.
     */
    protected EaseChatExtendMenu iamgeMenu;
    protected LayoutInflater layoutInflater;
    private ChatInputMenuListener listener;
    private Context context;
    /**
     * Becomes true only at the end of init and makes later init calls return at once.
     */
    private boolean inited;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs
     * this view.
     */
    private Handler handler = new Handler();

    public EaseDoingInputMenu(Context context) {
        super(context);
        init(context, null);
    }

    public EaseDoingInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * defStyle is ignored; this constructor behaves exactly like the two-argument one.
     */
    public EaseDoingInputMenu(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * The layout is inflated with this view as root, so its children attach here directly. The
     * emoji container and extend menu start GONE, so only the primary row shows at first.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.ease_widget_chat_input_menu, this);
        primaryMenuContainer = (FrameLayout) findViewById(R.id.primary_menu_container);
        emojiconMenuContainer = (FrameLayout) findViewById(R.id.emojicon_menu_container);
        chatExtendMenuContainer = (FrameLayout) findViewById(R.id.extend_menu_container);
        emojiconMenuContainer.setVisibility(GONE);
        iamgeMenu = (EaseChatExtendMenu) findViewById(R.id.extend_menu);
        iamgeMenu.setVisibility(GONE);
    }

    /**
     * init view
     *
     * @param emojiconGroupList
     */
    public void init(List<EaseEmojiconGroupEntity> emojiconGroupList) {
        // A second call stops here. Otherwise it would add views that already have a parent, which
        // Android rejects with an IllegalStateException.
        if (inited) {
            return;
        }

        // A primary menu set through setCustomPrimaryMenu beforehand is kept. The default is
        // inflated with no parent, and its root must be an EaseChatPrimaryMenu for the cast to
        // work.
        if(chatPrimaryMenu == null) {
            chatPrimaryMenu = (EaseChatPrimaryMenu) layoutInflater.inflate(R.layout.ease_layout_chat_primary_menu, null);
        }
        primaryMenuContainer.addView(chatPrimaryMenu);

        if(emojiconMenu == null) {
            emojiconMenu = (EaseEmojiconMenu) layoutInflater.inflate(R.layout.ease_layout_emojicon_menu, null);

            // Only the default emoji menu uses the group list; a null list becomes an empty one. A
            // custom emoji menu ignores the argument.
            if (emojiconGroupList == null) {
                emojiconGroupList = new ArrayList<EaseEmojiconGroupEntity>();
            }
            ((EaseEmojiconMenu) emojiconMenu).init(emojiconGroupList);
        }

        emojiconMenuContainer.addView(emojiconMenu);

        // Runs only after both menus are assigned, because it registers callbacks on each of them.
        processChatMenu();

        iamgeMenu.init();
        inited = true;
    }

    /**
     * init view<br/>
     * use default emoji icons
     */
    public void init() {
        init(null);
    }

    /**
     * set custom emoji input view
     *
     * @param emojiconMenu
     */
    public void setCustomEmojiconMenu(EaseEmojiconMenuBase emojiconMenu) {
        // Takes effect only before init; after init the new menu is neither added to a container
        // nor wired.
        this.emojiconMenu = emojiconMenu;
    }

    /**
     * set custom primary menu
     *
     * @param primaryMenu
     */
    public void setCustomPrimaryMenu(EaseChatPrimaryMenuBase primaryMenu) {
        // Like setCustomEmojiconMenu, this must come before init to be used.
        chatPrimaryMenu = primaryMenu;
    }

    /**
     * get primary menu view<br/>
     * use to get input editText {@link EaseChatPrimaryMenuBase#getEditText()}
     *
     * @return
     */
    public EaseChatPrimaryMenuBase getPrimaryMenu() {
        return chatPrimaryMenu;
    }

    /**
     * get extend menu
     *
     * @return
     */
    public EaseChatExtendMenu getExtendMenu() {
        return iamgeMenu;
    }

    /**
     * get emoji icon input view
     *
     * @return
     */
    public EaseEmojiconMenuBase getEmojiconMenu() {
        return emojiconMenu;
    }

    /**
     * register menu item<br/>
     * this will regist in the end
     *
     * @param name
     * @param drawableRes
     * @param itemId
     * @param listener
     */
    public void registerExtendMenuItem(String name, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        iamgeMenu.registerMenuItem(name, drawableRes, itemId, listener);
    }

    /**
     * register menu item<br/>
     * this will regist in the end
     *
     * @param nameRes
     * @param drawableRes
     * @param itemId
     * @param listener
     */
    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        iamgeMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
    }

    /**
     * set chat input menu listener
     *
     * @param listener
     */
    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    /**
     * process chat menu
     */
    protected void processChatMenu() {
        // Each callback reads listener at event time, so a listener set after init still receives
        // events, and a null listener just drops them.
        chatPrimaryMenu.setChatPrimaryMenuListener(new EaseChatPrimaryMenuBase.EaseChatPrimaryMenuListener() {

            @Override
            public void onTyping(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTyping(s, start, before, count);
                }
            }

            @Override
            public void onSendBtnClicked(EditText editText, String content) {
                if (listener != null) {
                    listener.onSendMessage(editText, content);
                }
            }

            @Override
            public void onNumberClicked(EditText editText, String number) {
                // Only the number is forwarded; the EditText is dropped.
                if (listener != null) {
                    listener.onNumberMessage(number);
                }
            }


            // Switching to voice input or tapping the text field closes any open lower panel.
            @Override
            public void onToggleVoiceBtnClicked() {
                hideExtendMenuContainer();
            }

            @Override
            public void onToggleExtendClicked() {
                toggleMore();
            }

            @Override
            public void onToggleEmojiconClicked() {
                toggleEmojicon();
            }

            @Override
            public void onEditTextClicked() {
                hideExtendMenuContainer();
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                if (listener != null) {
                    return listener.onPressToSpeakBtnTouch(v, event);
                }

                // Returns false when no listener is set, leaving the touch unconsumed.
                return false;
            }
        });

        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {

            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                // Small emojis become smiley-rendered text typed into the field, and those with
                // null emoji text are ignored. Big expressions are never typed; they go to the
                // listener.
                if (emojicon.getType() != EaseEmojicon.Type.BIG_EXPRESSION) {
                    if (emojicon.getEmojiText() != null) {
                        chatPrimaryMenu.onEmojiconInputEvent(
                                EaseSmileUtils.getSmiledText(context, emojicon.getEmojiText()));
                    }
                } else {
                    if (listener != null) {
                        listener.onBigExpressionClicked(emojicon);
                    }
                }
            }

            @Override
            public void onDeleteImageClicked() {
                chatPrimaryMenu.onEmojiconDeleteEvent();
            }
        });
    }



    /**
     * Delegates to the primary menu, which adds the text to the current draft without clearing it
     * first.
     */
    public  void insertText(String text){
    ((EaseChatPrimaryMenuBase)getPrimaryMenu()).onTextInsert(text);
    }

    /**
     * Any draft text is lost before the mention is inserted.
     */
    public void onTextInsertAt(String username){

        // 先清空输入内容
        onTextClear();
        // 然后进行插入
        ((EaseChatPrimaryMenuBase)getPrimaryMenu()).onTextInsertAt(username);
    }

    /**
     * Like onTextInsertAt, this discards the draft before inserting the number.
     */
    public void onNumberText(String number){
        onTextClear();
        ((EaseChatPrimaryMenuBase)getPrimaryMenu()).onNumberText(number);
    }

    public void onTextClear(){
        ((EaseChatPrimaryMenuBase)getPrimaryMenu()).getEditText().setText("");
    }


    /**
     * When closed, it hides the keyboard and reveals the extend menu 50 ms later. Several taps
     * within those 50 ms each post a reveal, and they all leave the same state.
     */
    protected void toggleMore() {
        if (chatExtendMenuContainer.getVisibility() == View.GONE) {
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatExtendMenuContainer.setVisibility(View.VISIBLE);
                    iamgeMenu.setVisibility(View.VISIBLE);
                    emojiconMenu.setVisibility(View.GONE);
                }
            }, 50);
        } else {
            // Already open: with the emoji panel visible, this switches to the extend menu and
            // leaves the container open; otherwise it closes the container.
            if (emojiconMenu.getVisibility() == View.VISIBLE) {
                emojiconMenu.setVisibility(GONE);
                iamgeMenu.setVisibility(View.VISIBLE);
            } else {
                chatExtendMenuContainer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * When closed, it hides the keyboard and, 50 ms later, shows the container and emoji panel and
     * hides the extend menu.
     */
    protected void toggleEmojicon() {
        if (chatExtendMenuContainer.getVisibility() == View.GONE) {
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatExtendMenuContainer.setVisibility(View.VISIBLE);
                    iamgeMenu.setVisibility(View.GONE);
                    emojiconMenuContainer.setVisibility(View.VISIBLE);
                    emojiconMenu.setVisibility(View.VISIBLE);
                }
            }, 50);
        } else {
            // Already open: with the emoji panel visible, this closes the container; otherwise it
            // switches to the emoji panel and leaves the container open.
            if (emojiconMenu.getVisibility() == View.VISIBLE) {
                // Closing here leaves the extend menu's visibility as it was.
                chatExtendMenuContainer.setVisibility(View.GONE);
                emojiconMenu.setVisibility(View.GONE);
            } else {
                iamgeMenu.setVisibility(GONE);
                emojiconMenuContainer.setVisibility(View.VISIBLE);
                emojiconMenu.setVisibility(View.VISIBLE);

            }
        }

    }

    private void hideKeyboard() {
       chatPrimaryMenu.hideKeyboard();
    }

    /**
     * Hides the extend menu, emoji panel and container, then tells the primary menu the container
     * closed. emojiconMenuContainer keeps its visibility.
     */
    public void hideExtendMenuContainer() {
        iamgeMenu.setVisibility(View.GONE);
        emojiconMenu.setVisibility(View.GONE);
        chatExtendMenuContainer.setVisibility(View.GONE);
        chatPrimaryMenu.onExtendMenuContainerHide();
    }

    /**
     * check if extend menu or emojicon menu load
     *
     * @return
     */
    public boolean onBackPressed() {
        // Returns false after collapsing an open panel. The caller should run its own back
        // handling only when this returns true.
        if (chatExtendMenuContainer.getVisibility() == View.VISIBLE) {
            hideExtendMenuContainer();
            return false;
        } else {
            return true;
        }
    }

    /**
     * chat input menu listener
     */
    public interface ChatInputMenuListener {
        /**
         * Called from the send button with the field and its text.
         */
        void onSendMessage(EditText editText, String message);

        /**
         * Receives the clicked number from the primary menu.
         */
        void onNumberMessage(String number);
        /**
         * on text input changed
         */
        void onTyping(CharSequence s, int start, int before, int count);

        /**
         * on press speak button touch listener
         * @param v
         * @param event
         * @return false continue event
         */
        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        /**
         * on big icon clicked
         *
         * @param emojicon
         */
        void onBigExpressionClicked(EaseEmojicon emojicon);

    }
}
