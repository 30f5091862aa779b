/*
 * Binds saved forums ("collected boards") into list rows. Each row shows the forum's name, which
 * getTitle looks up by fid in home data cached at construction, along with a date, an HTML-decoded
 * title and two counts. Colours are chosen from the night-mode flag on each bind, so isNightModel
 * and setSelection work by rebinding every row. Delete taps go to the registered DeleteListener
 * with the item and its position at tap time.
 */
package com.welnotro.app.adapter;

import android.text.Html;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.HomeVo;
import com.welnotro.app.vo.MyCollectBanItemVo;

import java.util.List;

public class MyCollectThemeAdapter extends BaseQuickAdapter<MyCollectBanItemVo, BaseViewHolder> {

    DeleteListener deleteListener;
    /**
     * Filled in the constructor, and filled again lazily by getTitle if it is null.
     */
    HomeVo subData = null;
    public MyCollectThemeAdapter(List<MyCollectBanItemVo> data) {
        super(R.layout.item_my_collect_ban, data);
        subData = OtherUtils.INSTANCE.getHomeData();
    }

    /**
     * Only forces a full rebind so the night-mode colours are applied again.
     */
    public void isNightModel() {
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MyCollectBanItemVo item) {


        // Seconds are turned into milliseconds in long arithmetic before formatting.
        helper.setText(R.id.tv_time2, Utils.formatDate(item.getDateline() * 1000L));
        // The name column shows the forum name found by fid, or "" when no forum in the home data
        // matches.
        helper.setText(R.id.tv_name, getTitle(item.getFid()));
        // The title goes to Html.fromHtml unchanged, without the extra "&amp;" unescaping that the
        // post list applies.
        helper.setText(R.id.tv_title, Html.fromHtml(item.getTitle()));
        // The views slot shows the post count and the comments slot shows the thread count.
        helper.setText(R.id.tv_views_num, item.getPosts());
        helper.setText(R.id.tv_comment_num, item.getThreads());
        helper.setBackgroundColor(R.id.background_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
        helper.setTextColor(R.id.tv_title, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_01_night : R.color.color_01));
        helper.setBackgroundColor(R.id.line_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));

        helper.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken when the tap happens, so it follows any insertions or
                // removals made since the bind.
                if (deleteListener != null) deleteListener.delete(item, helper.getAdapterPosition());
            }
        });
    }
    private int position;

    /**
     * Linear scan in which a later match overwrites an earlier one; the result is "" when nothing
     * matches.
     */
    public String getTitle(String fid) {
        if (subData == null) subData = OtherUtils.INSTANCE.getHomeData();
        String string = "";
        for (int b = 0; b < subData.getForumlist().size(); b ++) {
            if (subData.getForumlist().get(b).getFid().equals(fid)) {
                string = subData.getForumlist().get(b).getName();
            }
        }
        return string;
    }

    /**
     * Stores the selection and triggers a rebind of every row.
     */
    public void setSelection(int selection) {
        this.position = selection;
        notifyDataSetChanged();
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface DeleteListener {
        void delete(MyCollectBanItemVo item, int pos);
    }
}
