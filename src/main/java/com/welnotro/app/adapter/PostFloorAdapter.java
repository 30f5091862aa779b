/*
 * Binds each reply ("floor") of a forum thread into a list row: avatar, name, floor label, the
 * post body as HTML in a WebView, an optional signature WebView, an inline ad and the action
 * buttons. convert builds the body HTML from the message plus image and attachment links. Markdown
 * posts also run a bundled script, whose output comes back through a custom URL and is reloaded,
 * and link taps are routed to thread screens, external apps or an in-app browser. Block-list and
 * ad-closure state are read from shared preferences on each bind, and a blocked author's body is
 * covered by a blurred, pixelated snapshot built by blurBitmap and getMosaicsBitmap. The host
 * activity is a PostDetailAct or PostMoreDetailAct, and the page offset set through setCurrentPage
 * drives both floor numbers and ad placement.
 */
package com.welnotro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.CountDownTimer;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.ui.chat.FriendsInfoAct;
import com.welnotro.app.ui.home.AdWebview;
import com.welnotro.app.ui.home.EditPostDetail;
import com.welnotro.app.ui.home.PostDetailAct;
import com.welnotro.app.ui.home.PostMoreDetailAct;
import com.welnotro.app.ui.login.LoginActivity;
import com.welnotro.app.utils.GlideUtils;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.PostDetailVo;
import com.welnotro.app.vo.ShiedModel;
import com.welnotro.app.widget.MoreDialog;
import com.welnotro.app.widget.QuickReplyDialog;
import com.welnotro.app.widget.ToLoginDialog;
import com.google.gson.internal.LinkedTreeMap;
import com.qtstorm.app.utils.SpHelperKt;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Row adapter over PostDetailVo items using the item_post_floor layout; taps and dialog results
 * are handed back to the host activity through skip, toComment, doShare, jb and blockUsers.
 */
public class PostFloorAdapter extends BaseQuickAdapter<PostDetailVo, BaseViewHolder> {

    /**
     * Public PNG data URI constant that other classes can use as an inline image source.
     */
    public static final String imageBase = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAQAAABLCVATAAANBGlDQ1BrQ0dDb2xvclNwYWNlR2VuZXJpY0dyYXlHYW1tYTJfMgAAWIWlVwdck9cWv9/IAJKwp4ywkWVAgQAyIjOA7CG4iEkggRBiBgLiQooVrFscOCoqilpcFYE6UYtW6satD2qpoNRiLS6svpsEEKvte+/3vvzud//fPefcc8495557A4DuRo5EIkIBAHliuTQikZU+KT2DTroHyMAYaAN3oM3hyiSs+PgYyALE+WI++OR5cQMgyv6am3KuT+n/+BB4fBkX9idhK+LJuHkAIOMBIJtxJVI5ABqT4LjtLLlEiUsgNshNTgyBeDnkoQzKKh+rCL6YLxVy6RFSThE9gpOXx6F7unvS46X5WULRZ6z+f588kWJYN2wUWW5SNOzdof1lPE6oEvtBfJDLCUuCmAlxb4EwNRbiYABQO4l8QiLEURDzFLkpLIhdIa7PkoanQBwI8R2BIlKJxwGAmRQLktMgNoM4Jjc/WilrA3GWeEZsnFoX9iVXFpIBsRPELQI+WxkzO4gfS/MTlTzOAOA0Hj80DGJoB84UytnJg7hcVpAUprYTv14sCIlV6yJQcjhR8RA7QOzAF0UkquchxEjk8co54TehQCyKjVH7RTjHl6n8hd9EslyQHAmxJ8TJcmlyotoeYnmWMJwNcTjEuwXSyES1v8Q+iUiVZ3BNSO4caViEek1IhVJFYoraR9J2vjhFOT/MEdIDkIpwAB/kgxnwzQVi0AnoQAaEoECFsgEH5MFGhxa4whYBucSwSSGHDOSqOKSga5g+JKGUcQMSSMsHWZBXBCWHxumAB2dQSypnyYdN+aWcuVs1xh3U6A5biOUOoIBfAtAL6QKIJoIO1UghtDAP9iFwVAFp2RCP1KKWj1dZq7aBPmh/z6CWfJUtnGG5D7aFQLoYFMMR2ZBvuDHOwMfC5o/H4AE4QyUlhRxFwE01Pl41NqT1g+dK33qGtc6Eto70fuSKDa3iKSglh98i6KF4cH1k0Jq3UCZ3UPovfi43UzhJJFVLE9jTatUjpdLpQu6lZX2tJUdNAP3GkpPnAX2vTtO5YRvp7XjjlGuU1pJ/iOqntn0c1biReaPKJN4neQN1Ea4SLhMeEK4DOux/JrQTuiG6S7gHf7eH7fkQA/XaDOWE2i4ugg3bwIKaRSpqHmxCFY9sOB4KiOXwnaWSdvtLLCI+8WgkPX9YezZs+X+1YTBj+Cr9nM+uz/+yQ0asZJZ4uZlEMq22ZIAvUa+HMnb8RbEvYkGpK2M/o5exnbGX8Zzx4EP8GDcZvzLaGVsh5Qm2CjuMHcOasGasDdDhVzN2CmtSob3YUfg78Dc7IvszO0KZYdzBHaCkygdzcOReGekza0Q0lPxDa5jzN/k9MoeUa/nfWTRyno8rCP/DLqXZ0jxoJJozzYvGoiE0a/jzpAVDZEuzocXQjCE1kuZIC6WNGpF36oiJBjNI+FE9UFucDqlDmSZWVSMO5FRycAb9/auP9I+8VHomHJkbCBXmhnBEDflc7aJ/tNdSoKwQzFLJy1TVQaySk3yU3zJV1YIjyGRVDD9jG9GP6EgMIzp+0EMMJUYSw2HvoRwnjiFGQeyr5MItcQ+cDatbHKDjLNwLDx7E6oo3VPNUUcWDIDUQD8WZyhr50U7g/kdPR+5CeNeQ8wvlyotBSL6kSCrMFsjpLHgz4tPZYq67K92T4QFPROU9S319eJ6guj8hRm1chbRAPYYrXwSgCe9gBsAUWAJbeKq7QV0+wB+es2HwjIwDyTCy06B1AmiNFK5tCVgAykElWA7WgA1gC9gO6kA9OAiOgKOwKn8PLoDLoB3chSdQF3gC+sALMIAgCAmhIvqIKWKF2CMuiCfCRAKRMCQGSUTSkUwkGxEjCqQEWYhUIiuRDchWpA45gDQhp5DzyBXkNtKJ9CC/I29QDKWgBqgF6oCOQZkoC41Gk9GpaDY6Ey1Gy9Cl6Dq0Bt2LNqCn0AtoO9qBPkH7MYBpYUaYNeaGMbEQLA7LwLIwKTYXq8CqsBqsHlaBVuwa1oH1Yq9xIq6P03E3GJtIPAXn4jPxufgSfAO+C2/Az+DX8E68D39HoBLMCS4EPwKbMImQTZhFKCdUEWoJhwlnYdXuIrwgEolGMC98YL6kE3OIs4lLiJuI+4gniVeID4n9JBLJlORCCiDFkTgkOamctJ60l3SCdJXURXpF1iJbkT3J4eQMsphcSq4i7yYfJ18lPyIPaOho2Gv4acRp8DSKNJZpbNdo1rik0aUxoKmr6agZoJmsmaO5QHOdZr3mWc17ms+1tLRstHy1ErSEWvO11mnt1zqn1an1mqJHcaaEUKZQFJSllJ2Uk5TblOdUKtWBGkzNoMqpS6l11NPUB9RXNH2aO41N49Hm0appDbSrtKfaGtr22iztadrF2lXah7QvaffqaOg46ITocHTm6lTrNOnc1OnX1df10I3TzdNdortb97xutx5Jz0EvTI+nV6a3Te+03kN9TN9WP0Sfq79Qf7v+Wf0uA6KBowHbIMeg0uAbg4sGfYZ6huMMUw0LDasNjxl2GGFGDkZsI5HRMqODRjeM3hhbGLOM+caLjeuNrxq/NBllEmzCN6kw2WfSbvLGlG4aZpprusL0iOl9M9zM2SzBbJbZZrOzZr2jDEb5j+KOqhh1cNQdc9Tc2TzRfLb5NvM2834LS4sIC4nFeovTFr2WRpbBljmWqy2PW/ZY6VsFWgmtVludsHpMN6Sz6CL6OvoZep+1uXWktcJ6q/VF6wEbR5sUm1KbfTb3bTVtmbZZtqttW2z77KzsJtqV2O2xu2OvYc+0F9ivtW+1f+ng6JDmsMjhiEO3o4kj27HYcY/jPSeqU5DTTKcap+ujiaOZo3NHbxp92Rl19nIWOFc7X3JBXbxdhC6bXK64Elx9XcWuNa433ShuLLcCtz1une5G7jHupe5H3J+OsRuTMWbFmNYx7xheDBE83+566HlEeZR6NHv87unsyfWs9rw+ljo2fOy8sY1jn41zGccft3ncLS99r4lei7xavP709vGWetd79/jY+WT6bPS5yTRgxjOXMM/5Enwn+M7zPer72s/bT+530O83fzf/XP/d/t3jHcfzx28f/zDAJoATsDWgI5AemBn4dWBHkHUQJ6gm6Kdg22BecG3wI9ZoVg5rL+vpBMYE6YTDE16G+IXMCTkZioVGhFaEXgzTC0sJ2xD2INwmPDt8T3hfhFfE7IiTkYTI6MgVkTfZFmwuu47dF+UTNSfqTDQlOil6Q/RPMc4x0pjmiejEqImrJt6LtY8Vxx6JA3HsuFVx9+Md42fGf5dATIhPqE74JdEjsSSxNUk/aXrS7qQXyROSlyXfTXFKUaS0pGqnTkmtS32ZFpq2Mq1j0phJcyZdSDdLF6Y3ZpAyUjNqM/onh01eM7lriteU8ik3pjpOLZx6fprZNNG0Y9O1p3OmH8okZKZl7s58y4nj1HD6Z7BnbJzRxw3hruU+4QXzVvN6+AH8lfxHWQFZK7O6swOyV2X3CIIEVYJeYYhwg/BZTmTOlpyXuXG5O3Pfi9JE+/LIeZl5TWI9ca74TL5lfmH+FYmLpFzSMdNv5pqZfdJoaa0MkU2VNcoN4J/SNoWT4gtFZ0FgQXXBq1mpsw4V6haKC9uKnIsWFz0qDi/eMRufzZ3dUmJdsqCkcw5rzta5yNwZc1vm2c4rm9c1P2L+rgWaC3IX/FjKKF1Z+sfCtIXNZRZl88sefhHxxZ5yWrm0/OYi/0VbvsS/FH55cfHYxesXv6vgVfxQyaisqny7hLvkh688vlr31fulWUsvLvNetnk5cbl4+Y0VQSt2rdRdWbzy4aqJqxpW01dXrP5jzfQ156vGVW1Zq7lWsbZjXcy6xvV265evf7tBsKG9ekL1vo3mGxdvfLmJt+nq5uDN9VsstlRuefO18OtbWyO2NtQ41FRtI24r2PbL9tTtrTuYO+pqzWora//cKd7ZsStx15k6n7q63ea7l+1B9yj29OydsvfyN6HfNNa71W/dZ7Svcj/Yr9j/+EDmgRsHow+2HGIeqv/W/tuNh/UPVzQgDUUNfUcERzoa0xuvNEU1tTT7Nx/+zv27nUetj1YfMzy27Ljm8bLj708Un+g/KTnZeyr71MOW6S13T086ff1MwpmLZ6PPnvs+/PvTrazWE+cCzh0973e+6QfmD0cueF9oaPNqO/yj14+HL3pfbLjkc6nxsu/l5ivjrxy/GnT11LXQa99fZ1+/0B7bfuVGyo1bN6fc7LjFu9V9W3T72Z2COwN358OLfcV9nftVD8wf1Pxr9L/2dXh3HOsM7Wz7Kemnuw+5D5/8LPv5bVfZL9Rfqh5ZParr9uw+2hPec/nx5MddTyRPBnrLf9X9deNTp6ff/hb8W1vfpL6uZ9Jn739f8tz0+c4/xv3R0h/f/+BF3ouBlxWvTF/tes183fom7c2jgVlvSW/X/Tn6z+Z30e/uvc97//7fCQ/4Yk7kYoUAAABsZVhJZk1NACoAAAAIAAQBGgAFAAAAAQAAAD4BGwAFAAAAAQAAAEYBKAADAAAAAQACAACHaQAEAAAAAQAAAE4AAAAAAAAAkAAAAAEAAACQAAAAAQACoAIABAAAAAEAAAAkoAMABAAAAAEAAAAkAAAAAEAkCvoAAAAJcEhZcwAAFiUAABYlAUlSJPAAAAAcaURPVAAAAAIAAAAAAAAAEgAAACgAAAASAAAAEgAAAS/SvByiAAAA+0lEQVRIDdSRPwvCMBDFOyko4nf0W3Xs7pBF6FYRHBw6iA5N2oKLuOjkYgd53qV/oGlqgpt3kORC8st7lyDQka3kU8IrD+WyvmMd1UtCoXCmfmqfLawQ3pTI8YY7lFad7Y7zEZRE6abQiRz3GrW9zqyoPiiET1pRQ1DaKawQIekqQDTPyFhNB6qGoAgxHvQBAhfKCinVinbiTi01fnOeGKghiM3d6HpIekArrtNmro3rHxQG6hsoJT2VNtQHNW1f9zSNgwRBEpzIlKmoIKusygOUkA5BGLbHJut1+6Pc/9IP1F6xzx4gPuIXDkV+ED71dyCzueNWHdZ+AX0AAAD//9BIa/0AAAB1SURBVGNgAIOb/+/+Jwfc/X/zP8QEKDliDJr5Hz9EhCaBMMJvzEyEOcAoGqmBjRQIBJgEwohqgU01gwj4B0magNeQVBJg0tKg2///ErAdU/rv/9voKfvWj5tAwXskQpAxNz+glEc3km58BQqSDG98vZEEMQgA8Q6y8tSiT2IAAAAASUVORK5CYII=";
    private int position;
    /**
     * Page offset used for floor labels and ad slots; it starts at 2 until the host calls
     * setCurrentPage, and any value above zero switches convert to the page-based floor formula.
     */
    private  int currentPage = 2;
    /**
     * Host screen stored as BaseActivity; both constructors accept only PostDetailAct or
     * PostMoreDetailAct, and convert uses instanceof on this field to pick which host methods to
     * call.
     */
    BaseActivity activity;
    /**
     * Holds the most recently created ad-label timer; each ad bind replaces it, so only the last
     * one stays referenced here.
     */
    CountDownTimer timer;

    /**
     * Both constructors use the same layout and differ only in the host type they accept, which
     * later decides the branch taken by every instanceof check in convert.
     */
    public PostFloorAdapter(PostDetailAct activity, List<PostDetailVo> data) {
        super(R.layout.item_post_floor, data);

        this.activity = activity;
    }

    public PostFloorAdapter(PostMoreDetailAct activity, List<PostDetailVo> data) {
        super(R.layout.item_post_floor, data);

        this.activity = activity;
    }

    /**
     * Night mode is read inside convert on every bind, so redrawing all rows with
     * notifyDataSetChanged is enough to apply a theme switch.
     */
    public void isNightModel(){
        notifyDataSetChanged();
    }


    /**
     * Called by BaseQuickAdapter for every bind and rebind, so listeners, WebView clients and
     * visibility are set again each time; a view state not set here keeps whatever the recycled
     * row last had.
     */
    @Override
    protected void convert(BaseViewHolder helper, PostDetailVo item) {

        ImageView imageView = helper.getView(R.id.iv_header);
        // Each colour is chosen per bind from the night-mode flag, which is what lets isNightModel
        // work by a plain refresh.
        helper.setBackgroundColor(R.id.detail_item_background, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.white_night:R.color.white));
        helper.setTextColor(R.id.tv_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_3a_night:R.color.color_33));
        helper.setBackgroundColor(R.id.web_view_BG, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.white_night:R.color.white));
        helper.setBackgroundColor(R.id.ad_interthread, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_f7_night:R.color.color_f7));
        helper.setBackgroundColor(R.id.v_line, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_d8_night:R.color.color_d8));

        helper.setBackgroundColor(R.id.wb_signature, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.white_night:R.color.white));
        // The avatar comes from the forum avatar endpoint keyed by the author id and is cropped to
        // a circle; the request uses the application context, so it is not tied to the activity
        // lifecycle.
        Glide.with(CdApp.appContext).load("https://forum.board.example/uc_server/avatar.php?uid="+item.getAuthorid()+"&size=middle").apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);

        helper.setText(R.id.tv_name, item.getAuthor());
        // The server dateline can carry HTML non-breaking space entities; they are removed
        // outright rather than turned into spaces.
        helper.setText(R.id.tv_time, item.getDateline().replace("&nbsp;",""));
        // Floor label example: with currentPage 2 and adapter position 3 this gives 2*10+3+1 = 24,
        // shown as "24#"; when currentPage is 0 or less, position 0 shows "2#" because the label
        // is position plus 2.
        if(currentPage>0){
            helper.setText(R.id.tv_sub, (currentPage*10)+helper.getAdapterPosition()+1+"#");
        }else{
            helper.setText(R.id.tv_sub, helper.getAdapterPosition()+2+"#");
        }

        // The body is rendered in a WebView (id tv_title) so forum HTML, inline images and the
        // markdown script can run; JavaScript is turned on for every post, not only markdown ones.
        WebView wv_contain = helper.getView(R.id.tv_title);
        WebSettings webSettings = wv_contain.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Makes WebView.draw render the whole document rather than only the visible part, which
        // the snapshot for the blocked-author cover depends on; the call is static and affects
        // every WebView in the process.
        WebView.enableSlowWholeDocumentDraw();
        // Covers the post of a blocked author with a blurred mosaic once the content has been drawn
        wv_contain.setPictureListener(new WebView.PictureListener() {
            // These fields belong to the listener created for this bind, so previousHeight starts
            // at 0 and the first picture with a non-zero content height always passes the check
            // below.
            public int previousHeight;
            public int height;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // A new picture arrives on every redraw; comparing content heights means the
                // costly snapshot is redone only when the laid-out document changes height, not on
                // each repaint.
                height = view.getContentHeight();
                if (previousHeight == height) {
                    return;
                }
                previousHeight = height;
                ImageView view2 = helper.getView(R.id.web_view_mosaic);
                // The block list is reread from preferences on each height change, so blocking or
                // unblocking done elsewhere is picked up the next time this body's height changes.
                List<ShiedModel.DataModel> dd = SpHelperKt.getSpListValue("chase_shield_data",ShiedModel.DataModel.class);
                Boolean wpopup = false ;
                // Every matching entry redraws the cover, so a block list holding the same author
                // twice produces two snapshots in one pass.
                if(dd.size()>0){
                    for (int i = 0; i <dd.size(); i++) {
                        if(dd.get(i).getBlocked_uid().equals(item.getAuthorid())){
                            // Content height is converted with dp2px; for example 9000 at density
                            // 3 gives 27000, which is capped at 25000 so the ARGB_8888 snapshot (4
                            // bytes per pixel) stays bounded.
                            Integer dphei =DensityUtil.dp2px(height);
                            if(dphei>25000){
                                dphei = 25000;
                            }
                            view2.setVisibility(View.VISIBLE);
                            // The snapshot is as wide as the WebView on screen; draw paints the
                            // page into it, which is why whole-document drawing was switched on
                            // before the listener was set.
                            Bitmap bitmap = Bitmap.createBitmap(wv_contain.getWidth(),dphei,Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            wv_contain.draw(canvas);
                            // The raw snapshot and the blurred copy are each recycled as soon as
                            // the next stage has produced its own bitmap; only the final mosaic
                            // stays alive, held by the overlay ImageView.
                            Bitmap bb = blurBitmap(mContext, bitmap);
                            bitmap.recycle();
                            Bitmap mosaicsBitmap = getMosaicsBitmap( bb,0.1 );
                            bb.recycle();
                            view2.setImageBitmap(mosaicsBitmap);
                            wpopup = true;
                        }
                    }
                    // wpopupText is an adapter-wide field, so whichever row repaints last decides
                    // its value; the more-menu click recomputes it for its own author before the
                    // dialog reads it.
                    if(wpopup){
                        wpopupText ="\u89e3\u9664\u5c4f\u853d";
                        view2.setVisibility(View.VISIBLE);
                    }else{
                        wpopupText = "\u5c4f\u853d\u6b64\u7528\u6237";
                        view2.setVisibility(View.GONE);
                    }
                }else{
                    // With no stored block entries nothing is covered, and wpopupText is left as
                    // it was.
                    view2.setVisibility(View.GONE);
                }
            }

        });

        // OtherUtils.getFromAssets() supplies an HTML template used as a format string, with the
        // raw message as its one argument.
        String data = String.format(OtherUtils.INSTANCE.getFromAssets(), item.getMessage());

        // Each image id in imagelist is looked up in the attachments map, which Gson left as a
        // LinkedTreeMap, so nested values are read as untyped maps and cast.
        if(Utils.isNotEmptyList(item.getImagelist())){
            for (int i = 0; i < item.getImagelist().size(); i++) {
                LinkedTreeMap map = (LinkedTreeMap) item.getAttachments();
                // The image address is the forum host, then the entry's "url" value, then its
                // "attachment" value, joined with no separator between the last two.
                String imgUrl  = "https://forum.board.example/"+((LinkedTreeMap) map.get(item.getImagelist().get(i))).get("url") + ((LinkedTreeMap) map.get(item.getImagelist().get(i))).get("attachment");
                String str ="<div align=\"left\"><img width=100% style=width:100%;height:auto src="+imgUrl+" /></div>";
                // The image markup is appended to the end of the body and the inline tag is then
                // removed, so "[attach]42[/attach]" vanishes from the text and image 42 appears
                // after the message instead of where the tag stood.
                data =(data+str).replace("[attach]"+item.getImagelist().get(i)+"[/attach]","");
            }
        }

        // Non-image attachments go through the same lookup and become rounded links labelled with
        // the entry's "filename", appended after any images.
        if(Utils.isNotEmptyList(item.getAttachlist())){
            for (int i = 0; i < item.getAttachlist().size(); i++) {
                LinkedTreeMap map = (LinkedTreeMap) item.getAttachments();
                String attachUrl = "https://forum.board.example/"+((LinkedTreeMap) map.get(item.getAttachlist().get(i))).get("url") + ((LinkedTreeMap) map.get(item.getAttachlist().get(i))).get("attachment");
                // The link points straight at the file and carries an inline icon; a tap on it
                // reaches the file-extension check in shouldOverrideUrlLoading below.
                String str = "<a style=\" background-color:#f2f2f2;border-radio: 0px;border-radius:30px ;padding:8px 5px 3px 35px;position: relative;display: block;\" href="+attachUrl+"><img  style=\"position: absolute;left: 5px;top: 8px;width: 20px; height:20px\" src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAQAAABLCVATAAANBGlDQ1BrQ0dDb2xvclNwYWNlR2VuZXJpY0dyYXlHYW1tYTJfMgAAWIWlVwdck9cWv9/IAJKwp4ywkWVAgQAyIjOA7CG4iEkggRBiBgLiQooVrFscOCoqilpcFYE6UYtW6satD2qpoNRiLS6svpsEEKvte+/3vvzud//fPefcc8495557A4DuRo5EIkIBAHliuTQikZU+KT2DTroHyMAYaAN3oM3hyiSs+PgYyALE+WI++OR5cQMgyv6am3KuT+n/+BB4fBkX9idhK+LJuHkAIOMBIJtxJVI5ABqT4LjtLLlEiUsgNshNTgyBeDnkoQzKKh+rCL6YLxVy6RFSThE9gpOXx6F7unvS46X5WULRZ6z+f588kWJYN2wUWW5SNOzdof1lPE6oEvtBfJDLCUuCmAlxb4EwNRbiYABQO4l8QiLEURDzFLkpLIhdIa7PkoanQBwI8R2BIlKJxwGAmRQLktMgNoM4Jjc/WilrA3GWeEZsnFoX9iVXFpIBsRPELQI+WxkzO4gfS/MTlTzOAOA0Hj80DGJoB84UytnJg7hcVpAUprYTv14sCIlV6yJQcjhR8RA7QOzAF0UkquchxEjk8co54TehQCyKjVH7RTjHl6n8hd9EslyQHAmxJ8TJcmlyotoeYnmWMJwNcTjEuwXSyES1v8Q+iUiVZ3BNSO4caViEek1IhVJFYoraR9J2vjhFOT/MEdIDkIpwAB/kgxnwzQVi0AnoQAaEoECFsgEH5MFGhxa4whYBucSwSSGHDOSqOKSga5g+JKGUcQMSSMsHWZBXBCWHxumAB2dQSypnyYdN+aWcuVs1xh3U6A5biOUOoIBfAtAL6QKIJoIO1UghtDAP9iFwVAFp2RCP1KKWj1dZq7aBPmh/z6CWfJUtnGG5D7aFQLoYFMMR2ZBvuDHOwMfC5o/H4AE4QyUlhRxFwE01Pl41NqT1g+dK33qGtc6Eto70fuSKDa3iKSglh98i6KF4cH1k0Jq3UCZ3UPovfi43UzhJJFVLE9jTatUjpdLpQu6lZX2tJUdNAP3GkpPnAX2vTtO5YRvp7XjjlGuU1pJ/iOqntn0c1biReaPKJN4neQN1Ea4SLhMeEK4DOux/JrQTuiG6S7gHf7eH7fkQA/XaDOWE2i4ugg3bwIKaRSpqHmxCFY9sOB4KiOXwnaWSdvtLLCI+8WgkPX9YezZs+X+1YTBj+Cr9nM+uz/+yQ0asZJZ4uZlEMq22ZIAvUa+HMnb8RbEvYkGpK2M/o5exnbGX8Zzx4EP8GDcZvzLaGVsh5Qm2CjuMHcOasGasDdDhVzN2CmtSob3YUfg78Dc7IvszO0KZYdzBHaCkygdzcOReGekza0Q0lPxDa5jzN/k9MoeUa/nfWTRyno8rCP/DLqXZ0jxoJJozzYvGoiE0a/jzpAVDZEuzocXQjCE1kuZIC6WNGpF36oiJBjNI+FE9UFucDqlDmSZWVSMO5FRycAb9/auP9I+8VHomHJkbCBXmhnBEDflc7aJ/tNdSoKwQzFLJy1TVQaySk3yU3zJV1YIjyGRVDD9jG9GP6EgMIzp+0EMMJUYSw2HvoRwnjiFGQeyr5MItcQ+cDatbHKDjLNwLDx7E6oo3VPNUUcWDIDUQD8WZyhr50U7g/kdPR+5CeNeQ8wvlyotBSL6kSCrMFsjpLHgz4tPZYq67K92T4QFPROU9S319eJ6guj8hRm1chbRAPYYrXwSgCe9gBsAUWAJbeKq7QV0+wB+es2HwjIwDyTCy06B1AmiNFK5tCVgAykElWA7WgA1gC9gO6kA9OAiOgKOwKn8PLoDLoB3chSdQF3gC+sALMIAgCAmhIvqIKWKF2CMuiCfCRAKRMCQGSUTSkUwkGxEjCqQEWYhUIiuRDchWpA45gDQhp5DzyBXkNtKJ9CC/I29QDKWgBqgF6oCOQZkoC41Gk9GpaDY6Ey1Gy9Cl6Dq0Bt2LNqCn0AtoO9qBPkH7MYBpYUaYNeaGMbEQLA7LwLIwKTYXq8CqsBqsHlaBVuwa1oH1Yq9xIq6P03E3GJtIPAXn4jPxufgSfAO+C2/Az+DX8E68D39HoBLMCS4EPwKbMImQTZhFKCdUEWoJhwlnYdXuIrwgEolGMC98YL6kE3OIs4lLiJuI+4gniVeID4n9JBLJlORCCiDFkTgkOamctJ60l3SCdJXURXpF1iJbkT3J4eQMsphcSq4i7yYfJ18lPyIPaOho2Gv4acRp8DSKNJZpbNdo1rik0aUxoKmr6agZoJmsmaO5QHOdZr3mWc17ms+1tLRstHy1ErSEWvO11mnt1zqn1an1mqJHcaaEUKZQFJSllJ2Uk5TblOdUKtWBGkzNoMqpS6l11NPUB9RXNH2aO41N49Hm0appDbSrtKfaGtr22iztadrF2lXah7QvaffqaOg46ITocHTm6lTrNOnc1OnX1df10I3TzdNdortb97xutx5Jz0EvTI+nV6a3Te+03kN9TN9WP0Sfq79Qf7v+Wf0uA6KBowHbIMeg0uAbg4sGfYZ6huMMUw0LDasNjxl2GGFGDkZsI5HRMqODRjeM3hhbGLOM+caLjeuNrxq/NBllEmzCN6kw2WfSbvLGlG4aZpprusL0iOl9M9zM2SzBbJbZZrOzZr2jDEb5j+KOqhh1cNQdc9Tc2TzRfLb5NvM2834LS4sIC4nFeovTFr2WRpbBljmWqy2PW/ZY6VsFWgmtVludsHpMN6Sz6CL6OvoZep+1uXWktcJ6q/VF6wEbR5sUm1KbfTb3bTVtmbZZtqttW2z77KzsJtqV2O2xu2OvYc+0F9ivtW+1f+ng6JDmsMjhiEO3o4kj27HYcY/jPSeqU5DTTKcap+ujiaOZo3NHbxp92Rl19nIWOFc7X3JBXbxdhC6bXK64Elx9XcWuNa433ShuLLcCtz1une5G7jHupe5H3J+OsRuTMWbFmNYx7xheDBE83+566HlEeZR6NHv87unsyfWs9rw+ljo2fOy8sY1jn41zGccft3ncLS99r4lei7xavP709vGWetd79/jY+WT6bPS5yTRgxjOXMM/5Enwn+M7zPer72s/bT+530O83fzf/XP/d/t3jHcfzx28f/zDAJoATsDWgI5AemBn4dWBHkHUQJ6gm6Kdg22BecG3wI9ZoVg5rL+vpBMYE6YTDE16G+IXMCTkZioVGhFaEXgzTC0sJ2xD2INwmPDt8T3hfhFfE7IiTkYTI6MgVkTfZFmwuu47dF+UTNSfqTDQlOil6Q/RPMc4x0pjmiejEqImrJt6LtY8Vxx6JA3HsuFVx9+Md42fGf5dATIhPqE74JdEjsSSxNUk/aXrS7qQXyROSlyXfTXFKUaS0pGqnTkmtS32ZFpq2Mq1j0phJcyZdSDdLF6Y3ZpAyUjNqM/onh01eM7lriteU8ik3pjpOLZx6fprZNNG0Y9O1p3OmH8okZKZl7s58y4nj1HD6Z7BnbJzRxw3hruU+4QXzVvN6+AH8lfxHWQFZK7O6swOyV2X3CIIEVYJeYYhwg/BZTmTOlpyXuXG5O3Pfi9JE+/LIeZl5TWI9ca74TL5lfmH+FYmLpFzSMdNv5pqZfdJoaa0MkU2VNcoN4J/SNoWT4gtFZ0FgQXXBq1mpsw4V6haKC9uKnIsWFz0qDi/eMRufzZ3dUmJdsqCkcw5rzta5yNwZc1vm2c4rm9c1P2L+rgWaC3IX/FjKKF1Z+sfCtIXNZRZl88sefhHxxZ5yWrm0/OYi/0VbvsS/FH55cfHYxesXv6vgVfxQyaisqny7hLvkh688vlr31fulWUsvLvNetnk5cbl4+Y0VQSt2rdRdWbzy4aqJqxpW01dXrP5jzfQ156vGVW1Zq7lWsbZjXcy6xvV265evf7tBsKG9ekL1vo3mGxdvfLmJt+nq5uDN9VsstlRuefO18OtbWyO2NtQ41FRtI24r2PbL9tTtrTuYO+pqzWora//cKd7ZsStx15k6n7q63ea7l+1B9yj29OydsvfyN6HfNNa71W/dZ7Svcj/Yr9j/+EDmgRsHow+2HGIeqv/W/tuNh/UPVzQgDUUNfUcERzoa0xuvNEU1tTT7Nx/+zv27nUetj1YfMzy27Ljm8bLj708Un+g/KTnZeyr71MOW6S13T086ff1MwpmLZ6PPnvs+/PvTrazWE+cCzh0973e+6QfmD0cueF9oaPNqO/yj14+HL3pfbLjkc6nxsu/l5ivjrxy/GnT11LXQa99fZ1+/0B7bfuVGyo1bN6fc7LjFu9V9W3T72Z2COwN358OLfcV9nftVD8wf1Pxr9L/2dXh3HOsM7Wz7Kemnuw+5D5/8LPv5bVfZL9Rfqh5ZParr9uw+2hPec/nx5MddTyRPBnrLf9X9deNTp6ff/hb8W1vfpL6uZ9Jn739f8tz0+c4/xv3R0h/f/+BF3ouBlxWvTF/tes183fom7c2jgVlvSW/X/Tn6z+Z30e/uvc97//7fCQ/4Yk7kYoUAAABsZVhJZk1NACoAAAAIAAQBGgAFAAAAAQAAAD4BGwAFAAAAAQAAAEYBKAADAAAAAQACAACHaQAEAAAAAQAAAE4AAAAAAAAAkAAAAAEAAACQAAAAAQACoAIABAAAAAEAAAAkoAMABAAAAAEAAAAkAAAAAEAkCvoAAAAJcEhZcwAAFiUAABYlAUlSJPAAAAAcaURPVAAAAAIAAAAAAAAAEgAAACgAAAASAAAAEgAAAS/SvByiAAAA+0lEQVRIDdSRPwvCMBDFOyko4nf0W3Xs7pBF6FYRHBw6iA5N2oKLuOjkYgd53qV/oGlqgpt3kORC8st7lyDQka3kU8IrD+WyvmMd1UtCoXCmfmqfLawQ3pTI8YY7lFad7Y7zEZRE6abQiRz3GrW9zqyoPiiET1pRQ1DaKawQIekqQDTPyFhNB6qGoAgxHvQBAhfKCinVinbiTi01fnOeGKghiM3d6HpIekArrtNmro3rHxQG6hsoJT2VNtQHNW1f9zSNgwRBEpzIlKmoIKusygOUkA5BGLbHJut1+6Pc/9IP1F6xzx4gPuIXDkV+ED71dyCzueNWHdZ+AX0AAAD//9BIa/0AAAB1SURBVGNgAIOb/+/+Jwfc/X/zP8QEKDliDJr5Hz9EhCaBMMJvzEyEOcAoGqmBjRQIBJgEwohqgU01gwj4B0magNeQVBJg0tKg2///ErAdU/rv/9voKfvWj5tAwXskQpAxNz+glEc3km58BQqSDG98vZEEMQgA8Q6y8tSiT2IAAAAASUVORK5CYII=\">"+ ((LinkedTreeMap) map.get(item.getAttachlist().get(i))).get("filename")+"</a><br />";
                data =(data+ str).replace("[attach]"+item.getAttachlist().get(i)+"[/attach]","");
            }
        }

        // One client serves both stages of a markdown post: the first load that carries the
        // script, and the reload of the script's rendered output.
        wv_contain.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After every page load, the reload below included, the markdown conversion entry
                // point is invoked through a javascript: URL.
                view.loadUrl("javascript:markdownToHtml()");

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.indexOf("markdownvalue://load?") != -1){
                    // The markdown script hands back the rendered HTML through this pseudo URL
                    String jsString = URLDecoder.decode(url).replace("markdownvalue://load?", "");
                    // res starts from the raw message rather than the templated data, so the
                    // reload below holds only the message with its markdown section rendered,
                    // without the asset template or the appended image and attachment links.
                    String res = item.getMessage();
                    String m = item.getMessage();
                    if (m.indexOf("[md]") != -1){
                        if(m.indexOf("[/md]") != -1){
                            // Example: message "a[md]# T[/md]b" gives needReplace "# T" (the +4
                            // skips the opening tag), and "[md]# T[/md]" is swapped for the
                            // decoded HTML; only the text between the first opening and first
                            // closing tag is used.
                            String needReplace = m.substring(m.indexOf("[md]") + 4 , m.indexOf("[/md]"));
                            res = res.replace("[md]" + needReplace + "[/md]" , jsString);
                        }
                    }

                    // A fixed paragraph string is removed wherever it appears; the same removal
                    // runs on data before the first load.
                    String Before = "<p>\u5f15\u7528:</p>";
                    if (res.indexOf(Before) != -1){
                        res = res.replace(Before , "");
                    }

                    String  Start = "<img src=\"";
                    if (res.indexOf(Start) != -1){
                        res = res.replaceAll("<img src=\"(?!https?://)", "<img src=\"https://forum.board.example/");
                    }
                    // This check looks at jsString, the raw script output, rather than res; when
                    // it matches, every img src opening in res gets the host prefix ending in a
                    // double slash.
                    if (jsString.indexOf("<img src=\"https://forum.board.example///") != -1){
                        res = res.replace(Start , "<img src=\"https://forum.board.example//");
                    }
                    String StartA = "<a href=\"";
                    // Whenever the script output has any link, every anchor in res gets the host
                    // prefix, which also turns absolute links into host plus "http..."; the next
                    // step undoes that case.
                    if (jsString.indexOf(StartA) != -1){
                        res = res.replace(StartA , "<a href=\"https://forum.board.example/");
                    }

                    if (jsString.indexOf("<a href=\"https://forum.board.example/http") != -1){
                        res = res.replace("<a href=\"https://forum.board.example/http" , "<a href=\"http");
                    }
                    // The result is reloaded with the bundled apptmp.css inside a vditor-reset
                    // container; returning true stops the WebView from trying to open the custom
                    // markdownvalue URL itself.
                    view.loadDataWithBaseURL( null, "<style>"+getMethod("apptmp.css")+"</style><div id=\"vditor-id-0\" class=\"vditor-reset\">"+res+"</div>", "text/html; charset=UTF-8", null, null);
                    return true;
                }
                else if(url.contains("https://") || url.contains("http://")){
                    // Example: a URL ending "thread-123-1-1.html" splits on "thread-" to
                    // "123-1-1.html", then on "-1-1.html" to "123", which opens in a new
                    // PostDetailAct; stray quote characters are stripped.
                    if(url.contains("board.example/thread")&&url.contains("-1-1.html")){
                        String tid = url.split("thread-")[1].split("-1-1.html")[0].replace("\"","");
                        activity.skip(PostDetailAct.class,tid);
                        return true;
                    }else if(url.contains("forum.board.example/forum.php")&&url.contains("ptid=")){
                        // Everything after "ptid=" becomes the thread id, so a URL ending
                        // "forum.php?ptid=456" yields "456".
                        String tid = url.split("ptid=")[1].replace("\"","");
                        activity.skip(PostDetailAct.class,tid);
                        return true;
                    }else if(url.endsWith(".txt")||url.endsWith(".xlsx")||url.endsWith(".docx")||url.endsWith(".doc")
                            ||url.endsWith(".pdf")||url.endsWith(".attach")|| url.endsWith(".zip")||url.endsWith(".rar")||url.endsWith(".xsl")||url.endsWith(".ppt")){
                        // Attachments are opened by an external app
                        Uri uri = Uri.parse(url);
                        Intent localIntent = new Intent("android.intent.action.VIEW", uri);
                        activity.startActivity(localIntent);
                        return true;
                    }else{
                        // Every other web link opens in AdWebview with the URL in the "href"
                        // extra, so the post WebView itself never navigates away from the post.
                        Intent intent = new Intent(activity, AdWebview.class);
                        intent.putExtra("href", url);
                        activity.startActivity(intent);
                        return true;
                    }
                }
                else{
                    // Links with non-web schemes are consumed and dropped: no navigation and no
                    // intent.
                    return true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error cancels that load rather than proceeding; the null check
                // guards the handler parameter.
                if (handler != null)
                    handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Both paths return null, so the WebView fetches every resource on its own.
                if (url.contains("/mproduct-"))
                    return null;
                return null;
            }
        });


        if(data != null){

            // Markdown posts need the bundled conversion script
            if (data.indexOf("[md]") != -1){
                if(data.indexOf("[/md]") != -1){
                    // The script from the method.js asset is placed in front of the body so it
                    // runs on load, and DOM storage is turned on for it; a post with only one of
                    // the two tags loads without the script.
                    data = "<script>"+getMethod("method.js")+"</script>"+data;
                    webSettings.setJavaScriptEnabled(true);
                    WebView.enableSlowWholeDocumentDraw();
                    wv_contain.getSettings().setDomStorageEnabled(true);
                }
            }
            // Same paragraph removal as in the markdown reload, applied here to the first load.
            String Before = "<p>\u5f15\u7528:</p>";
            if (data.indexOf(Before) != -1){
                data = data.replace(Before , "");
            }
        }

        // Loaded with a null base URL, so the page has no forum origin; the image and attachment
        // URLs built above are absolute and do not depend on one.
        wv_contain.loadDataWithBaseURL(null, data, "text/html; charset=UTF-8", null, null);
        // The signature is shown only when non-empty and gets its own WebView and client;
        // otherwise both the container and the WebView are hidden, so a recycled row does not keep
        // an earlier signature.
        if(item.getSignature()!=null&&item.getSignature().length()>0){
            helper.getView(R.id.layout_signature).setVisibility(View.VISIBLE);
            WebView webSingature = helper.getView(R.id.wb_signature);
            webSingature.setVisibility(View.VISIBLE);
            WebSettings settings = webSingature.getSettings();
            settings.setJavaScriptEnabled(true);
            // This static call turns on remote debugging for every WebView in the process, not
            // only the signature view.
            WebView.setWebContentsDebuggingEnabled(true);
            webSingature.setWebViewClient(new WebViewClient(){
                // Domain suffixes that isWebUrl joins into one alternation group.
                private final String[] come = new String[]{"top", "com.cn", "com", "net", "cn","cc","gov","cn","hk"};
                // Builds "(top|com.cn|com|...)" by appending each suffix followed by a bar,
                // deleting the final bar and closing the group; matches() needs the whole string
                // to fit, so any text around a link makes it return false.
                public boolean isWebUrl(String url) {
                    StringBuilder buf = new StringBuilder();
                    buf.append("(");
                    for (String s : this.come) {
                        buf.append(s).append("|");
                    }
                    buf.deleteCharAt(buf.length() - 1);
                    buf.append(")");
                    // Accepts an optional scheme from the listed set, then either an IPv4-style
                    // address or a host ending in one of the suffixes with an optional port of up
                    // to five digits, followed by a path-like tail.
                    Pattern p = Pattern.compile("((https?|s?ftp|irc[6s]?|git|afp|telnet|smb)://)?((\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})|((www\\.|[a-zA-Z\\.\\-]+\\.)?[a-zA-Z0-9\\-]+\\." + buf.toString() + "(:[0-9]{1,5})?))((/[a-zA-Z0-9\\./,;\\?'\\+&%\\$#=~_\\-]*)|([^\\u4e00-\\u9fa5\\s0-9a-zA-Z\\./,;\\?'\\+&%\\$#=~_\\-]*))");
                    Matcher m = p.matcher(url);
                    return m.matches();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    if (handler != null)
                        handler.cancel();
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    if (url.contains("/mproduct-"))
                        return null;
                    return null;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Signature links use shorter routing: thread links open in PostDetailAct with
                    // the same split as the body, every other web link opens in AdWebview, and
                    // non-web schemes are dropped; returning true keeps the signature view in
                    // place.
                    if(url.contains("https://") || url.contains("http://")){
                        if(url.contains("board.example/thread")&&url.contains("-1-1.html")){
                            String tid = url.split("thread-")[1].split("-1-1.html")[0].replace("\"","");
                            activity.skip(PostDetailAct.class,tid);
                            return true;
                        }
                        else{
                            Intent intent = new Intent(activity, AdWebview.class);
                            intent.putExtra("href", url);
                            activity.startActivity(intent);
                            return true;
                        }
                    }
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Newer WebView versions call this request-based overload; it forwards the URL
                    // string so both overloads share one routing.
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
            });
            // The signature HTML is loaded as it arrives, without the template or asset CSS used
            // for the body.
            webSingature.loadDataWithBaseURL( null, item.getSignature(), "text/html; charset=UTF-8", null, null);
        }else{
            helper.getView(R.id.layout_signature).setVisibility(View.GONE);
            helper.getView(R.id.wb_signature).setVisibility(View.GONE);
        }


        // Tapping the name needs a login: a logged-out user gets a dialog whose close callback
        // opens LoginActivity, while a logged-in user opens the author profile with request code
        // 10, so the host's onActivityResult sees the return.
        helper.getView(R.id.tv_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!OtherUtils.INSTANCE.isLogin()){
                    ToLoginDialog.newInstance(activity, new ToLoginDialog.ClickCallBack() {
                        @Override
                        public void close(String tm) {
                            activity.skip(LoginActivity.class);
                        }
                    }).show();
                    return;
                }
                Intent intent = new Intent(activity, FriendsInfoAct.class);
                intent.putExtra("authorId",item.getAuthorid());
                activity.startActivityForResult(intent, 10);
            }
        });
        // Avatar taps use the same login gate and profile launch as name taps.
        helper.getView(R.id.iv_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!OtherUtils.INSTANCE.isLogin()){
                    ToLoginDialog.newInstance(activity, new ToLoginDialog.ClickCallBack() {
                        @Override
                        public void close(String tm) {
                            activity.skip(LoginActivity.class);
                        }
                    }).show();
                    return;
                }
                Intent intent = new Intent(activity, FriendsInfoAct.class);
                intent.putExtra("authorId",item.getAuthorid());
                activity.startActivityForResult(intent, 10);
            }
        });

        // Ad slot index is page offset times 10 plus adapter position, e.g. page 1 and position 4
        // give 14, and 14 % 3 == 2 shows an ad, while position 3 gives 13 and hides it; this local
        // shadows the position field.
        int position = currentPage*10+helper.getAdapterPosition();
        ImageView appImage =(ImageView) helper.getView(R.id.iv_ad_interthread_floor);
        // An inline ad is shown on floors whose number leaves remainder 2 when divided by 3
        if (activity instanceof PostDetailAct){
            // Ad entries come from the host; an empty list hides the ad area on every row.
            if(((PostDetailAct)activity).getAd_interthreadArr().size()>0){
                // Above slot 10 this host shows ads only when currentPage is 0, and any other page
                // offset hides them; at slot 10 or below the remainder rule alone decides.
                if(position>10){
                    if(currentPage==0){
                        if((position)%3 == 2){
                            int adCount = ((PostDetailAct)activity).getAd_interthreadArr().size();
                            int Min = 0;
                            int Max = adCount;
                            // Random pick: Math.random() lies in [0,1), so with 3 entries a draw
                            // of 0.7 gives 2.1, truncated to index 2; the index never reaches the
                            // list size.
                            int adIndex = (int) (Min + Math.random() * (Max - Min));
                            // Each entry holds two parts separated by "##": part 0 is the click
                            // target and part 1 is the image URL, which also identifies the ad
                            // when it is closed.
                            String adEntry = ((PostDetailAct)activity).getAd_interthreadArr().get(adIndex);
                            // Ads the user closed on this floor stay hidden
                            Boolean isShowBlock = true;
                            // Closed ads are stored as "<floor number>+<image URL>" strings in the
                            // chase_ad_data_closure preference list.
                            List<String> adData = SpHelperKt.getSpListValue("chase_ad_data_closure",String.class);

                            if (adData.size() > 0){
                                for (String aa : adData) {
                                    // The match is by substring, so any stored key that contains
                                    // this floor-and-image key also hides the ad.
                                    if (aa.indexOf(item.getNumber()+"+"+adEntry.split("##")[1]) != -1){
                                        isShowBlock = false;
                                    }
                                }
                            }


                            // Image URLs containing ".gif" anywhere go through
                            // GlideUtils.loadFindImage with the activity context; all others use
                            // loadImage.
                            if(adEntry.split("##")[1].indexOf(".gif") != -1){
                                if(isShowBlock){

                                    GlideUtils.loadFindImage(activity.context,adEntry.split("##")[1],appImage);
                                }else{
                                    // Hiding here changes only visibility; the timer and click
                                    // listeners below are still created and attached.
                                    helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                                }
                            }else{
                                if(isShowBlock){
                                    GlideUtils.loadImage(adEntry.split("##")[1],appImage);
                                }else{
                                    helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                                }
                            }
                            // With zero duration the timer finishes right after start, so onFinish
                            // puts the close label on the ad almost at once.
                            timer = new CountDownTimer(0, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    helper.setText(R.id.iv_ad_interthread_floor_text,"\u5173\u95ed");
                                }
                            };
                            timer.start();
                            // The close key uses the image URL, not the click target, so an ad
                            // closed on one floor is still shown on other floors.
                            String finalWxUrl = adEntry.split("##")[1];

                            helper.getView(R.id.iv_ad_interthread_floor_text).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                                    List<String> afterCloseUrl = SpHelperKt.getSpListValue("chase_ad_data_closure",String.class);
                                    // The stored key has the same form as the one checked before
                                    // loading, so this ad image is skipped on this floor in later
                                    // binds.
                                    String storeUrl = item.getNumber()+"+"+ finalWxUrl;
                                    // The preference list is copied into a new list, the key
                                    // appended, and the whole list written back; this adapter only
                                    // ever appends to it.
                                    List<String> xxx = new ArrayList<>();
                                    xxx.addAll(afterCloseUrl);
                                    xxx.add(storeUrl);
                                    SpHelperKt.putSpValue("chase_ad_data_closure",xxx);
                                }
                            });

                            helper.getView(R.id.iv_ad_interthread_floor).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity.context, AdWebview.class);
                                    // Tapping the ad image opens part 0 of the entry in AdWebview
                                    // through the activity context.
                                    intent.putExtra("href", adEntry.split("##")[0]);
                                    activity.context.startActivity(intent);
                                }
                            });

                        }else{
                            helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                        }
                    }else{
                        helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                    }
                }else{
                    // At slot 10 or below the remainder-of-3 rule decides regardless of page
                    // offset; the binding repeats the one above.
                    if((position)%3 == 2 ){
                        int adCount = ((PostDetailAct)activity).getAd_interthreadArr().size();
                        int Min = 0;
                        int Max = adCount;
                        double random = Math.random();
                        int adIndex = (int) (Min + random * (Max - Min));
                        String adEntry = ((PostDetailAct)activity).getAd_interthreadArr().get(adIndex);
                        Boolean isShowBlock = true;
                        List<String> adData = SpHelperKt.getSpListValue("chase_ad_data_closure",String.class);

                        if (adData.size() > 0){
                            for (String aa : adData) {
                                if (aa.indexOf(item.getNumber()+"+"+adEntry.split("##")[1]) != -1){
                                    isShowBlock = false;
                                }
                            }
                        }


                        if(adEntry.split("##")[1].indexOf(".gif") != -1){
                            if(isShowBlock){

                                GlideUtils.loadFindImage(activity.context,adEntry.split("##")[1],appImage);
                            }else{
                                helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                            }
                        }else{
                            if(isShowBlock){
                                GlideUtils.loadImage(adEntry.split("##")[1],appImage);
                            }else{
                                helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                            }
                        }
                        timer = new CountDownTimer(0, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                helper.setText(R.id.iv_ad_interthread_floor_text,"\u5173\u95ed");
                            }
                        };
                        timer.start();
                        String finalWxUrl = adEntry.split("##")[1];

                        helper.getView(R.id.iv_ad_interthread_floor_text).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                                List<String> afterCloseUrl = SpHelperKt.getSpListValue("chase_ad_data_closure",String.class);
                                String storeUrl = item.getNumber()+"+"+ finalWxUrl;
                                List<String> xxx = new ArrayList<>();
                                xxx.addAll(afterCloseUrl);
                                xxx.add(storeUrl);
                                SpHelperKt.putSpValue("chase_ad_data_closure",xxx);
                            }
                        });

                        helper.getView(R.id.iv_ad_interthread_floor).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity.context, AdWebview.class);
                                intent.putExtra("href", adEntry.split("##")[0]);
                                activity.context.startActivity(intent);
                            }
                        });

                    }else{
                        helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                    }
                }

            }else{
                helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
            }
        }else if(activity instanceof PostMoreDetailAct){
            if(((PostMoreDetailAct)activity).getAd_interthreadArr().size()>0){
                if(position>10){
                    if(currentPage==0){
                        if((position)%3 == 2){
                            int adCount = ((PostMoreDetailAct)activity).getAd_interthreadArr().size();
                            int Min = 0;
                            int Max = adCount;
                            int adIndex = (int) (Min + Math.random() * (Max - Min));
                            String adEntry = ((PostMoreDetailAct)activity).getAd_interthreadArr().get(adIndex);
                            Boolean isShowBlock = true;
                            List<String> adData = SpHelperKt.getSpListValue("chase_ad_data_closure",String.class);

                            if (adData.size() > 0){
                                for (String aa : adData) {
                                    if (aa.indexOf(item.getNumber()+"+"+adEntry.split("##")[1]) != -1){
                                        isShowBlock = false;
                                    }
                                }
                            }


                            if(adEntry.split("##")[1].indexOf(".gif") != -1){
                                if(isShowBlock){

                                    GlideUtils.loadFindImage(activity.context,adEntry.split("##")[1],appImage);
                                }else{
                                    helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                                }
                            }else{
                                if(isShowBlock){
                                    GlideUtils.loadImage(adEntry.split("##")[1],appImage);
                                }else{
                                    helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                                }
                            }
                            timer = new CountDownTimer(0, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    helper.setText(R.id.iv_ad_interthread_floor_text,"\u5173\u95ed");
                                }
                            };
                            timer.start();
                            String finalWxUrl = adEntry.split("##")[1];

                            helper.getView(R.id.iv_ad_interthread_floor_text).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                                    List<String> afterCloseUrl = SpHelperKt.getSpListValue("chase_ad_data_closure",String.class);
                                    String storeUrl = item.getNumber()+"+"+ finalWxUrl;
                                    List<String> xxx = new ArrayList<>();
                                    xxx.addAll(afterCloseUrl);
                                    xxx.add(storeUrl);
                                    SpHelperKt.putSpValue("chase_ad_data_closure",xxx);
                                }
                            });

                            helper.getView(R.id.iv_ad_interthread_floor).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity.context, AdWebview.class);
                                    intent.putExtra("href", adEntry.split("##")[0]);
                                    activity.context.startActivity(intent);
                                }
                            });

                        }else{
                            helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                        }
                    }else{
                        // On pages other than 0 this host still applies the remainder rule, e.g.
                        // page 2 and position 5 give slot 25, and 25 % 3 == 1, so no ad.
                        if((position)%3 == 2 ){
                            int adCount = ((PostMoreDetailAct)activity).getAd_interthreadArr().size();
                            int Min = 0;
                            int Max = adCount;
                            int  adIndex = (int) (Min + Math.random() * (Max - Min));
                            String adEntry = ((PostMoreDetailAct)activity).getAd_interthreadArr().get(adIndex);
                            Boolean isShowBlock = true;
                            List<String> adData = SpHelperKt.getSpListValue("chase_ad_data_closure",String.class);

                            if (adData.size() > 0){
                                for (String aa : adData) {
                                    if (aa.indexOf(item.getNumber()+"+"+adEntry.split("##")[1]) != -1){
                                        isShowBlock = false;
                                    }
                                }
                            }


                            if(adEntry.split("##")[1].indexOf(".gif") != -1){
                                if(isShowBlock){

                                    GlideUtils.loadFindImage(activity.context,adEntry.split("##")[1],appImage);
                                }else{
                                    helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                                }
                            }else{
                                if(isShowBlock){
                                    GlideUtils.loadImage(adEntry.split("##")[1],appImage);
                                }else{
                                    helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                                }
                            }
                            timer = new CountDownTimer(0, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    helper.setText(R.id.iv_ad_interthread_floor_text,"\u5173\u95ed");
                                }
                            };
                            timer.start();
                            String finalWxUrl = adEntry.split("##")[1];

                            helper.getView(R.id.iv_ad_interthread_floor_text).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                                    List<String> afterCloseUrl = SpHelperKt.getSpListValue("chase_ad_data_closure",String.class);
                                    String storeUrl = item.getNumber()+"+"+ finalWxUrl;
                                    List<String> xxx = new ArrayList<>();
                                    xxx.addAll(afterCloseUrl);
                                    xxx.add(storeUrl);
                                    SpHelperKt.putSpValue("chase_ad_data_closure",xxx);
                                }
                            });

                            helper.getView(R.id.iv_ad_interthread_floor).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity.context, AdWebview.class);
                                    intent.putExtra("href", adEntry.split("##")[0]);
                                    activity.context.startActivity(intent);
                                }
                            });

                        }else{
                            helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                        }
                    }
                }else{
                    // Slots 10 and below follow the same remainder rule and binding.
                    if((position)%3 == 2 ){
                        int adCount = ((PostMoreDetailAct)activity).getAd_interthreadArr().size();
                        int Min = 0;
                        int Max = adCount;
                        int  adIndex = (int) (Min + Math.random() * (Max - Min));
                        String adEntry = ((PostMoreDetailAct)activity).getAd_interthreadArr().get(adIndex);
                        Boolean isShowBlock = true;
                        List<String> adData = SpHelperKt.getSpListValue("chase_ad_data_closure",String.class);

                        if (adData.size() > 0){
                            for (String aa : adData) {
                                if (aa.indexOf(item.getNumber()+"+"+adEntry.split("##")[1]) != -1){
                                    isShowBlock = false;
                                }
                            }
                        }


                        if(adEntry.split("##")[1].indexOf(".gif") != -1){
                            if(isShowBlock){

                                GlideUtils.loadFindImage(activity.context,adEntry.split("##")[1],appImage);
                            }else{
                                helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                            }
                        }else{
                            if(isShowBlock){
                                GlideUtils.loadImage(adEntry.split("##")[1],appImage);
                            }else{
                                helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                            }
                        }
                        timer = new CountDownTimer(0, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                helper.setText(R.id.iv_ad_interthread_floor_text,"\u5173\u95ed");
                            }
                        };
                        timer.start();
                        String finalWxUrl = adEntry.split("##")[1];

                        helper.getView(R.id.iv_ad_interthread_floor_text).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                                List<String> afterCloseUrl = SpHelperKt.getSpListValue("chase_ad_data_closure",String.class);
                                String storeUrl = item.getNumber()+"+"+ finalWxUrl;
                                List<String> xxx = new ArrayList<>();
                                xxx.addAll(afterCloseUrl);
                                xxx.add(storeUrl);
                                SpHelperKt.putSpValue("chase_ad_data_closure",xxx);
                            }
                        });

                        helper.getView(R.id.iv_ad_interthread_floor).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity.context, AdWebview.class);
                                intent.putExtra("href", adEntry.split("##")[0]);
                                activity.context.startActivity(intent);
                            }
                        });

                    }else{
                        helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
                    }
                }

            }else{
                helper.getView(R.id.ad_interthread).setVisibility(View.GONE);
            }
        }
        // The edit button is only shown to the author of the floor
        if(OtherUtils.INSTANCE.isLogin() && OtherUtils.INSTANCE.getUId().equals(item.getAuthorid())){
            helper.getView(R.id.iv_edit_floot).setVisibility(View.VISIBLE);
        }else{
            helper.getView(R.id.iv_edit_floot).setVisibility(View.GONE);
        }

        // The edit listener is attached on every row, though the button is visible only to the
        // logged-in author; it opens EditPostDetail with the thread and post ids.
        helper.getView(R.id.iv_edit_floot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(EditPostDetail.class, item.getTid(), item.getPid());
            }
        });

        // A long press on the reply button opens the quick-reply dialog instead of the normal
        // reply flow.
        helper.getView(R.id.iv_comment).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                QuickReplyDialog.newInstance(activity, new QuickReplyDialog.ClickCallBack() {
                    @Override
                    public void close(String code,String tm) {
                        // Codes "0" to "3" are replaced by fixed reply texts; any other value is
                        // passed on unchanged.
                        if(code =="0"){
                            code = "\u611f\u8c22\u5206\u4eab";
                        }
                        if(code =="1"){
                            code = "\u9876\u697c\u4e3b";
                        }
                        if(code =="2"){
                            code = "\u770b\u4e00\u4e0b";
                        }
                        if(code =="3"){
                            code = "Mark\u4e00\u4e0b";
                        }

                        // The reply text and this floor's item go to the host's doSuportAuthor,
                        // which posts it.
                        if(activity instanceof PostDetailAct){
                            ((PostDetailAct)activity).doSuportAuthor(code,item,false,true);
                        }else if(activity instanceof PostMoreDetailAct){
                            ((PostMoreDetailAct)activity).doSuportAuthor(code,item,false,true);
                        }
                    }
                }).show();
                return true;
            }
        });
        // Replying can be switched off for everyone except managers
        if(SpHelperKt.getSpValue("replyPost_Switch",true)||OtherUtils.INSTANCE.isManageer()){
            helper.getView(R.id.iv_comment).setVisibility(View.VISIBLE);
            // Edit visibility is recomputed with the same author check as above in both branches,
            // so the reply switch never changes it.
            if(OtherUtils.INSTANCE.isLogin() && OtherUtils.INSTANCE.getUId().equals(item.getAuthorid())){
                helper.getView(R.id.iv_edit_floot).setVisibility(View.VISIBLE);
            }else{
                helper.getView(R.id.iv_edit_floot).setVisibility(View.GONE);
            }
        }else{
            helper.getView(R.id.iv_comment).setVisibility(View.GONE);
            if(OtherUtils.INSTANCE.isLogin() && OtherUtils.INSTANCE.getUId().equals(item.getAuthorid())){
                helper.getView(R.id.iv_edit_floot).setVisibility(View.VISIBLE);
            }else{
                helper.getView(R.id.iv_edit_floot).setVisibility(View.GONE);
            }
        }
        // A normal tap on the reply button hands this floor to the host's toComment.
        helper.getView(R.id.iv_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity instanceof PostDetailAct){
                    ((PostDetailAct)activity).toComment(item);
                }else if(activity instanceof PostMoreDetailAct){
                    ((PostMoreDetailAct)activity).toComment(item);
                }
            }
        });
        // Sharing is delegated to the host together with this floor's item.
        helper.getView(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity instanceof PostDetailAct){
                    ((PostDetailAct)activity).doShare(item);
                }else if(activity instanceof PostMoreDetailAct){
                    ((PostMoreDetailAct)activity).doShare(item);
                }

            }
        });
        // The more menu carries copyUrl, jb and block actions that go through the host, and it is
        // hidden for logged-out users.
        if (!OtherUtils.INSTANCE.isLogin()){
            helper.getView(R.id.iv_more).setVisibility(View.GONE);
        }else{
            helper.getView(R.id.iv_more).setVisibility(View.VISIBLE);
        }

        // Alias of the body WebView, captured by the dialog callback so a fresh snapshot can be
        // taken when the author is blocked from the menu.
        WebView finalWv_contain = wv_contain;
        helper.getView(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is recomputed from the block list just before the dialog shows, so it
                // reflects this row's author and not the row that repainted last.
                List<ShiedModel.DataModel> dd = SpHelperKt.getSpListValue("chase_shield_data",ShiedModel.DataModel.class);
                wpopupText = "\u5c4f\u853d\u6b64\u7528\u6237";
                if(dd.size()>0){
                    Boolean wpopup = false;
                    for (int i = 0; i <dd.size(); i++) {
                        if(dd.get(i).getBlocked_uid().equals(item.getAuthorid())){
                            wpopup=true;
                        }
                    }
                    if(wpopup){
                        wpopupText ="\u89e3\u9664\u5c4f\u853d";
                    }else{
                        wpopupText = "\u5c4f\u853d\u6b64\u7528\u6237";
                    }
                }
                if(activity instanceof PostDetailAct){
                    MoreDialog.newInstance(activity, wpopupText, new MoreDialog.ClickCallBack() {
                        @Override
                        public void close(String code,String tm) {
                            // Dialog codes: "2" calls the host's copyUrl, "0" calls jb with this
                            // post id, and "1" toggles blocking of this author.
                            if(code =="2"){
                                ((PostDetailAct)activity).copyUrl();
                            }else{
                                if(code=="0"){
                                    ((PostDetailAct)activity).jb(item.getPid());
                                }else{
                                    if(code=="1"){
                                        ImageView view2 = helper.getView(R.id.web_view_mosaic);
                                        // When the label is the one set for a not-yet-blocked
                                        // author, the cover is drawn now from a fresh snapshot;
                                        // otherwise the cover is hidden, and either way the host's
                                        // blockUsers receives the author id and the label.
                                        if(wpopupText!=null&&wpopupText.equals("\u5c4f\u853d\u6b64\u7528\u6237")){
                                            // Math.max keeps the bitmap height at least 1, since
                                            // Bitmap.createBitmap rejects a zero height when the
                                            // page has no content height yet; the same 25000 cap
                                            // applies.
                                            Integer dphei =Math.max(1, DensityUtil.dp2px( finalWv_contain.getContentHeight()));
                                            if(dphei>25000){
                                                dphei = 25000;
                                            }
                                            view2.setVisibility(View.VISIBLE);
                                            Bitmap bitmap = Bitmap.createBitmap( finalWv_contain.getWidth(),dphei, Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(bitmap);
                                            finalWv_contain.draw(canvas);
                                            Bitmap bb = blurBitmap(mContext, bitmap);
                                            bitmap.recycle();
                                            Bitmap mosaicsBitmap = getMosaicsBitmap( bb,0.1 );
                                            bb.recycle();
                                            view2.setImageBitmap(mosaicsBitmap);
                                        }else{
                                            view2.setVisibility(View.GONE);
                                        }
                                        ((PostDetailAct)activity).blockUsers(item.getAuthorid(),wpopupText);
                                    }
                                }
                            }

                        }
                    }).show();
                }else if(activity instanceof PostMoreDetailAct){
                    MoreDialog.newInstance(activity, wpopupText, new MoreDialog.ClickCallBack() {
                        @Override
                        public void close(String code,String tm) {
                            if(code =="2"){
                                ((PostMoreDetailAct)activity).copyUrl();
                            }else{
                                if(code=="0"){
                                    ((PostMoreDetailAct)activity).jb(item.getPid());
                                }else{
                                    // Same toggle as the PostDetailAct branch; this host's
                                    // blockUsers takes an extra false argument.
                                    if(code=="1"){

                                        ImageView view2 = helper.getView(R.id.web_view_mosaic);
                                        if(wpopupText!=null&&wpopupText.equals("\u5c4f\u853d\u6b64\u7528\u6237")){
                                            Integer dphei =Math.max(1, DensityUtil.dp2px( finalWv_contain.getContentHeight()));
                                            if(dphei>25000){
                                                dphei = 25000;
                                            }
                                            view2.setVisibility(View.VISIBLE);
                                            Bitmap bitmap = Bitmap.createBitmap( finalWv_contain.getWidth(),dphei, Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(bitmap);
                                            finalWv_contain.draw(canvas);
                                            Bitmap bb = blurBitmap(mContext, bitmap);
                                            bitmap.recycle();
                                            Bitmap mosaicsBitmap = getMosaicsBitmap( bb,0.1 );
                                            bb.recycle();
                                            view2.setImageBitmap(mosaicsBitmap);
                                        }else{
                                            view2.setVisibility(View.GONE);
                                        }
                                        ((PostMoreDetailAct)activity).blockUsers(item.getAuthorid(),wpopupText,false);
                                    }
                                }
                            }

                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Shared by every row's picture listener and the more-menu click; holds one of two fixed
     * labels, or null until one of them has run.
     */
    String wpopupText;

    /**
     * Read in convert, so rows already on screen keep their floor labels and ad slots until they
     * are bound again.
     */
    public void setCurrentPage(int currentPage){
        this.currentPage = currentPage;
    }


    // Reads a text file from the app assets
    public static String getMethod(String filesByName) {
        // Returns the asset's whole content decoded as UTF-8, or null when opening or reading
        // throws an IOException.
        String getFromAssets = null;
        AssetManager assetManager = CdApp.appContext.getAssets();
        InputStream inputStream = null;
        try {
            // The asset is opened only on Android O or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                inputStream = assetManager.open(filesByName);
            }
            // The buffer is sized by available() and filled by a single read call.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
            getFromAssets = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getFromAssets;
    }




    /**
     * Returns a new bitmap of the same size, split into square blocks of 1/factor pixels that are
     * each filled with one colour; the input is read but neither changed nor recycled here.
     */
    public static Bitmap getMosaicsBitmap(Bitmap bitmap, double factor) {
        long currentTime = System.currentTimeMillis();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap mosaicsBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mosaicsBitmap);
        Paint paint = new Paint();
        // Edge length of one mosaic block
        double bitmapSize;
        // A factor of 0 would divide by zero, so the block size becomes the full width instead,
        // giving one column of blocks each as tall as that width.
        if (factor == 0) {
            bitmapSize = width;
        } else {
            bitmapSize = 1 / factor;
        }
        // Number of blocks horizontally
        double cols = width / bitmapSize;
        // Number of blocks vertically
        double rows = height / bitmapSize;

        // The loops run while the index is below a fractional count, so a partial last block is
        // still drawn: factor 0.1 gives 10 px blocks, and a 1080 by 2005 image gets 108 columns
        // and 201 rows (rows = 200.5), the last reaching 2010 and clipped by the canvas.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                int left = (int) (bitmapSize * j);
                int top = (int) (bitmapSize * i);
                int right = (int) (bitmapSize * (j + 1));
                int bottom = (int) (bitmapSize * (i + 1));

                // Each block takes the color of its center pixel
                int pixelColor;
                int pixelX = (int) (bitmapSize * (j + 0.5));
                int pixelY = (int) (bitmapSize * (i + 0.5));
                // In that partial last row the centre y is (int)(10 * 200.5) = 2005, equal to the
                // height, so the block takes the colour at the image centre instead.
                if (pixelX < width && pixelY < height) {
                    pixelColor = bitmap.getPixel(pixelX, pixelY);
                    paint.setColor(pixelColor);
                } else {
                    pixelColor = bitmap.getPixel((int) (width / 2), (int) (height / 2));
                    paint.setColor(pixelColor);
                }
                canvas.drawRect(left, top, right, bottom, paint);

            }
        }
        // Detaching the bitmap from the canvas ends drawing before the bitmap is returned.
        canvas.setBitmap(null);
        long tt = System.currentTimeMillis() - currentTime;
        return mosaicsBitmap;
    }


    /**
     * Blurs a bitmap with RenderScript.
     *
     * @param context
     * @param sentBitmap
     * @return the blurred copy
     */
    public static Bitmap blurBitmap(Context context,Bitmap sentBitmap) {

        // Blur radius in pixels; ScriptIntrinsicBlur accepts values above 0 up to 25.
        final float BLUR_RADIUS = 15f;

        // The output bitmap matches the input size and uses ARGB_8888, the layout of the U8_4
        // element the blur is created with.
        Bitmap bitmap = Bitmap.createBitmap(
                sentBitmap.getWidth(), sentBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // Separate allocations wrap input and output, so the blur reads one and writes the other
        // and the input stays unchanged.
        Allocation tmpIn = Allocation.createFromBitmap(rs, sentBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, bitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // copyTo moves the result from the output allocation back into the returned bitmap.
        tmpOut.copyTo(bitmap);
        // A RenderScript context is created and destroyed on every call, so each cover snapshot
        // pays the setup cost again; the callers in this adapter recycle the input afterwards.
        rs.destroy();
        return bitmap;
    }

}
