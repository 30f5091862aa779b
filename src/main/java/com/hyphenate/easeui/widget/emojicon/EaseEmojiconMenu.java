/*
 * Builds the emoticon panel in code. init flattens every group's icons into one seven-column grid,
 * ends it with a delete key and puts the grid in a fixed-height scroll view. Taps go to the
 * listener held by EaseEmojiconMenuBase.
 */
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.model.EaseDefaultEmojiconDatas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A grid of the emoticons (the default set when no group is given) and a delete key. */
public class EaseEmojiconMenu extends EaseEmojiconMenuBase {

    public EaseEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void init(List<EaseEmojiconGroupEntity> groups) {
        List<EaseEmojicon> emojicons = new ArrayList<>();
        for (EaseEmojiconGroupEntity group : groups) emojicons.addAll(group.getEmojiconList());
        // Falls back to the default set when the list of groups is empty or every group has no
        // icons.
        if (emojicons.isEmpty()) emojicons.addAll(Arrays.asList(EaseDefaultEmojiconDatas.getData()));
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(7);
        // Cell side of 40dp converted to pixels and truncated; at density 2.75 that is 110.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (final EaseEmojicon emojicon : emojicons) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(emojicon.getIcon());
            icon.setContentDescription(emojicon.getEmojiText());
            icon.setOnClickListener(v -> {
                // The listener is read at tap time, so it can be set after init; with none set,
                // the tap does nothing.
                if (listener != null) listener.onExpressionClicked(emojicon);
            });
            grid.addView(icon, new GridLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(size, size)));
        }
        TextView delete = new TextView(getContext());
        delete.setText("⌫");
        delete.setOnClickListener(v -> {
            if (listener != null) listener.onDeleteImageClicked();
        });
        // Added after all the icons, the delete key takes the next free cell of the grid.
        grid.addView(delete);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(grid);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (200 * getResources().getDisplayMetrics().density)));
    }
}
