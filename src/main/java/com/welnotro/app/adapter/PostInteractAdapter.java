/*
 * Binds one post-interaction notice into item_post_interact: a plain-text note body, a headline
 * naming who acted, a round avatar of that user and a timestamp whose pattern depends on how old
 * it is. Day and night colours are looked up on every bind, so isNightModel() only triggers a full
 * rebind. Notices whose from_idtype marks a moderator deletion take the actor's uid and name from
 * a link inside the note, and all others use the notice's author fields.
 */
package com.welnotro.app.adapter;

import android.text.Html;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.PostInteractVo;

import java.text.SimpleDateFormat;
import java.util.List;

public class PostInteractAdapter extends BaseQuickAdapter<PostInteractVo.VariablesBean.ListBean, BaseViewHolder> {
    public PostInteractAdapter(List<PostInteractVo.VariablesBean.ListBean> data) {
        super(R.layout.item_post_interact, data);

    }

    public void isNightModel() {
        this.notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, PostInteractVo.VariablesBean.ListBean item) {
        // The note is HTML; it is flattened to plain text, then a fixed word and the
        // author-plus-fixed-phrase prefix are removed, because title_one already shows who
        // replied. The removed phrase has one space after the author, while title_one uses two.
        String replace = Html.fromHtml(item.getNote()).toString().replace("查看", "");
        String html = replace.replace(item.getAuthor() + " 回复了您的文章", "");

        helper.setText(R.id.title_note, html);
        helper.setBackgroundColor(R.id.background_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
        helper.setTextColor(R.id.title_one, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_66_night : R.color.color_4c));
        helper.setTextColor(R.id.title_note, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white : R.color.color_39));

        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String format = "";
        // 目标时间戳
        long targetTimestamp = Long.parseLong(item.getDateline()) * 1000;
        // dateline is in seconds and is scaled to milliseconds. In the same year, a twoMonths
        // result of 2 or less shows month, day and time, and an older one shows month and day
        // only. In an earlier year, the full date is shown if either OtherUtils check holds, and
        // otherwise month and day.
        if (OtherUtils.INSTANCE.isThisYear(targetTimestamp)) {
            int twoMonths = OtherUtils.INSTANCE.twoMonths(targetTimestamp);
            if (twoMonths == 2) {
                monthFormat = new SimpleDateFormat("MM-dd HH:mm");
            } else if (twoMonths < 2) {
                monthFormat = new SimpleDateFormat("MM-dd HH:mm");
            } else {
                monthFormat = new SimpleDateFormat("MM-dd");
            }
        } else {
            if (OtherUtils.INSTANCE.isExceedJune(targetTimestamp)) {
                monthFormat = new SimpleDateFormat("yyyy-MM-dd");
            } else if (OtherUtils.INSTANCE.isExceedSixMonths(targetTimestamp)) {
                monthFormat = new SimpleDateFormat("yyyy-MM-dd");
            } else {
                monthFormat = new SimpleDateFormat("MM-dd");
            }
        }
        // SimpleDateFormat formats in the device's default time zone and locale.
        format = monthFormat.format(Long.parseLong(item.getDateline()) * 1000);

        helper.setText(R.id.tv_time, format); //时间
        ImageView showImgIv = ((ImageView) helper.getView(R.id.Lv1_iv));
        // The constant comes first, so a null from_idtype falls through to the else branch instead
        // of throwing.
        if ("moderate_删除".equals(item.getFrom_idtype())) {
            // 从 note 的链接中取出操作者的 uid 和用户名
            String uid = item.getNote().split("&uid=")[1].split("\">")[0];
            // Example: a note containing &uid=42">abc</a> gives uid 42 and name abc. The text
            // after the first &uid= is cut at "> for the uid, and the rest is then cut at </a> for
            // the name.
            String name = item.getNote().split("&uid=")[1].split("\">")[1].split("</a>")[0];
            helper.setText(R.id.title_one, name + "  删除了您的文章");
            Glide.with(CdApp.appContext)
                    .load("https://forum.app.example/uc_server/avatar.php?uid=" + uid + "&size=middle")
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(showImgIv);
        } else {
            // For every other type, the headline and avatar use the notice's own author and
            // authorid.
            helper.setText(R.id.title_one, item.getAuthor() + "  回复了您的文章");
            Glide.with(CdApp.appContext)
                    .load("https://forum.app.example/uc_server/avatar.php?uid=" + item.getAuthorid() + "&size=middle")
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(showImgIv);
        }
    }
}
