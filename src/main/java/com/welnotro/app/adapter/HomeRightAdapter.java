/*
 * Binds one home-feed list of forum rows and ad slots to seven row layouts chosen by each item's
 * type, and repaints them in day or night colours on every bind. Title and pinned-forum rows show
 * a name and a favourite icon, and the favourite tap is passed to a listener set from outside. Ad
 * rows take their ads from the item or, when it has none, from the shared-preference cache through
 * addAdData, which stores the filtered ads back into the item. showAd then pulls an image URL and
 * a link out of each ad's HTML snippet, loads the image, and wires a close tap that records the ad
 * in preferences so later binds hide it. The selectBanner index is shared across binds and rotates
 * the corner banner one ad per bind.
 */
package com.welnotro.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.ui.home.AdWebview;
import com.welnotro.app.utils.GlideUtils;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.AdVoItem;
import com.welnotro.app.vo.HomeVo;
import com.qtstorm.app.utils.SpHelperKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Item view type n maps to the layout registered for n in the constructor, so convert's switch
 * cases must stay in step with those registrations.
 */
public class HomeRightAdapter extends BaseMultiItemQuickAdapter<HomeVo.ForumlistBean, BaseViewHolder> {
    private HomeRightAdapter.OnItemClickListener mOnItemClickListener;
    /**
     * Reassigned on every showAd call, so it only ever refers to the timer of the most recent ad
     * bound.
     */
    CountDownTimer timer;
    Activity activity;
    /**
     * Index of the corner-banner ad shown on the next bind of a type 4 row; convert advances it
     * after each shown ad and resets it to 0 once it passes the end of the list.
     */
    Integer selectBanner;

    /**
     * Registers the layout for each of the seven view types 0 to 6; the activity is kept for
     * launching the ad web page and for GIF loading in the corner-banner branch.
     */
    public HomeRightAdapter(Activity content, List<HomeVo.ForumlistBean> object,Integer selectBanner) {
        super(object);
        this.activity = content;
        this.selectBanner=selectBanner;
        addItemType(0,R.layout.item_student_title);
        addItemType(1,R.layout.item_student);
        addItemType(2,R.layout.item_ad1);
        addItemType(3,R.layout.item_ad2);
        addItemType(4,R.layout.item_ad3);
        addItemType(5,R.layout.item_ad3_one);
        addItemType(6,R.layout.item_ad2_one);
    }
    /**
     * Moves the corner-banner rotation to a given index and redraws every row, so the next type 4
     * bind shows that ad if the index is in range.
     */
    public void setSelection(int position) {
        selectBanner=position;
        notifyDataSetChanged();
    }

    /**
     * Night-mode colours are read from OtherUtils inside convert, so a full redraw is all that is
     * needed to apply a mode change.
     */
    public void isNightModel(){
        notifyDataSetChanged();
    }


    /**
     * Called by the base adapter for each visible row; it must set every view it uses, because the
     * holder may still carry values from another item of the same type.
     */
    @Override
    protected void convert(BaseViewHolder helper, HomeVo.ForumlistBean item) {
        final HomeVo.ForumlistBean  finalItem=item;
        // Case 5 and any unknown type bind nothing and fall through to default.
        switch (helper.getItemViewType()) {
            //第一个item 标题
            case 0:
                helper.setText(R.id.tv_name,""+finalItem.getName());
                // Each colour is picked per bind from the current night-mode flag, e.g.
                // color_66_night instead of color_66 when night mode is on.
                helper.setTextColor(R.id.tv_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_66_night:R.color.color_66));
                helper.setBackgroundColor(R.id.home_list,CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.white_night:R.color.white));
                helper.setBackgroundColor(R.id.line_view,CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_d8_night:R.color.color_d8));
                break;
            //固顶模块
            case 1:
                helper.setText(R.id.tv_name,""+finalItem.getName());
                helper.setTextColor(R.id.tv_name,CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_33_night:R.color.color_33));
                helper.setBackgroundColor(R.id.home_list, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.white_night:R.color.white));
                helper.setBackgroundColor(R.id.line_view,CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_d8_night:R.color.color_d8));
                // Only the value 1 counts as favourited; any other value shows the empty icon.
                if(finalItem.getIsFavorited()==1){
                    helper.setImageResource(R.id.iv_fav,R.mipmap.icon_fav_select);
                }else{
                    helper.setImageResource(R.id.iv_fav,R.mipmap.icon_fav);
                }
                //收藏按钮点击事件
                helper.getView(R.id.iv_fav).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // The position is read when the tap happens rather than at bind time,
                            // so it follows later inserts or removals; RecyclerView gives
                            // NO_POSITION (-1) if the row is no longer bound.
                            mOnItemClickListener.onItemClick((ImageView)v,finalItem,helper.getAdapterPosition());
                        }
                    }
                });
                break;
            //headerbanner  单个广告
            case 2:
                // Ads are loaded from the cache only while the item's own list is empty; addAdData
                // then stores them in the item, so a later bind of the same item skips this block.
                if(!Utils.isNotEmptyList(finalItem.getAdslist())){
                    HomeVo.ForumlistBean item1= addAdData(finalItem,"headerbanner");
                    if(item1.getAdslist()!=null&&item1.getAdslist().size()>0) {
                        showAd(item1.getAdslist().get(0),helper.getView(R.id.iv_ad),helper.getView(R.id.iv_ad_text),helper.getView(R.id.rl_ad));
                    }
                }
                break;
            //float 俩个广告
            case 3:
                // Needs at least two cached float ads; with fewer the first image is hidden and
                // nothing else is set.
                if(!Utils.isNotEmptyList(finalItem.getAdslist())){
                    HomeVo.ForumlistBean item1= addAdData(finalItem,"float");
                    if(item1.getAdslist()!=null&&item1.getAdslist().size()>1) {
                        // Both ads get the same container, so tapping the close label of either ad
                        // hides the whole two-ad block.
                        showAd(item1.getAdslist().get(0),helper.getView(R.id.iv_ad_float_home),helper.getView(R.id.iv_ad_text_float_home),helper.getView(R.id.rl_container_two));
                        showAd(item1.getAdslist().get(1),helper.getView(R.id.iv_ad2_float_home),helper.getView(R.id.iv_ad2_text_float_home),helper.getView(R.id.rl_container_two));
                    }else{
                        helper.getView(R.id.iv_ad_float_home).setVisibility(View.GONE);
                    }
                }
                break;
            //float 广告
            case 6:

                if(finalItem!=null){
                    // Uses the item's stored ads when present and only falls back to the cache
                    // when the list is empty, so this row is refilled on every bind.
                    HomeVo.ForumlistBean item1= Utils.isNotEmptyList(finalItem.getAdslist())?finalItem:addAdData(finalItem,"float");
                    if(item1.getAdslist()!=null){
                        // Two or more ads show the two-ad layout and hide the single one; exactly
                        // one ad does the reverse; an empty or null list hides both.
                        if(item1.getAdslist().size()>1){
                            helper.getView(R.id.rl_ad_float_home_one).setVisibility(View.GONE);
                            showAd(item1.getAdslist().get(0),helper.getView(R.id.iv_ad2_two),helper.getView(R.id.iv_ad2_two_text),helper.getView(R.id.rl_ad_float_two));
                            showAd(item1.getAdslist().get(1),helper.getView(R.id.iv_ad2_float_second),helper.getView(R.id.iv_ad2_text_float_second),helper.getView(R.id.rl_ad_float_two_second));
                            String code = item1.getAdslist().get(0).getCode();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helper.getView(R.id.iv_ad2_two_text).getLayoutParams();

                            // The first "cdg-content bN" marker found in the ad snippet picks
                            // where the close label sits inside the image; for example a snippet
                            // holding "cdg-content b3" gives left 0 and top 180. Any snippet
                            // without b1 to b4 gets the same margins as b2.
                            if(code.indexOf("cdg-content b1")!=-1){
                                params.leftMargin = 0;
                                params.topMargin = 0;
                            }else if(code.indexOf("cdg-content b2")!=-1){
                                params.leftMargin =320;
                                params.topMargin = 0;
                            }else if(code.indexOf("cdg-content b3")!=-1){
                                params.leftMargin =0;
                                params.topMargin = 180;
                            }else if(code.indexOf("cdg-content b4")!=-1){
                                params.leftMargin =320;
                                params.topMargin = 180;
                            }else{
                                params.leftMargin =320;
                                params.topMargin = 0;
                            }
                            // The second ad has its own label and slightly different offsets: 295
                            // instead of 320 on the left, and a top of 175 for b4.
                            String code1 = item1.getAdslist().get(1).getCode();
                            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) helper.getView(R.id.iv_ad2_text_float_second).getLayoutParams();
                            if(code1.indexOf("cdg-content b1")!=-1){
                                params1.leftMargin = 0;
                                params1.topMargin = 0;
                            }else if(code1.indexOf("cdg-content b2")!=-1){
                                params1.leftMargin =295;
                                params1.topMargin = 0;
                            }else if(code1.indexOf("cdg-content b3")!=-1){
                                params1.leftMargin =0;
                                params1.topMargin = 180;
                            }else if(code1.indexOf("cdg-content b4")!=-1){
                                params1.leftMargin =295;
                                params1.topMargin = 175;
                            }else{
                                params1.leftMargin =295;
                                params1.topMargin = 0;
                            }

                        }else if(item1.getAdslist().size()>0){
                            // A single ad uses the wider layout, so its label offsets are larger:
                            // b1 gives left 170 and top 30, b2 and the fallback give left 590 and
                            // top 30.
                            helper.getView(R.id.rl_ad_linearLayout).setVisibility(View.GONE);
                            showAd(item1.getAdslist().get(0),helper.getView(R.id.iv_ad2_one),helper.getView(R.id.iv_ad2_one_text),helper.getView(R.id.rl_ad_float_home_one));
                            String code = item1.getAdslist().get(0).getCode();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helper.getView(R.id.iv_ad2_one_text).getLayoutParams();

                            if(code.indexOf("cdg-content b1")!=-1){
                                params.leftMargin = 170;
                                params.topMargin = 30;
                            }else if(code.indexOf("cdg-content b2")!=-1){
                                params.leftMargin =590;
                                params.topMargin = 30;
                            }else if(code.indexOf("cdg-content b3")!=-1){
                                params.leftMargin =170;
                                params.topMargin = 240;
                            }else if(code.indexOf("cdg-content b4")!=-1){
                                params.leftMargin =590;
                                params.topMargin = 240;
                            }else{
                                params.leftMargin =590;
                                params.topMargin = 30;
                            }
                        }else{
                            helper.getView(R.id.rl_ad_float_home_one).setVisibility(View.GONE);
                            helper.getView(R.id.rl_ad_linearLayout).setVisibility(View.GONE);
                        }
                    }else{
                        helper.getView(R.id.rl_ad_float_home_one).setVisibility(View.GONE);
                        helper.getView(R.id.rl_ad_linearLayout).setVisibility(View.GONE);
                    }
                }else{
                    helper.getView(R.id.rl_ad_float_home_one).setVisibility(View.GONE);
                    helper.getView(R.id.rl_ad_linearLayout).setVisibility(View.GONE);
                }
                break;
            //cornerbanner 俩个广告
            case 4:
                // The background is set before any ad logic so it follows night mode even when no
                // ad is shown.
                helper.setBackgroundColor(R.id.iv_ad3_GB, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.white_night:R.color.white));
                // The first bind fills the item from the cache; later binds find the stored list
                // and take the stored-data branch at the end of this case.
                if(!Utils.isNotEmptyList(finalItem.getAdslist())){
                    HomeVo.ForumlistBean item1=  addAdData(finalItem,"cornerbanner");
                    if(item1.getAdslist()!=null&&item1.getAdslist().size()>0) {
                        // Shows the ad at the rotation index and then advances it; if the index is
                        // already past the end it is only reset to 0, and this bind shows nothing
                        // new.
                        if(selectBanner<item1.getAdslist().size()) {
                            showAd(item1.getAdslist().get(selectBanner), helper.getView(R.id.iv_ad3), helper.getView(R.id.iv_ad3_text), helper.getView(R.id.iv_ad3_GB));
                            String code = item1.getAdslist().get(selectBanner).getCode();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helper.getView(R.id.iv_ad3_text).getLayoutParams();
                            if(code.indexOf("cdg-content b1")!=-1){
                                params.leftMargin = 30;
                                params.topMargin = 30;
                            }else if(code.indexOf("cdg-content b2")!=-1){
                                params.topMargin = 30;
                                params.leftMargin = 720;
                            }else if(code.indexOf("cdg-content b3")!=-1){
                                params.leftMargin =30;
                                params.topMargin = 240;
                            }else if(code.indexOf("cdg-content b4")!=-1){
                                params.leftMargin =720;
                                params.topMargin = 240;
                            }else{
                                params.topMargin = 30;
                                params.leftMargin = 720;
                            }
                            // Example: with three ads and selectBanner at 2, this bind shows the
                            // third ad and leaves the index at 3, so the next bind wraps.
                            selectBanner++;
                        }else{
                            selectBanner=0;
                        }
                    }else if(item1.getAdslist()!=null&&item1.getAdslist().size()>0){

                        showAd(item1.getAdslist().get(0),helper.getView(R.id.iv_ad3),helper.getView(R.id.iv_ad3_text),helper.getView(R.id.iv_ad3_GB));
                        String code = item1.getAdslist().get(0).getCode();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helper.getView(R.id.iv_ad3_text).getLayoutParams();
                        if(code.indexOf("cdg-content b1")!=-1){
                            params.leftMargin = 30;
                            params.topMargin = 30;
                        }else if(code.indexOf("cdg-content b2")!=-1){
                            params.topMargin = 30;
                            params.leftMargin = 720;
                        }else if(code.indexOf("cdg-content b3")!=-1){
                            params.leftMargin =30;
                            params.topMargin = 240;
                        }else if(code.indexOf("cdg-content b4")!=-1){
                            params.leftMargin =720;
                            params.topMargin = 240;
                        }else{
                            params.topMargin = 30;
                            params.leftMargin = 720;
                        }
                    }else{
                        helper.getView(R.id.iv_ad3_GB).setVisibility(View.GONE);
                        helper.getView(R.id.iv_ad3_2_GB).setVisibility(View.GONE);
                    }
                }else{
                    // For stored lists the rotation applies only when there are at least two ads.
                    if(finalItem.getAdslist()!=null&&finalItem.getAdslist().size()>1) {
                        //本地数据
                        if(selectBanner<finalItem.getAdslist().size()) {
                            showAd(finalItem.getAdslist().get(selectBanner), helper.getView(R.id.iv_ad3), helper.getView(R.id.iv_ad3_text), helper.getView(R.id.iv_ad3_GB));
                            String code = finalItem.getAdslist().get(selectBanner).getCode();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helper.getView(R.id.iv_ad3_text).getLayoutParams();
                            if(code.indexOf("cdg-content b1")!=-1){
                                params.leftMargin = 30;
                                params.topMargin = 30;
                            }else if(code.indexOf("cdg-content b2")!=-1){
                                params.topMargin = 30;
                                params.leftMargin = 720;
                            }else if(code.indexOf("cdg-content b3")!=-1){
                                params.leftMargin =30;
                                params.topMargin = 240;
                            }else if(code.indexOf("cdg-content b4")!=-1){
                                params.leftMargin =720;
                                params.topMargin = 240;
                            }else{
                                params.topMargin = 30;
                                params.leftMargin = 720;
                            }
                            selectBanner++;
                        }else{
                            // Wraps the rotation in the same bind: with three ads and index 3, it
                            // resets to 0, shows the first ad and leaves the index at 1.
                            selectBanner=0;
                            showAd(finalItem.getAdslist().get(selectBanner), helper.getView(R.id.iv_ad3), helper.getView(R.id.iv_ad3_text), helper.getView(R.id.iv_ad3_GB));
                            String code = finalItem.getAdslist().get(selectBanner).getCode();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helper.getView(R.id.iv_ad3_text).getLayoutParams();
                            if(code.indexOf("cdg-content b1")!=-1){
                                params.leftMargin = 30;
                                params.topMargin = 30;
                            }else if(code.indexOf("cdg-content b2")!=-1){
                                params.topMargin = 30;
                                params.leftMargin = 720;
                            }else if(code.indexOf("cdg-content b3")!=-1){
                                params.leftMargin =30;
                                params.topMargin = 240;
                            }else if(code.indexOf("cdg-content b4")!=-1){
                                params.leftMargin =720;
                                params.topMargin = 240;
                            }else{
                                params.topMargin = 30;
                                params.leftMargin = 720;
                            }
                            selectBanner++;
                        }
                    }
                }
                break;
            //cornerbanner 单个广告
            case 5:
            // Type 5 has a layout registered but no binding here.
            default:

                break;

        }
    }

    /**
     * Only one listener is held; a new call replaces the previous one, and with none set,
     * favourite taps do nothing.
     */
    public void setOnFavClickListener(HomeRightAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Receives the tapped icon, the bound item and its current adapter position, so the caller can
     * update the icon and the item's favourite state.
     */
    public interface OnItemClickListener {
        void onItemClick(ImageView v, HomeVo.ForumlistBean item, int position);
    }

    private void showAd(AdVoItem adData,ImageView view ,TextView iv_ad_text,RelativeLayout ad_Layout) {
        Boolean  isShow= false;
        String code = adData.getCode();
        // Upper-case HREF and TARGET are lowered so the lower-case splits below also match them.
        code=code.replace("HREF","href");
        code=code.replace("TARGET","target");
        // Everything from the first HTML comment on is dropped, so a src or href inside a comment
        // is never used.
        if (code.indexOf("<!--")!=-1) {
            code = code.split("<!--")[0];
        }
        String src="";
        // The src value runs up to the first whitespace or '>' and is used only to pick the file
        // extension; the URL itself is cut at the extension below.
        String srcAttr = code.split("src=")[1].split("[\\s>]")[0];
        // Extensions are tested in the order gif, jpg, jpeg, and anything else is treated as png.
        // String.split takes a regular expression, so the dot in ".gif" matches any character.
        if (srcAttr.indexOf(".gif")!=-1) {
            src= code.split("src=")[1].split(".gif")[0];
            src=src.replace("\"","");
            src+=".gif";
        }else if (srcAttr.indexOf(".jpg")!=-1) {
            src= code.split("src=")[1].split(".jpg")[0];
            src=src.replace("\"","");
            src+=".jpg";
        }else if (srcAttr.indexOf(".jpeg")!=-1) {
            src= code.split("src=")[1].split(".jpeg")[0];
            src=src.replace("\"","");
            src+=".jpeg";
        }else{
            src= code.split("src=")[1].split(".png")[0];
            src=src.replace("\"","");
            src+=".png";
        }
        String href= code.split("href=")[1].split("\" target")[0];
        href=href.replace("\"","");
        String ua="";
        if (code.indexOf("Google Analytics")!=-1) {
            ua = code.split("'config', '")[1].split("'\\)\\;")[0];
            ua=ua.replace("","");
        }

        if("cornerbanner".equals(adData.getType())) {
            if (src.indexOf(".gif")!=-1) {
                src=src.replace(".gif","-mobi.gif");
            }
            if (src.indexOf(".jpg")!=-1) {
                src=src.replace(".jpg","-mobi.jpg");
            }
            if (src.indexOf(".jpeg")!=-1) {
                src=src.replace(".jpeg","-mobi.jpeg");
            }
            if (src.indexOf(".png")!=-1) {
                src=src.replace(".png","-mobi.png");
            }
            isShow=true;
            // The closed list holds "forum+" plus the image URL; a substring match against any
            // entry marks this ad as closed.
            List<String> shows= SpHelperKt.getSpListValue("chase_ad_data_closure", String.class);
                if (shows.size()>0){
                    for (String showAds:shows
                    ) {
                        //已存在 表示要下关闭的
                        if (showAds.indexOf("forum+" + src)!=-1) {
                            isShow=false;
                        }

                    }
                }
            // Corner banners set the container to visible or gone on every bind; GIFs go through
            // loadFindImage with the activity, other images through loadImage.
            if(isShow) {
                ad_Layout.setVisibility(View.VISIBLE);
                if (src.indexOf(".gif")!=-1) {
                    GlideUtils.loadFindImage(activity, src,  view);
                } else {
                    GlideUtils.loadImage( src,  view);
                }
            }else{
                ad_Layout.setVisibility(View.GONE);
            }
        }else{
            // Same closed-ad check as above, but this branch uses the URL without the "-mobi"
            // suffix.
            isShow=true;
            List<String> shows= SpHelperKt.getSpListValue("chase_ad_data_closure", String.class);
            if (shows.size()>0){
                for (String showAds:shows
                ) {
                    //已存在 表示要下关闭的
                    if (showAds.indexOf("forum+" + src)!=-1) {
                        isShow=false;
                    }

                }
            }
            // GIFs load through loadFindImage and other images through loadImage; a closed ad
            // hides its container instead of loading.
            if (src.indexOf(".gif")!=-1){
                if(isShow) {
                    GlideUtils.loadFindImage(mContext, src, (ImageView) view);
                }else{
                    ad_Layout.setVisibility(View.GONE);
                }
            }else{
                if(isShow) {
                    GlideUtils.loadImage(src, (ImageView) view);
                }else{
                    ad_Layout.setVisibility(View.GONE);
                }
            }
        }
        timer= new CountDownTimer(0, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                ((TextView)iv_ad_text).setText("关闭");
            }
        };
        timer.start();
        final String finalSrc = src;
        // Tapping the close label hides the container and records the ad's key, so later binds of
        // any row showing the same image hide it too.
        iv_ad_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad_Layout.setVisibility(View.GONE);
                // The key uses the same "forum+" plus URL form that the closed-ad check searches
                // for.
                String value="forum+"+ finalSrc;
                //记录已关闭的广告
                List<String> shows= SpHelperKt.getSpListValue("chase_ad_data_closure", String.class);
                // The stored list is copied into a new ArrayList, the key is appended, and the
                // whole list is written back under the same preference name.
                final List<String> finalShows = new ArrayList<String>();
                finalShows.addAll(shows);
                finalShows.add(value);
                SpHelperKt.putSpValue("chase_ad_data_closure",finalShows);
            }
        });
        // The link is copied into a final local so the click listener below can capture it.
        String finalHref = href;
        //广告点击 跳转广告页面
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens AdWebview with the parsed link passed under the "href" extra.
                Intent intent = new Intent(activity, AdWebview.class);
                intent.putExtra("href",finalHref); //解析href=" ", 拿到里面的值跳转页面
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Appends every cached ad of the given type whose parameters list "-1" among their fids to the
     * item's ad list, and returns that same item.
     */
    private HomeVo.ForumlistBean addAdData(HomeVo.ForumlistBean item, String type) {


        //从缓存中取广告数据
        List<AdVoItem> adsData = SpHelperKt.getSpListValue("chase_ad_data", AdVoItem.class);
        // The item's list is created as soon as any ad of the type is found, even if the fid
        // filter then rejects every ad, so the item can end up holding an empty list.
        for (AdVoItem ads:adsData
        ) {
            if(type.equals(ads.getType())){
                // A list that already holds ads is kept and added to, so calling this on a
                // non-empty item would append duplicates.
                if(!Utils.isNotEmptyList(item.getAdslist())) {
                    item.setAdslist(new ArrayList<AdVoItem>());
                }
                // An ad with missing parameters, extra data or fids throws here, is caught, and is
                // left out; the loop then moves on to the next cached ad.
                try {
                //全局帖子 才行
                    if(Utils.isNotEmptyList(ads.getParameters().getExtra().getFids())){
                        if (ads.getParameters().getExtra().getFids().contains("-1")) {
                            item.getAdslist().add(ads);
                        }
                    }
                    }catch (Exception e) {
                    e.printStackTrace();
                    }
                }
        }
        // The same object passed in is returned, now changed, so callers' item1 and finalItem
        // refer to one item.
        return item;
    }

}
