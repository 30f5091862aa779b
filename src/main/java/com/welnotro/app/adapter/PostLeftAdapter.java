/*
 * Binds a two-type list of forum entries. Type 0 rows show a heading, and type 1 rows show an
 * entry that is marked as chosen when its fid equals the adapter's current fid. Every bind reads
 * the night-mode flag from OtherUtils, so isNightModel and upDataFid just trigger a full rebind to
 * repaint colors or move the chosen mark. A tap on an entry's mark icon goes to the listener set
 * by setOnFavClickListener, if one is set.
 */
package com.welnotro.app.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.HomeVo;

import java.util.List;

public class PostLeftAdapter extends BaseMultiItemQuickAdapter<HomeVo.ForumlistBean, BaseViewHolder> {

    /**
     * The fid of the chosen entry, compared by equals against each type 1 item; when null, no row
     * matches.
     */
    private String fid;

    public PostLeftAdapter(List data, String fid) {
        super(data);
        // Each item's own type value picks the layout: 0 gets the heading layout and 1 gets the
        // entry layout.
        addItemType(0, R.layout.item_student_title);
        addItemType(1, R.layout.item_student);
        this.fid = fid;
    }

    /**
     * The adapter holds no night-mode state; rebinding every row makes convert re-read the global
     * flag.
     */
    public void isNightModel() {
        notifyDataSetChanged();
    }

    public void upDataFid(String fid) {
        this.fid = fid;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeVo.ForumlistBean item) {
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.tv_name, item.getName() + "");
                helper.setTextColor(R.id.tv_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_4d_night : R.color.color_4d));
                helper.setBackgroundColor(R.id.home_list,CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_f7_night : R.color.color_f7));
                helper.setBackgroundColor(R.id.line_view,CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));
                break;
            case 1:
                helper.setText(R.id.tv_name, item.getName() + "");
                helper.setTextColor(R.id.tv_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_33_night : R.color.color_33));
                helper.setBackgroundColor(R.id.home_list,CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
                helper.setBackgroundColor(R.id.line_view,CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));
                // The else branch must hide the icon and reset the color because row views are
                // recycled, and a row that once showed the chosen entry would otherwise keep its
                // mark.
                if (item.getFid() != null && item.getFid().equals(fid)) {
                    helper.setImageResource(R.id.iv_fav, R.mipmap.icon_pop_choice);
                    helper.setVisible(R.id.iv_fav, true);
                    helper.setTextColor(R.id.tv_name, Color.parseColor("#0172C2"));
                } else {
                    helper.setVisible(R.id.iv_fav, false);
                    helper.setTextColor(R.id.tv_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_4d_night : R.color.color_4d));
                }


                // A new listener replaces the old one on every bind, so it always captures the
                // item now shown, and the position is read at click time so it follows later
                // moves.
                helper.getView(R.id.iv_fav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick((ImageView) v, item, helper.getAdapterPosition());
                        }
                    }
                });

                break;
        }
    }

    public void setOnFavClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ImageView imageView, HomeVo.ForumlistBean item, int pos);
    }
}
