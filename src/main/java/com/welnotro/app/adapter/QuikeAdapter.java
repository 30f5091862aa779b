/*
 * Binds a list of mixed history entries and picks the icon and texts from each item's type. Type 0
 * shows a fixed icon with a last-viewed time. Type 1 shows a conversation with another user and
 * loads that user's avatar. Type 2 shows a fixed icon with a last-edited time and the post type.
 * Each row's delete view reports the item and its current position to the listener set by
 * setDeleteListener.
 */
package com.welnotro.app.adapter;

import android.text.Html;
import android.text.TextUtils;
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
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.FloatVo;

import java.util.List;

public class QuikeAdapter extends BaseQuickAdapter<FloatVo, BaseViewHolder> {
    BaseActivity activity;
    DeleteListener deleteListener;

    public QuikeAdapter(List data, BaseActivity baseActivity) {
        super(R.layout.item_quike, data);
        this.activity = baseActivity;
    }


    @Override
    protected void convert(BaseViewHolder helper, FloatVo item) {
        ImageView iv = helper.getView(R.id.iv_header);
        if (item.getType() == 0) {
            // Clearing cancels any avatar load still pending from this view's earlier type 1
            // binding, which could otherwise finish later and replace the fixed icon.
            Glide.with(CdApp.appContext).clear(iv);
            iv.setImageResource(R.mipmap.icon_quike_type0);
            helper.setText(R.id.tv_title, item.getTitle());
            helper.setText(R.id.tv_info, "上次查看：" + Utils.formatTime(item.getTime()));
        } else if (item.getType() == 1) {
            // The user name is wrapped in an HTML font tag, so Html.fromHtml renders it in color
            // inside the plain title text.
            String title = "于 " + Utils.formatDate(item.getTime()) + " 与 <font color=\"#70DC83\">" + item.getToUserName() + "</font> 的对话";
            helper.setText(R.id.tv_title, Html.fromHtml(title));
            // A null or empty last message clears the info text, so a recycled row shows no stale
            // message.
            if (TextUtils.isEmpty(item.getLastMsg())) {
                helper.setText(R.id.tv_info, "");
            } else {
                TextView tv = helper.getView(R.id.tv_info);
                Utils.getBody(activity, tv, item.getLastMsg());
            }
            String avatar = "https://forum.example/uc_server/avatar.php?uid=" + item.getToChatUsername() + "&size=middle";
            Glide.with(CdApp.appContext).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv);
        } else if (item.getType() == 2) {
            Glide.with(CdApp.appContext).clear(iv);
            iv.setImageResource(R.mipmap.box_edit);
            helper.setText(R.id.tv_title, item.getTitle());
            // Type 2 time is multiplied by 1000 before formatting, while type 0 passes its time
            // unchanged; for example, a stored 1700 is formatted as 1700000.
            helper.setText(R.id.tv_info, "上次编辑：" + Utils.formatTime(item.getTime() * 1000) + "｜" + item.getPostType());
        }

        // The listener is reattached on every bind, and the position is read only when the delete
        // view is clicked.
        helper.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.delete(item, helper.getAdapterPosition());
                }
            }
        });
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface DeleteListener {
        void delete(FloatVo item, int pos);
    }

}
