/*
 * Shows a conversation's messages in a RecyclerView whose rows are built in code rather than from
 * a layout. Each bind reads the current message from ConverSationVo and draws its time and bubble:
 * text with emoticons and tappable links, then one image per img tag. After the host changes the
 * conversation, it calls refreshSelectLast or refreshSeekTo to redraw. A tap on a link publishes
 * its URL through EaseChatRowText.PositionObservable instead of opening it.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.easeui.ui.ChatMsgVo;
import com.hyphenate.easeui.ui.ConverSationVo;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;

import com.bumptech.glide.Glide;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The messages of a conversation: sent ones (msgDirection 1) on the right, received ones on the left, each
 * with its time. A tap on a message goes to the bubble listener; links in it are published.
 */
public class EaseChatMessageList extends RecyclerView {
    /**
     * Stays null until init; getItemCount guards against that, so the list is empty before init.
     */
    private ConverSationVo conversation;
    private BubbleClickListener bubbleClickListener;

    public interface BubbleClickListener {
        void onBubbleClick(ChatMsgVo.VariablesBean.ChatMsgBean message);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void init(ConverSationVo conversation, BubbleClickListener listener) {
        this.conversation = conversation;
        this.bubbleClickListener = listener;
        // A new adapter is created on each init, and it reads this conversation through
        // messages().
        setAdapter(new MessageAdapter());
    }

    /**
     * The list keeps no copy. Every count and bind asks the conversation again, so its current
     * contents are always what is drawn.
     */
    private List<ChatMsgVo.VariablesBean.ChatMsgBean> messages() {
        return conversation.getAllMessages();
    }

    /** Shows the messages again and scrolls to the last one. */
    public void refreshSelectLast() {
        if (getAdapter() == null) return;
        getAdapter().notifyDataSetChanged();
        if (!messages().isEmpty()) scrollToPosition(messages().size() - 1);
    }

    /** Shows the messages again and scrolls to the given one. */
    public void refreshSeekTo(int position) {
        if (getAdapter() == null) return;
        getAdapter().notifyDataSetChanged();
        // A position past the end only redraws, without scrolling.
        if (position < messages().size()) scrollToPosition(position);
    }

    /** A message's pictures: its img tags, and their addresses. */
    private static final Pattern IMAGE = Pattern.compile("<img[^>]*>");
    /**
     * Captures a double-quoted src attribute; for example, <img src="data/a.jpg"> yields
     * data/a.jpg.
     */
    private static final Pattern IMAGE_SRC = Pattern.compile("<img[^>]*src=\"([^\"]+)\"");

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // onBindViewHolder finds views by index: the row's child 0 is the time and child 1 the
            // bubble, whose child 0 is the text. Changing this order breaks binding.
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(24, 12, 24, 12);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView time = new TextView(parent.getContext());
            time.setTextColor(Color.parseColor("#999999"));
            time.setTextSize(11);
            row.addView(time);
            // the bubble takes its content's width: the text, then the message's pictures
            LinearLayout bubble = new LinearLayout(parent.getContext());
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(24, 16, 24, 16);
            TextView text = new TextView(parent.getContext());
            text.setMovementMethod(LinkMovementMethod.getInstance());
            bubble.addView(text);
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final ChatMsgVo.VariablesBean.ChatMsgBean message = messages().get(position);
            LinearLayout row = (LinearLayout) holder.itemView;
            // The row's gravity puts sent messages at the right edge and received ones at the
            // left.
            boolean sent = message.getMsgDirection() == 1;
            row.setGravity(sent ? Gravity.END : Gravity.START);
            ((TextView) row.getChildAt(0)).setText(message.getDateline() == null ? "" : EaseUserUtils.showTime(message.getDateline()));
            LinearLayout bubble = (LinearLayout) row.getChildAt(1);
            bubble.setBackgroundColor(Color.parseColor(sent ? "#C8E6C9" : "#FFFFFF"));
            String html = message.getMessage() == null ? "" : message.getMessage();
            TextView text = (TextView) bubble.getChildAt(0);
            // Image tags are cut out before Html.fromHtml, so the text shows no placeholder where
            // a picture was. The pictures are added below as separate views.
            text.setText(withLinks(IMAGE.matcher(html).replaceAll("")));
            // A message made only of pictures leaves no text, so the empty text view is hidden.
            text.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
            // Recycled rows still hold the pictures of their previous message. Everything after
            // the text view is dropped before this message's pictures are added.
            bubble.removeViews(1, bubble.getChildCount() - 1);
            Matcher picture = IMAGE_SRC.matcher(html);
            while (picture.find()) {
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                // Each picture is half the screen width, and its height follows the image's aspect
                // through adjustViewBounds.
                bubble.addView(image, new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
                String src = picture.group(1);
                // An address starting with "http", which includes https, is loaded as is. Any
                // other address is treated as relative to the forum's site.
                Glide.with(getContext()).load(src.startsWith("http") ? src : "https://forum.example/" + src).into(image);
            }
            View.OnClickListener click = v -> {
                if (bubbleClickListener != null) bubbleClickListener.onBubbleClick(message);
            };
            bubble.setOnClickListener(click);
            // The text view is clickable for its links and takes its own taps, so it needs the
            // same listener as the bubble.
            text.setOnClickListener(click);
        }

        @Override
        public int getItemCount() {
            return conversation == null ? 0 : messages().size();
        }
    }

    /** The message's HTML with emoticons, its links published through PositionObservable when tapped. */
    private CharSequence withLinks(String html) {
        // The order matters: the HTML becomes styled text first, then emoticon tokens get icons,
        // then each URLSpan is swapped for a ClickableSpan over the same range.
        SpannableStringBuilder text = new SpannableStringBuilder(EaseSmileUtils.getSmiledText(getContext(), Html.fromHtml(html)));
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span), end = text.getSpanEnd(span);
            // Removing the URLSpan stops the default handling, which would open the address. The
            // tap then only publishes the URL.
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    EaseChatRowText.PositionObservable.getInstance().publish(span.getURL());
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
