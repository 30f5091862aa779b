/*
 * Binds search results, where each Threadlist item is either a normal thread row or an ad. For an
 * item whose recommend flag is "1", the message HTML is treated as an ad. Ads with a link plus an
 * image, or with a cdg-content marker, go to showAd: it cuts out the image URL and link, sizes the
 * ad block from the loaded bitmap, and wires the close label and click-through. Other ads are
 * rendered as HTML in the row's WebView. The image URL is kept as a tag on rl_ad, so image loads
 * that finish after the holder is rebound see a different tag and do nothing.
 */
package com.welnotro.app.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;
import com.welnotro.app.ui.home.AdWebview;
import com.welnotro.app.ui.home.PostDetailAct;
import com.welnotro.app.utils.GlideUtils;
import com.welnotro.app.utils.ScreenUtils;
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.Threadlist;
import com.qtstorm.app.utils.SpHelperKt;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

public class SearchPostAdapter extends BaseQuickAdapter<Threadlist, BaseViewHolder> {

    public SearchPostAdapter(List<Threadlist> data, BaseActivity activity) {
        super(R.layout.item_post_search_result, data);
        this.activity = activity;
    }

    BaseActivity activity;

    @Override
    protected void convert(BaseViewHolder helper, Threadlist item) {
        // Clears the tag first, so a pending image load from an earlier bind of this recycled
        // holder fails its tag check. This also covers holders now showing a non-ad row.
        helper.getView(R.id.rl_ad).setTag(R.id.rl_ad, null);
        if (item.isRecommend() != null && "1".equals(item.isRecommend())) {
            //加载广告栏
            String ad_text = item.getMessage().replace("HREF", "href");
            ad_text = ad_text.replace("TARGET", "target");
            helper.getView(R.id.tv_content).setVisibility(View.GONE);
            helper.getView(R.id.tv_name).setVisibility(View.GONE);
            helper.getView(R.id.tv_title).setVisibility(View.GONE);
            helper.getView(R.id.tv_view_num).setVisibility(View.GONE);
            helper.getView(R.id.tv_comment_num).setVisibility(View.GONE);
            helper.getView(R.id.tv_time2).setVisibility(View.GONE);


            // A native ad needs both an anchor and an image tag, or any cdg-content marker.
            // Everything else falls through to the WebView branch.
            if ((ad_text.indexOf("<a href=") != -1 && ad_text.indexOf("<img src=") != -1) || ad_text.indexOf("cdg-content") != -1) {
                helper.getView(R.id.rl_ad).setVisibility(View.VISIBLE);
                helper.getView(R.id.web_view).setVisibility(View.GONE);
                showAd(ad_text, (ImageView) helper.getView(R.id.iv_ad), (TextView) helper.getView(R.id.iv_ad_text), (RelativeLayout) helper.getView(R.id.rl_ad));
                RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) helper.getView(R.id.iv_ad_text).getLayoutParams();

                // Places the close label according to the b1 to b4 variant. b2 and b4 sit 20 dp in
                // from the right edge, and b3 and b4 sit 30 dp down. On a 1080-px-wide screen
                // where dpToPx(20) gives 60, leftMargin is 1020.
                if (ad_text.indexOf("cdg-content b1") != -1) {
                    adLayoutParams.leftMargin = 0;
                    adLayoutParams.topMargin = 0;
                } else if (ad_text.indexOf("cdg-content b2") != -1) {
                    adLayoutParams.leftMargin = ScreenUtils.getScreenWidth() - (int) ScreenUtils.dpToPx(20);
                    adLayoutParams.topMargin = 0;
                } else if (ad_text.indexOf("cdg-content b3") != -1) {
                    adLayoutParams.leftMargin = 0;
                    adLayoutParams.topMargin = (int) ScreenUtils.dpToPx(30);
                } else if (ad_text.indexOf("cdg-content b4") != -1) {
                    adLayoutParams.leftMargin = ScreenUtils.getScreenWidth() - (int) ScreenUtils.dpToPx(20);
                    adLayoutParams.topMargin = (int) ScreenUtils.dpToPx(30);
                } else {
                    adLayoutParams.leftMargin = 0;
                    adLayoutParams.topMargin = 0;
                }
            } else {
                helper.getView(R.id.web_view).setVisibility(View.VISIBLE);
                helper.getView(R.id.rl_ad).setVisibility(View.GONE);
                WebView webView =  helper.getView(R.id.web_view);
                // Hides elements with class cdsr by adding an inline display:none before the HTML
                // is loaded.
                if (ad_text.indexOf("class=\"cdsr\"") != -1) {
                    ad_text = ad_text.replace("class=\"cdsr\"", "class=\"cdsr\" style=\"display:none;\"");
                }
                String finltext = ad_text;
                WebSettings settings = webView.getSettings();
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                // Returning true after loadUrl keeps links tapped inside the ad page loading in
                // this same WebView.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                settings.setJavaScriptEnabled(true);

                webView.loadDataWithBaseURL(null, finltext, "text/html; charset=UTF-8", null, null);
            }
        } else {
            helper.getView(R.id.rl_ad).setVisibility(View.GONE);
            helper.getView(R.id.web_view).setVisibility(View.GONE);
            helper.getView(R.id.tv_content).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_name).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_title).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_view_num).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_comment_num).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_time2).setVisibility(View.VISIBLE);

            helper.setText(R.id.tv_time2, item.getDateline());
            helper.setText(R.id.tv_name, item.getForumname());

            // Swaps the highlight colour code ff0000 for 3AA2EC before Html.fromHtml renders the
            // markup. The message below gets the same swap.
            String title = item.getSubject().replace("ff0000","3AA2EC");

            helper.setText(R.id.tv_title, Html.fromHtml(title));
            // A null message would fail on replace, so the content view is blanked instead.
            if (item.getMessage() == null) {
                helper.setText(R.id.tv_content, "");
            } else {
                String content = item.getMessage().replace("ff0000","3AA2EC");
                helper.setText(R.id.tv_content, Html.fromHtml(content));
            }
            helper.setText(R.id.tv_view_num, item.getViews());
            helper.setText(R.id.tv_comment_num, item.getReplies());
        }
    }
    /**
     * Works on raw strings, not parsed HTML. For `<a href="x/thread-5-1.html" target="_blank"><img
     * src="p/a.jpg"></a>`, fblist becomes "p/a.jpg" and href becomes "x/thread-5-1.html". The
     * image URL is the text after the first "src=" up to the chosen extension, with quotes
     * stripped and the extension added back. The extension is chosen in the order gif, jpg, jpeg,
     * then png.
     */
    private void showAd(String ad_text, ImageView iv_ad, TextView iv_ad_text, RelativeLayout ad_Layout) {
        String fblist, href;
        Boolean fg = true;
        // The cdg-content route can reach this point without src= or href=, and the splits below
        // need both. In that case the whole ad block is hidden.
        if (ad_text.indexOf("src=") == -1 || ad_text.indexOf("href=") == -1) {
            ad_Layout.setVisibility(View.GONE);
            return;
        }
        iv_ad.setVisibility(View.VISIBLE);
        iv_ad_text.setVisibility(View.VISIBLE);
        if (ad_text.indexOf(".gif") != -1) {
            fblist = ad_text.split("src=")[1].split(".gif")[0].replace("\"", "") + ".gif";
        } else if (ad_text.indexOf(".jpg") != -1) {
            fblist = ad_text.split("src=")[1].split(".jpg")[0].replace("\"", "") + ".jpg";
        } else if (ad_text.indexOf(".jpeg") != -1) {
            fblist = ad_text.split("src=")[1].split(".jpeg")[0].replace("\"", "") + ".jpeg";
        } else {
            fblist = ad_text.split("src=")[1].split(".png")[0].replace("\"", "") + ".png";
        }
        href = ad_text.split("href=")[1].split("\" target")[0].replace("\"", "");
        // Records which image this holder now expects. The async callbacks below compare against
        // this tag.
        ad_Layout.setTag(R.id.rl_ad, fblist);


        List nightModelHistory = SpHelperKt.getSpListValue("chase_ad_data_closure", String.class);
        if (nightModelHistory.size() > 0) {
            for (int i = 0; i < nightModelHistory.size(); i++) {
                // If any stored entry under this key contains "forum+" followed by the image URL,
                // fg becomes false and the block is hidden instead of loaded.
                if (nightModelHistory.get(i).toString().indexOf("forum+" + fblist) != -1) {
                    fg = false;
                }
            }
        }

        if (fblist.indexOf(".gif") != -1) {
            if (fg) {
                String finalFblist = fblist;
                Glide.with(mContext).asBitmap().load(fblist).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Ignores a bitmap that arrives after the holder was rebound to another
                        // row, because the tag no longer matches.
                        if (!finalFblist.equals(ad_Layout.getTag(R.id.rl_ad))) {
                            return;
                        }
                        int bitmapWidth = resource.getWidth();
                        int screenWidth = ScreenUtils.getScreenWidth();
                        // The block height is 0.7 of the bitmap's pixel height, passed through
                        // dp2px. For a 200-px-tall gif, dp2px(140) is applied.
                        double bitmapHeight = resource.getHeight() * 0.7;

                        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) ad_Layout.getLayoutParams();
                        int y = DensityUtil.dp2px((int) bitmapHeight);
                        linearParams.height = y;
                        GlideUtils.loadFindImage(mContext, finalFblist, iv_ad);
                    }
                });
            } else {
                ad_Layout.setVisibility(View.GONE);
            }
        } else {
            if (fg) {
                String finalFblist = fblist;
                Glide.with(mContext).asBitmap().load(fblist).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (!finalFblist.equals(ad_Layout.getTag(R.id.rl_ad))) {
                            return;
                        }
                        // Non-gif images use 0.75 instead, and the same height is also applied to
                        // the image view itself.
                        double bitmapHeight = resource.getHeight() * 0.75;
                        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) ad_Layout.getLayoutParams();
                        int y = DensityUtil.dp2px((int) bitmapHeight);
                        linearParams.height = y;
                        RelativeLayout.LayoutParams linearParams2 = (RelativeLayout.LayoutParams) iv_ad.getLayoutParams();
                        linearParams2.height = y;
                        GlideUtils.loadImage(finalFblist, iv_ad);
                    }
                });
            } else {
                ad_Layout.setVisibility(View.GONE);
            }
        }
        // The countdown length is zero, so onFinish sets the close label straight after start, and
        // onTick has nothing to do.
        CountDownTimer mTimer = new CountDownTimer(0, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                iv_ad_text.setText("关闭");
            }
        }.start();

        // Closing hides the views for this bind only. Nothing is written to the stored list
        // checked above, so a later bind shows the ad again.
        iv_ad_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_ad.setVisibility(View.GONE);
                iv_ad_text.setVisibility(View.GONE);
                ad_Layout.setVisibility(View.GONE);
            }
        });
        iv_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Links containing "thread-" open the in-app post detail screen. The id is the
                // text between "thread-" and the next "-", so "x/thread-5-1.html" gives "5".
                if (href.indexOf("thread-") != -1) {
                    String url = "https://forum.app.example/" + href;
                    String threadId = url.split("thread-")[1].split("-")[0];
                    activity.skip(PostDetailAct.class, threadId);
                } else {
                    // Any other link opens AdWebview with the href as an extra, then logs it.
                    Intent intent = new Intent(mContext, AdWebview.class);
                    intent.putExtra("href",href);
                    mContext.startActivity(intent);
                    Utils.updateLog(href);
                    Utils.foundWebView(activity);
                }
            }
        });

    }
}
