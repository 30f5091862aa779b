/*
 * Binds saved ("collected") posts into list rows, each showing a formatted date, author,
 * HTML-decoded title, view and reply counts, and a circular avatar fetched by author id. Row
 * colours are picked on every bind from the shared night-mode flag, so isNightModel and
 * setSelection only need to trigger a full rebind to restyle the list. A tap on a row's delete
 * control is passed to the registered DeleteListener with the item and its current position; the
 * adapter never removes the row itself. getTitle maps a forum id to its name using home data
 * cached when the adapter is built.
 */
package com.welnotro.app.adapter;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.HomeVo;
import com.welnotro.app.vo.MyCollectItemVo;

import java.util.List;

public class MyCollectPostAdapter extends BaseQuickAdapter<MyCollectItemVo, BaseViewHolder> {

    /**
     * Stays null until setDeleteListener is called; delete taps are ignored while it is null.
     */
    DeleteListener deleteListener;
    /**
     * Loaded in the constructor and loaded again on demand in getTitle if it is still null.
     */
    HomeVo subData = null;
    public MyCollectPostAdapter(List<MyCollectItemVo> data) {
        super(R.layout.item_my_collect_post, data);
        subData = OtherUtils.INSTANCE.getHomeData();
    }

    /**
     * Takes no argument and returns nothing; it only forces every row to rebind so convert reads
     * the night-mode flag again.
     */
    public void isNightModel() {
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MyCollectItemVo item) {
        // The dateline is in seconds. The long literal keeps the multiplication in long
        // arithmetic, so 1,700,000,000 becomes 1,700,000,000,000 ms rather than overflowing an
        // int.
        helper.setText(R.id.tv_time2, Utils.formatDate(item.getDateline() * 1000L));
        helper.setText(R.id.tv_name, item.getAuthor());
        String title = item.getTitle();
        // Undoes one level of escaping before Html.fromHtml, so "&amp;lt;" becomes "&lt;" and then
        // shows as "<".
        if (title.indexOf("&amp;") != -1) {
            title = title.replace("&amp;", "&");
        }
        helper.setText(R.id.tv_title, Html.fromHtml(title));
        helper.setText(R.id.tv_views_num, item.getViews());
        helper.setText(R.id.tv_comment_num, item.getReplies());
        // Each colour is chosen fresh from the night-mode flag on every bind, which is why a
        // rebind alone is enough to switch themes.
        helper.setBackgroundColor(R.id.background_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
        helper.setTextColor(R.id.tv_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_66_night : R.color.color_66));
        helper.setTextColor(R.id.tv_title, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_01_night : R.color.color_01));
        helper.setBackgroundColor(R.id.line_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));

        ImageView iv_header = (ImageView) helper.getView(R.id.iv_header);
        // Glide is bound to the application context, so the request is not tied to any activity's
        // lifecycle.
        Glide.with(CdApp.appContext)
                .load("https://forum.example/uc_server/avatar.php?uid=" + item.getAuthorid() + "&size=middle")
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(iv_header);
        // The subtitle view is hidden in every row of this list.
        helper.setVisible(R.id.tv_sub, false);

        // A new listener is set on each bind, replacing the one left by the item this recycled row
        // showed before.
        helper.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not at bind time, so it stays correct
                // after rows above have been added or removed; it can be RecyclerView.NO_POSITION
                // (-1) while the row is being removed.
                if (deleteListener != null) deleteListener.delete(item, helper.getAdapterPosition());
            }
        });
    }
    private int position;
    /**
     * Scans the whole forum list and keeps the last match. If no fid matches, it returns "". With
     * entries (2, "A") and (5, "B"), fid "5" gives "B" and fid "9" gives "".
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
     * Stores the selection and rebinds all rows.
     */
    public void setSelection(int selection) {
        this.position = selection;
        notifyDataSetChanged();
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface DeleteListener {
        void delete(MyCollectItemVo item, int pos);
    }
}
