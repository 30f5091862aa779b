/*
 * Adapter for the area-code list. Each item's itemType picks a head or city layout, and binding
 * sets the texts and day or night colours from OtherUtils. Only city rows are clickable, and the
 * listener gets the tapped view rather than a position.
 */
package com.welnotro.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.ItemBean;

import java.util.List;

/** The area-code list: a letter head row ("head") before each group of areas with their codes. */
public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int HEAD = 0;
    private static final int CITY = 1;
    private final List<ItemBean> items;
    private OnRecyclerViewClickListener listener;

    public CityAdapter(List<ItemBean> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnRecyclerViewClickListener listener) {
        this.listener = listener;
    }

    /** Recolours the rows for the current night mode. */
    public void isNightModel() {
        // Night mode is not stored here; rebinding every row makes onBindViewHolder read the
        // current mode again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any itemType other than "head", including null, gives a city row.
        return "head".equals(items.get(position).getItemType()) ? HEAD : CITY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == HEAD ? R.layout.item_head : R.layout.item_city, parent, false);
        if (viewType == CITY) {
            view.setOnClickListener(v -> {
                // The listener is looked up at click time, so one set after the rows exist still
                // receives taps.
                if (listener != null) listener.onItemClickListener(v);
            });
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemBean item = items.get(position);
        // Read once per bind, so each row's colours follow the mode at the moment that row is
        // bound.
        boolean night = OtherUtils.INSTANCE.isNightModel();
        if (getItemViewType(position) == HEAD) {
            TextView head = holder.itemView.findViewById(R.id.tv_item_head);
            head.setText(item.getItemName());
            head.setTextColor(CdApp.appContext.getColor(night ? R.color.color_99_night : R.color.color_99));
        } else {
            TextView name = holder.itemView.findViewById(R.id.tv_item_city);
            TextView code = holder.itemView.findViewById(R.id.tv_item_code);
            name.setText(item.getItemName());
            // Prefixes the code with a plus, so a code of 44 shows as "+44".
            code.setText("+" + item.getItemCode());
            name.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
            code.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
