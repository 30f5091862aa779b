/*
 * A four-column grid of tapped items, rebuilt from scratch whenever its contents change.
 * Registered actions come first and added pictures or files follow, so a cell's position counts
 * the actions first. Each cell hands its position and model to the listener stored on its model.
 * removePic depends on that numbering to find the added item.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachment tray below the input: the registered actions (camera, gallery, file) followed by the
 * pictures and files added so far. A tap hands the item's position and model to its listener.
 */
public class EaseChatExtendMenu extends GridLayout {
    /**
     * The fixed actions, always at the front of the grid.
     */
    private final List<ChatMenuItemModel> menuItems = new ArrayList<>();
    /**
     * The pictures and files, placed after menuItems. Their grid position minus menuItems.size()
     * gives their index here.
     */
    private final List<ChatMenuItemModel> addedItems = new ArrayList<>();

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int position, ChatMenuItemModel model);
    }

    public static class ChatMenuItemModel {
        public String name;
        public String image;
        public int image_res;
        public int id;
        public EaseChatExtendMenuItemClickListener clickListener;
    }

    public EaseChatExtendMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
    }

    public void init() {
        refresh();
    }

    public void registerMenuItem(String name, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        ChatMenuItemModel item = new ChatMenuItemModel();
        item.name = name;
        item.image_res = drawableRes;
        item.id = itemId;
        item.clickListener = listener;
        menuItems.add(item);
        // Each change redraws every cell, so positions are renumbered after any add or remove.
        refresh();
    }

    public void registerMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        registerMenuItem(getContext().getString(nameRes), drawableRes, itemId, listener);
    }

    public void addItem(ChatMenuItemModel item) {
        addedItems.add(item);
        refresh();
    }

    /** Removes the added item at the tray position (positions count the registered actions first). */
    public void removePic(int position) {
        // With two actions registered, position 3 maps to index 1 of addedItems. A position
        // outside that range removes nothing, but the grid is still redrawn.
        int index = position - menuItems.size();
        if (index >= 0 && index < addedItems.size()) addedItems.remove(index);
        refresh();
    }

    public void removeAll() {
        addedItems.clear();
        refresh();
    }

    private void refresh() {
        removeAllViews();
        List<ChatMenuItemModel> all = new ArrayList<>(menuItems);
        all.addAll(addedItems);
        // 64 dp converted to pixels; at a density of 2.0 the icon is 128 px square.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < all.size(); i++) {
            // The position is captured per cell at build time. That is why a full redraw is needed
            // after removals, to keep positions current.
            final int position = i;
            final ChatMenuItemModel item = all.get(i);
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            ImageView image = new ImageView(getContext());
            // A file path wins over a resource. An item with neither shows an empty image above
            // its name.
            if (item.image != null) {
                image.setImageBitmap(BitmapFactory.decodeFile(item.image));
            } else if (item.image_res != 0) {
                image.setImageResource(item.image_res);
            }
            cell.addView(image, new LinearLayout.LayoutParams(size, size));
            TextView label = new TextView(getContext());
            label.setText(item.name);
            cell.addView(label);
            cell.setOnClickListener(v -> {
                if (item.clickListener != null) item.clickListener.onClick(position, item);
            });
            addView(cell);
        }
    }
}
