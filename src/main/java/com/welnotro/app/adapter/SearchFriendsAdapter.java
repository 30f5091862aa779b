/*
 * Binds user search results. Each row shows the username, colors chosen from the global night-mode
 * flag, and a circle-cropped avatar loaded from a URL built from the user's uid. isNightModel only
 * triggers a full rebind, so each row re-reads the flag.
 */
package com.welnotro.app.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.SearchResultVo;

import java.util.List;

public class SearchFriendsAdapter extends BaseQuickAdapter<SearchResultVo.VariablesBean.ListBean, BaseViewHolder> {
    private int position;


    public SearchFriendsAdapter(List<SearchResultVo.VariablesBean.ListBean> data) {
        super(R.layout.item_search_friends, data);
    }

    public void isNightModel() {
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchResultVo.VariablesBean.ListBean item) {
        ImageView headIv = helper.getView(R.id.Lv1_iv);
        helper.setText(R.id.title_one, item.getUsername());
        helper.setBackgroundColor(R.id.background_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
        helper.setTextColor(R.id.title_one, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_33_night : R.color.color_33));
        helper.setTextColor(R.id.title_note, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_99_night : R.color.color_99));
        helper.setBackgroundColor(R.id.line_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));

        // The uid is concatenated straight into the query string, so a null uid becomes the text
        // "null".
        String avatar = "https://forum.example/uc_server/avatar.php?uid=" + item.getUid() + "&size=middle";
        // Loading into headIv replaces any Glide request still pending for this recycled view, so
        // an avatar from an earlier row cannot land here.
        Glide.with(CdApp.appContext).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(headIv);
    }
}
