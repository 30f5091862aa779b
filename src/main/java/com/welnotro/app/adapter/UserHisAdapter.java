/*
 * Lists saved accounts, each with an avatar, a name and a logged-in or logged-out label,
 * recoloured for night mode on each bind. An entry without a uid shows its login name and the
 * bundled default avatar; otherwise it shows the nickname and the forum avatar for that uid. The
 * row whose uid matches the uid read from preferences is labelled as logged in.
 */
package com.welnotro.app.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.UserHisVo;
import com.qtstorm.app.utils.SpHelperKt;

import java.util.List;

public class UserHisAdapter extends BaseQuickAdapter<UserHisVo, BaseViewHolder> {

    private String userId = "";

    private Boolean isNight;


    public UserHisAdapter(List<UserHisVo> data) {
        super(R.layout.item_user_his, data);
        // Read only here, so the logged-in label keeps following this value until a new adapter is
        // built.
        userId = SpHelperKt.getSpValue("chase_dream_uid", "");
    }
    public void isNightModel(){
        notifyDataSetChanged();
    }
    @Override
    protected void convert(BaseViewHolder helper, UserHisVo item) {
        ImageView imageView = helper.getView(R.id.iv_header);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvLogined = helper.getView(R.id.tv_sub);
        View view=helper.getView(R.id.v_line);
        RelativeLayout relativeLayout=helper.getView(R.id.background_view);
        relativeLayout.setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.color.white_night:R.color.white));
        tvName.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_33_night:R.color.color_33));
        tvLogined.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_66_night:R.color.color_66));
        view.setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.color.color_d8_night:R.color.color_d8));
        // TextUtils.isEmpty treats both a null and an empty uid as missing.
        if (TextUtils.isEmpty(item.uid)) {
            helper.setText(R.id.tv_name, item.userLoginName);
            Glide.with(CdApp.appContext)
                    .load(R.mipmap.icon_default_header)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(imageView);
        } else {
            helper.setText(R.id.tv_name, item.nickName);
            // Disk and memory caching are both off, so each bind fetches the avatar again, and a
            // new picture under the same uid URL shows at once instead of a cached copy.
            Glide.with(CdApp.appContext)
                    .load("https://forum.example/uc_server/avatar.php?uid=" + item.uid + "&size=middle")
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .skipMemoryCache(true)
                    .into(imageView);


        }
        // Both branches set text and colour, so a recycled row never keeps the other state's
        // label.
        if (item.uid.equals(userId)) {
            helper.setText(R.id.tv_sub, "已登录");
            helper.setTextColor(R.id.tv_sub, Color.parseColor("#3AA1EC"));
        } else {
            helper.setText(R.id.tv_sub, "未登录");
            helper.setTextColor(R.id.tv_sub, Color.parseColor("#666666"));
        }

    }

    public void setSelection(int position) {

        notifyDataSetChanged();
    }
}
