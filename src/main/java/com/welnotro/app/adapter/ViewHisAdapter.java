/*
 * Renders the browsing-history list: author avatar and name, night-mode colours, post date, a
 * category label, the subject with optional colour highlighting, view and reply counts, and a day
 * header. The header is shown only when a row's formatted time differs from the previous row's, so
 * consecutive rows with the same formatted time share one header. Highlight colours come from an
 * inline style string parsed by getTextColor and getBackGround. getTitle maps a forum id to its
 * name using home data loaded at construction.
 */
package com.welnotro.app.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.welnotro.app.vo.ViewHisVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ViewHisAdapter extends BaseQuickAdapter<ViewHisVo, BaseViewHolder> {

    private int position;

    public ViewHisAdapter(List<ViewHisVo> data) {
        super(R.layout.item_view_his, data);
        subData = OtherUtils.INSTANCE.getHomeData();
    }
    public void isNightModel(){
        notifyDataSetChanged();
    }
    @Override
    protected void convert(BaseViewHolder helper, ViewHisVo item) {
        ImageView imageView = helper.getView(R.id.iv_header);
        Glide.with(CdApp.appContext)
                .load("https://forum.example/uc_server/avatar.php?uid="+item.uid+"&size=middle")
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
        helper.setText(R.id.tv_name,item.author);
        helper.getView(R.id.item_background).setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.color.white_night:R.color.white));
        ((TextView)helper.getView(R.id.tv_name)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_66_night:R.color.color_66));
        ((TextView)helper.getView(R.id.tv_title)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.white:R.color.color_39));
        helper.setBackgroundColor(R.id.line_view,CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_d8_night:R.color.color_d8));
        ((TextView)helper.getView(R.id.tv_time)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_66_night:R.color.color_66));
        // item.time is taken as milliseconds. format and nowTime are both yyyy-MM-dd strings, and
        // whether they are equal later decides whether the header shows the today label.
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String format = simpleDateFormat.format(Long.valueOf(item.time));
        String nowTime=simpleDateFormat.format(date);
        if (item.postData!=null&&item.postData.length()>0){
            // postData is in seconds, unlike time, hence the factor of 1000. A null or empty
            // postData leaves the second time blank.
            String attTime = simpleDateFormat.format(Long.valueOf(item.postData) * 1000);
            helper.setText(R.id.tv_time2,attTime);
        }else {
            helper.setText(R.id.tv_time2,"");
        }
        if (item.typeName!=null&&item.typeName.length()>0){
            // A typeName containing ">" is taken as wrapped in a tag, and the text between the
            // first ">" and the next "</" is kept. For example, "<font color=red>News</font>"
            // splits into "<font color=red" and "News</font", giving "News". Other values go
            // through Html.fromHtml.
            if (item.typeName.indexOf(">")!=-1){
                String[] split = item.typeName.split(">");
                String[] split1 = split[1].split("</");
                helper.setText(R.id.tv_sub,split1[0]);
            }else {
                helper.setText(R.id.tv_sub, Html.fromHtml(item.typeName));
            }
        }else {
            helper.setText(R.id.tv_sub, "");
        }
        String keyWord=item.subject;

            // Only &amp; is unescaped here. The highlight branch skips Html.fromHtml, so other
            // entities stay literal there.
            if (keyWord.indexOf("&amp;")!=-1){
                keyWord=keyWord.replace("&amp;","&");
            }

        // With a highlight, the subject is shown as plain text with one span each for foreground
        // and background across its full length; an empty colour from the parsers adds no span.
        // Color.parseColor throws IllegalArgumentException for a name it does not know, and the
        // catch then just drops that span.
        if (item.highlight!=null&&item.highlight.length()>0){
            String textColor = getTextColor(item.highlight);
            String backColor=getBackGround(item.highlight);
            SpannableString spannableString = new SpannableString(keyWord);
            if (textColor.length()>0){
                try {
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)), 0, keyWord.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } catch (ClassCastException | IllegalArgumentException e) {
                }
            }
            if (backColor.length()>0){
                try {
                    spannableString.setSpan(new BackgroundColorSpan(Color.parseColor(backColor)), 0, keyWord.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } catch (ClassCastException | IllegalArgumentException e) {
                }
            }
            helper.setText(R.id.tv_title, spannableString);
        }else {
            helper.setText(R.id.tv_title,Html.fromHtml(keyWord));
        }
        helper.setText(R.id.tv_views_num, Html.fromHtml(item.views));
        helper.setText(R.id.tv_comment_num, Html.fromHtml(item.replies));

        // setGone(id, true) shows the header and false hides it. For three rows whose
        // Utils.formatDate results are X, X, Y, the first shows its header, the second hides it
        // because it matches the previous row, and the third shows it again. The first row always
        // shows one, as it has nothing to compare with.
        int adapterPosition = helper.getAdapterPosition();
        final String endTime;
        if (adapterPosition == 0) {
            helper.setGone(R.id.tv_time, true);
            if (format.equals(nowTime)) {
                helper.setText(R.id.tv_time,"今天");
            } else {
                endTime = Utils.formatDate(item.time);
                helper.setText(R.id.tv_time, endTime);
            }
        } else {
            String lastTime = Utils.formatDate(getData().get(adapterPosition - 1).time);
            endTime = Utils.formatDate(item.time);
            if (lastTime.equals(endTime)) {
                helper.setGone(R.id.tv_time, false);
            } else {
                helper.setGone(R.id.tv_time, true);
                if (format.equals(nowTime)){
                    helper.setText(R.id.tv_time,"今天");
                }else {
                    helper.setText(R.id.tv_time,Utils.formatDate(item.time));
                }
            }
        }
    }
    /**
     * Takes the text after the first "color:" up to the next ";", trimmed, maps the names red,
     * orange and yellow to hex, and blanks any value containing "none". For example, "color: red;
     * font-weight: bold" gives "#ff0101". A string without "color:" throws on split[1], which is
     * caught, so "" is returned.
     */
    private String getTextColor(String highlight){
        String textColor="";
        try {
            String[] split = highlight.split("color:");
            split = split[1].split(";");
            textColor = split[0].trim();
            if (textColor.contains("red")){
                textColor="#ff0101";
            }else if (textColor.contains("orange"))
                textColor="#FFA500";
            else if (textColor.contains("yellow")){
                textColor="#FFFF00";
            }
            if (textColor.indexOf("none")!=-1){
                textColor="";
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        } catch (ClassCastException e) {

            e.printStackTrace();
            textColor="#39A1EB";
        }
        return textColor;

    }
    /**
     * Same parsing as getTextColor but for the "background:" property, with "ccc" also mapped to
     * "#cccccc". For example, "background: yellow;" gives "#FFFF00", and a string without the
     * property gives "".
     */
    private String getBackGround(String highlight){
        String textBackGround="";
        try {
            String[] split = highlight.split("background:");
            split = split[1].split(";");
            textBackGround = split[0].trim();
            if (textBackGround.contains("red")){
                textBackGround="#FF0000";
            }else if (textBackGround.contains("orange")){
                textBackGround="#FFA500";
            }else if (textBackGround.contains("yellow")){
                textBackGround="#FFFF00";
            }else if (textBackGround.contains("ccc")){
                textBackGround="#cccccc";
            }
            if (textBackGround.indexOf("none")!=-1){
                textBackGround="";
            }
        } catch (ClassCastException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return textBackGround;
    }
    HomeVo subData = null;
    /**
     * Scans the whole forum list without stopping, so when fids repeat the last match's name wins,
     * and "" is returned when nothing matches. subData is reloaded first if it is still null.
     */
    public String getTitle(String fId) {
        if (subData == null) {
            subData = OtherUtils.INSTANCE.getHomeData();
        }
        String title = "";
        for (int i = 0; i < subData.getForumlist().size(); i++) {
            if (subData.getForumlist().get(i).getFid().equals(fId)) {
                title = subData.getForumlist().get(i).getName();
            }
        }
        return title;

    }
    public void setSelection(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

}
