package com.welnotro.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose rows slide left to show the delete button at their right end (the row's last child).
 * A swipe opens the row, a swipe back or a scroll of the list closes it.
 */
public class SlideRecyclerView extends RecyclerView {

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull ViewHolder vh, @NonNull ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull ViewHolder vh, int direction) {
                int width = menuWidth(vh);
                vh.itemView.setTranslationX(0);
                vh.itemView.scrollTo(direction == ItemTouchHelper.LEFT ? width : 0, 0);
                if (getAdapter() != null) getAdapter().notifyItemChanged(vh.getAdapterPosition(), "slide");
            }

            @Override
            public float getSwipeThreshold(@NonNull ViewHolder vh) {
                return 0.2f;
            }
        }).attachToRecyclerView(this);
    }

    private static int menuWidth(ViewHolder vh) {
        if (vh.itemView instanceof android.view.ViewGroup) {
            android.view.ViewGroup row = (android.view.ViewGroup) vh.itemView;
            if (row.getChildCount() > 1) return row.getChildAt(row.getChildCount() - 1).getWidth();
        }
        return 0;
    }

    /** Closes any open row. */
    public void closeMenu() {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).scrollTo(0, 0);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) closeMenu();
    }
}
