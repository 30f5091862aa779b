/*
 * Binds each reply record into a list row showing the author, a round avatar fetched by author id,
 * the HTML-decoded title, view and reply counts, and colours picked for night or day mode. A
 * record's nested replies are joined into one HTML string that is passed through emoticon
 * conversion. At most five replies show until a toggle button expands the list to all of them.
 * Tapping the post header opens the post detail screen for the record's thread id. Cached home
 * data also lets the adapter map a forum id to its name.
 */
package com.welnotro.app.adapter;

import android.text.Html;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.ui.home.PostDetailAct;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.HomeVo;
import com.welnotro.app.vo.MyReplayItem;
import com.hyphenate.easeui.utils.EaseSmileUtils;

import java.util.List;

public class MyPostReplayAdapter extends BaseQuickAdapter<MyReplayItem, BaseViewHolder> {

    /**
     * Used as the context for emoticon conversion and to navigate to the post detail screen.
     */
    BaseActivity activity;
    /**
     * Cached home data used only by getTitle, which reloads it if it is still null.
     */
    HomeVo subData = null;
    private int position;

    public MyPostReplayAdapter(List<MyReplayItem> data, BaseActivity activity) {
        super(R.layout.item_my_post_replay, data);
        subData = OtherUtils.INSTANCE.getHomeData();
        this.activity = activity;
    }

    /**
     * Redraws every row so that convert reads the current night-mode flag again and reapplies the
     * colours.
     */
    public void isNightModel() {
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MyReplayItem item) {
        // The dateline is shown as plain text, not parsed HTML, so the "&nbsp;" entity is removed
        // here.
        helper.setText(R.id.tv_time2, item.getDateline().replace("&nbsp;",""));
        helper.setText(R.id.tv_name, item.getAuthor());
        helper.setText(R.id.tv_title, Html.fromHtml(item.getSubject()));
        helper.setText(R.id.tv_views_num, item.getViews());
        helper.setText(R.id.tv_comment_num, item.getReplies());

        //昵称头像背景
        int nameBg = OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white;
        helper.setBackgroundColor(R.id.iv_post_header, CdApp.appContext.getColor(nameBg));
        //昵称
        int nameColor = OtherUtils.INSTANCE.isNightModel() ? R.color.color_66_night : R.color.color_66;
        helper.setTextColor(R.id.tv_name, CdApp.appContext.getColor(nameColor));

        //主题
        int topicColor = OtherUtils.INSTANCE.isNightModel() ? R.color.color_01_night : R.color.color_01;
        helper.setTextColor(R.id.tv_title, CdApp.appContext.getColor(topicColor));

        ImageView iv_header = helper.getView(R.id.iv_header);
        // The avatar URL is built from the author id with the middle size, and CircleCrop makes
        // the image round.
        Glide.with(CdApp.appContext).load("https://forum.example/uc_server/avatar.php?uid=" + item.getAuthorid() + "&size=middle")
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_header);
        // The reply text view is shown only when the record has nested replies; otherwise it is
        // hidden.
        if (Utils.isNotEmptyList(item.getPosts())) {
            helper.setGone(R.id.tv_msg, true);
            int lineBg = OtherUtils.INSTANCE.isNightModel() ? R.color.white_line_night : R.color.color_f0;
            helper.setBackgroundColor(R.id.tv_msg, CdApp.appContext.getColor(lineBg));
            //每条评论文字颜色
            int commentColor = OtherUtils.INSTANCE.isNightModel() ? R.color.color_99_night : R.color.color_99;
            helper.setTextColor(R.id.tv_msg,  CdApp.appContext.getColor(commentColor));
            String msg = "";
            // The toggle shows only for more than five replies, and its label is reset to the
            // expand text on every bind, so a recycled row always starts collapsed.
            if (item.getPosts().size() > 5) {
                helper.setGone(R.id.tv_exhibit_btn, true);
                helper.setText(R.id.tv_exhibit_btn, "查看全部回复");
            } else {
                helper.setGone(R.id.tv_exhibit_btn, false);
            }
            // For example, with 7 replies only indexes 0 to 4 are joined, giving five grey "回复："
            // lines separated by line breaks; indexes 5 and 6 are skipped.
            for (int i = 0; i < item.getPosts().size(); i++) {
                if (i < 5) {
                    msg = i == 0 ? "<font color= '#D8D8D8'>回复：</font>" + item.getPosts().get(i).getMessage() :
                            msg + "<br /><font color= '#D8D8D8'>回复：</font>" + item.getPosts().get(i).getMessage();
                }

            }
            // The HTML is parsed first so the font colours and line breaks become spans, and then
            // emoticon codes in the text are replaced with images.
            Spannable span = EaseSmileUtils.getSmiledText(activity, Html.fromHtml(msg));
            helper.setText(R.id.tv_msg, span);

        } else {
            helper.setGone(R.id.tv_msg, false);

        }
        // A new listener is set on every bind, replacing the old one on a recycled view, so it
        // always refers to this row's item and holder.
        helper.getView(R.id.tv_exhibit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNotEmptyList(item.getPosts())) {
                    helper.setGone(R.id.tv_msg, true);

                    if (item.getPosts().size() > 5) {
                        helper.setGone(R.id.tv_exhibit_btn, true);
                    } else {
                        helper.setGone(R.id.tv_exhibit_btn, false);
                    }
                    String msg = "";
                    // The current button label holds the toggle state: the expand label switches
                    // to the collapse label and shows all replies, and any other label goes back
                    // to the first five.
                    if (((TextView) helper.getView(R.id.tv_exhibit_btn)).getText().equals("查看全部回复")) {
                        helper.setText(R.id.tv_exhibit_btn, "折叠回复");
                        for (int i = 0; i < item.getPosts().size(); i++) {
                            msg = i == 0 ? "<font color= '#D8D8D8'>回复：</font>" + item.getPosts().get(i).getMessage() :
                                    msg + "<br /><font color= '#D8D8D8'>回复：</font>" + item.getPosts().get(i).getMessage();
                        }



                    } else {
                        helper.setText(R.id.tv_exhibit_btn, "查看全部回复");
                        for (int i = 0; i < item.getPosts().size(); i++) {
                            if (i<5){
                                msg = i == 0 ? "<font color= '#D8D8D8'>回复：</font>" + item.getPosts().get(i).getMessage() :
                                        msg + "<br /><font color= '#D8D8D8'>回复：</font>" + item.getPosts().get(i).getMessage();
                            }

                        }

                    }
                    Spannable span = EaseSmileUtils.getSmiledText(activity, Html.fromHtml(msg));
                    helper.setText(R.id.tv_msg, span);

                } else {
                    helper.setGone(R.id.tv_msg, false);
                    helper.setGone(R.id.tv_exhibit_btn, false);

                }
            }
        });
        helper.getView(R.id.iv_post_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the post detail screen and passes the thread id of the tapped record.
                activity.skip(PostDetailAct.class,item.getTid());
            }
        });
    }

    /**
     * Returns the name of the forum whose fid equals the argument, or an empty string if none
     * matches; the loop does not stop early, so the last match wins.
     */
    public String getTitle(String position) {
        if (subData == null) {
            subData = OtherUtils.INSTANCE.getHomeData();
        }
        String name = "";
        for (int i = 0; i < subData.getForumlist().size(); i++) {
            if (subData.getForumlist().get(i).getFid().equals(position))
                name = subData.getForumlist().get(i).getName();
        }
        return name;
    }

    /**
     * Stores the selected position and redraws all rows.
     */
    public void setSelection(int pos) {
        position = pos;
        notifyDataSetChanged();

    }
}
