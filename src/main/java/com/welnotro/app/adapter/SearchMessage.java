/*
 * Binds chat-message search results. Each row shows the author name, a circle-cropped avatar from
 * a URL built from the author id, the message body rendered by Utils.getBody, and the send time
 * formatted by EaseUserUtils.showTime. The constructor also reads the home data from OtherUtils
 * once.
 */
package com.welnotro.app.adapter;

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
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.HomeVo;
import com.hyphenate.easeui.ui.ChatMsgVo;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.util.List;

public class SearchMessage extends BaseQuickAdapter<ChatMsgVo.VariablesBean.ChatMsgBean, BaseViewHolder> {
    HomeVo subData = null;
    BaseActivity activity;

    public SearchMessage(List<ChatMsgVo.VariablesBean.ChatMsgBean> data, BaseActivity baseActivity) {
        super(R.layout.item_search_message, data);
        subData = OtherUtils.INSTANCE.getHomeData();
        this.activity = baseActivity;
    }


    @Override
    protected void convert(BaseViewHolder helper, ChatMsgVo.VariablesBean.ChatMsgBean item) {
        helper.setText(R.id.tv_name, item.getAuthor());
        ImageView iv = helper.getView(R.id.iv_header);
        String avatar = "https://forum.example/uc_server/avatar.php?uid=" +  item.getAuthorid()   + "&size=middle";
        Glide.with(CdApp.appContext).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv);
        TextView tv = helper.getView(R.id.send_message);
        // The activity given at construction is passed along with the target TextView, so the body
        // is rendered into that view.
        Utils.getBody(activity, tv, item.getMessage());

        String timestamp= item.getMsgTime();
        // The raw time string from the item goes to showTime unchanged; no parsing happens here.
        helper.setText(R.id.send_time, EaseUserUtils.showTime(timestamp));
    }
}
