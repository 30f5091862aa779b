/*
 * Binds forum search results as two row types. Type 0 rows are section headings shown with a "--"
 * prefix, and type 1 rows are entries marked as chosen when their fid equals the fid given at
 * construction. Colors follow the global night-mode flag, which is read on each bind. Unlike
 * PostLeftAdapter, this adapter gives no way to change the fid or force a rebind after
 * construction. Taps on the mark icon go to the listener set by setOnFavClickListener.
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

public class PostLeftAdapterSearch extends BaseMultiItemQuickAdapter<HomeVo.ForumlistBean, BaseViewHolder> {

    private String fid;

    public PostLeftAdapterSearch(List data, String fid) {
        super(data);
        addItemType(0, R.layout.item_student_title_search);
        addItemType(1, R.layout.item_student);
        this.fid = fid;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeVo.ForumlistBean item) {
        switch (helper.getItemViewType()) {
            case 0:
                // String concatenation turns a null name into "--null" rather than failing.
                helper.setText(R.id.tv_name, "--" + item.getName());
                helper.setTextColor(R.id.tv_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_4d_night : R.color.color_4d));
                helper.setBackgroundColor(R.id.background_view_title, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_f7_night : R.color.color_f7));
                break;
            case 1:
                helper.setText(R.id.tv_name, item.getName() + "");
                helper.setTextColor(R.id.tv_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_4d_night : R.color.color_4d));
                helper.setBackgroundColor(R.id.line_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_f7_night : R.color.color_f7));
                helper.setBackgroundColor(R.id.home_list, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));

                // Both branches set icon visibility and text color, so a recycled row drops a mark
                // left by an earlier item.
                if (item.getFid() != null && item.getFid().equals(fid)) {
                    helper.setImageResource(R.id.iv_fav, R.mipmap.icon_pop_choice);
                    helper.setVisible(R.id.iv_fav, true);
                    helper.setTextColor(R.id.tv_name, Color.parseColor("#0172C2"));
                } else {
                    helper.setVisible(R.id.iv_fav, false);
                    helper.setTextColor(R.id.tv_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_4d_night : R.color.color_4d));
                }


                // The listener is reattached on every bind, so a click reports the item currently
                // shown, and getAdapterPosition is taken at click time.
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
