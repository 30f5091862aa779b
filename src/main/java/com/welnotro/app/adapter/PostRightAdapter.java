/*
 * Binds a single-layout list of categories and highlights the row whose typeId equals the one
 * fixed at construction, using a fixed text color and a visible select icon. Background and
 * divider colors follow the global night-mode flag on each bind.
 */
package com.welnotro.app.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.PostRightVo;

import java.util.List;

public class PostRightAdapter extends BaseQuickAdapter<PostRightVo, BaseViewHolder> {
    private String typeId;

    public PostRightAdapter(List data, String typeId) {
        super(R.layout.item_post_right, data);
        this.typeId = typeId;
    }


    @Override
    protected void convert(BaseViewHolder helper, PostRightVo item) {
        // Both branches style every view, so a recycled row never keeps an earlier item's
        // highlight; only the text color and icon visibility differ between them.
        if (typeId.equals(item.typeId)) {
            helper.setTextColor(R.id.tv_class_name, Color.parseColor("#0171C1"));
            helper.setBackgroundColor(R.id.background_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
            helper.setBackgroundColor(R.id.line_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));
            helper.setVisible(R.id.iv_select, true);
        } else {
            helper.setTextColor(R.id.tv_class_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_4d_night : R.color.color_4d));
            helper.setBackgroundColor(R.id.background_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
            helper.setBackgroundColor(R.id.line_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));
            helper.setVisible(R.id.iv_select, false);
        }

        // The title is the same in both branches, so it is set once after styling.
        helper.setText(R.id.tv_class_name, item.title);
    }
}
