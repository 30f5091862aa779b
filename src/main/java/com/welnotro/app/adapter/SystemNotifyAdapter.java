/*
 * Renders system notification items: the note with its HTML tags stripped, day or night colours, a
 * time label whose pattern depends on how old the item is, and an icon and heading picked by the
 * item's type. Colours are looked up from the current night-mode flag on every bind, so
 * isNightModel only has to force a full rebind.
 */
package com.welnotro.app.adapter;

import android.graphics.Color;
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

public class SystemNotifyAdapter extends BaseQuickAdapter<PostInteractVo.VariablesBean.ListBean, BaseViewHolder> {
    public SystemNotifyAdapter(List<PostInteractVo.VariablesBean.ListBean> data) {
        super(R.layout.item_system_notify, data);
    }
    public void isNightModel(){
        notifyDataSetChanged();
    }
    @Override
    protected void convert(BaseViewHolder helper, PostInteractVo.VariablesBean.ListBean item) {
        String text= Html.fromHtml(item.getNote()).toString();
        helper.setText(R.id.title_note,text);
        helper.setTextColor(R.id.title_note, Color.parseColor("#333333"));
        helper.setBackgroundColor(R.id.background_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
        helper.setTextColor(R.id.title_one, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_66_night : R.color.color_4c));
        helper.setTextColor(R.id.title_note, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_33_night : R.color.color_33));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // getDateline holds seconds as text and is scaled to milliseconds, so "100" becomes
        // 100000. A non-numeric value makes parseLong throw.
        Long dateLine=Long.parseLong(item.getDateline())*1000;
        String format="";
        // Every branch replaces the default pattern. In the current year, a twoMonths result of 2
        // or less gives "MM-dd HH:mm" and anything larger gives "MM-dd". In earlier years,
        // isExceedJune or isExceedSixMonths being true gives "yyyy-MM-dd", and otherwise "MM-dd".
        if (OtherUtils.INSTANCE.isThisYear(dateLine)){
            int twoMonths=OtherUtils.INSTANCE.twoMonths(dateLine);
            if (twoMonths==2||twoMonths<2){
                simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
            }else {
                simpleDateFormat = new SimpleDateFormat("MM-dd");
            }
        }else {
            //超过半年
            if (OtherUtils.INSTANCE.isExceedJune(dateLine)){
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            }else {
                if (OtherUtils.INSTANCE.isExceedSixMonths(dateLine)){
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                }else {
                    simpleDateFormat = new SimpleDateFormat("MM-dd");
                }
            }
        }
        format = simpleDateFormat.format(Long.parseLong(item.getDateline())*1000);
        helper.setText(R.id.tv_time,format);
        ImageView imageView=helper.getView(R.id.Lv1_iv);
        // The type is compared from the constant side, so a null type falls through to the last
        // branch with the transfer icon. Only "task" loads a network image: the avatar for the
        // item's uid, cropped to a circle.
        if ("system".equals(item.getType())){
            imageView.setImageResource(R.mipmap.icon_up);
            helper.setText(R.id.title_one,"您的用户组升级:");
        }else if ("task".equals(item.getType())){
            Glide .with(CdApp.appContext)
                    .load("https://forum.example/uc_server/avatar.php?uid=" +item.getUid()+ "&size=middle")
                    .apply(RequestOptions.bitmapTransform( new CircleCrop()))
                    .into(imageView);
            helper.setText(R.id.title_one,"恭喜您完成任务：");
        }else {
            imageView.setImageResource(R.mipmap.icon_transfer);
            helper.setText(R.id.title_one,"您发表的主题 转发：");
        }
    }
}
