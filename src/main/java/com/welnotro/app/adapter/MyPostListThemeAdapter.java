/*
 * Binds the user's own threads into rows, each with a cleaned-up date string, a forum name looked
 * up by fid, an HTML-decoded subject and view and reply counts. Colours follow the night-mode flag
 * read on each bind, so isNightModel and setSelection only rebind the list. A tap on a row's
 * thread area opens PostDetailAct with that thread's tid through the host activity.
 */
package com.welnotro.app.adapter;

import android.text.Html;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.ui.home.PostDetailAct;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.HomeVo;
import com.welnotro.app.vo.MyThemeVo;

import java.util.List;

public class MyPostListThemeAdapter extends BaseQuickAdapter<MyThemeVo.VariablesBean.DataBean, BaseViewHolder> {
    BaseActivity activity;
    /**
     * Set in the constructor and loaded again inside getTitle if it is null.
     */
    HomeVo subData = null;
    public MyPostListThemeAdapter(List<MyThemeVo.VariablesBean.DataBean> data, BaseActivity activity) {
        super(R.layout.item_my_post_theme, data);
        subData = OtherUtils.INSTANCE.getHomeData();
        this.activity = activity;
    }

    /**
     * Forces a rebind so the colour choices in convert are made again.
     */
    public void isNightModel() {
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MyThemeVo.VariablesBean.DataBean item) {
        // The dateline arrives as preformatted text. "&nbsp;" is removed rather than turned into a
        // space, e.g. "2&nbsp;days" becomes "2days".
        helper.setText(R.id.tv_time2, item.getDateline().replace("&nbsp;", ""));
        // Shows the name of the forum the thread belongs to, or "" if its fid is not in the home
        // data.
        helper.setText(R.id.tv_name, getTitle(item.getFid()));
        helper.setText(R.id.tv_title, Html.fromHtml(item.getSubject()));
        helper.setText(R.id.tv_views_num, item.getViews());
        helper.setText(R.id.tv_comment_num, item.getReplies());
        // The thread area gets the row background here and also serves as the click target set
        // below.
        helper.setBackgroundColor(R.id.tv_thread_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
        helper.setTextColor(R.id.tv_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_66_night : R.color.color_66));
        helper.setTextColor(R.id.tv_title, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_01_night : R.color.color_01));
        helper.setBackgroundColor(R.id.v_line_1, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d9d9_night : R.color.color_d9d9));

        helper.getView(R.id.tv_thread_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thread id is the only extra passed to the detail screen.
                activity.skip(PostDetailAct.class, item.getTid());
            }
        });
    }


    private int position;

    /**
     * Walks the entire forum list, so a later entry with the same fid wins; the result is "" when
     * nothing matches.
     */
    public String getTitle(String fid) {
        if (subData == null) subData = OtherUtils.INSTANCE.getHomeData();

        String strs = "";
        for (int b = 0; b < subData.getForumlist().size(); b ++) {
            if (subData.getForumlist().get(b).getFid().equals(fid)) {
                strs = subData.getForumlist().get(b).getName();
            }
        }
        return strs;
    }

    /**
     * Records the selection and then rebinds every row.
     */
    public void setSelection(int selection) {
        this.position = selection;
        notifyDataSetChanged();
    }
}
