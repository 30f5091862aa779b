/*
 * Binds each status post (Dolist) into item_my_record: a formatted time, the poster's name and
 * HTML message, a round avatar, and a nested list of replies built by inflating
 * item_my_doing_reply rows through the host BaseActivity. Colours are read from
 * OtherUtils.INSTANCE.isNightModel() on every bind, so isNightModel() only has to force a rebind.
 * Replies show at most five rows at first, and the expand button's own label holds the expanded or
 * collapsed state between clicks. Reply, delete and per-reply actions are routed to MyRecordAct or
 * FriendsInfoAct by checking the top activity's name and casting the stored activity to that
 * class.
 */
package com.welnotro.app.adapter;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.ui.chat.FriendsInfoAct;
import com.welnotro.app.ui.me.MyRecordAct;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.ClistVo;
import com.welnotro.app.vo.Dolist;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.qtstorm.app.utils.SpHelperKt;

import java.util.List;

public class MyRecortAdapter extends BaseQuickAdapter<Dolist, BaseViewHolder> {
    /**
     * Host used to inflate reply rows and as the target of reply and delete callbacks; it is cast
     * to MyRecordAct or FriendsInfoAct, so it must be an instance of whichever of those is on top
     * when a click arrives.
     */
    BaseActivity activity;
    public MyRecortAdapter(List<Dolist> data,BaseActivity activity) {
        super(R.layout.item_my_record, data);
        this.activity = activity;
    }

    /**
     * Colours are chosen inside convert, so a full notifyDataSetChanged is all a theme switch
     * needs; it also rebinds every visible row, which resets any expanded reply list back to five
     * rows.
     */
    public void isNightModel(){
        this.notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Dolist item) {
        // dateline is a string of seconds; it is parsed and multiplied by 1000 to get the
        // milliseconds Utils.formatDate takes, e.g. "60" becomes 60000. A non-numeric value makes
        // parseLong throw NumberFormatException.
        helper.setText(R.id.tv_time2, Utils.formatDate(Long.parseLong(item.getDateline()) * 1000)); //时间
        helper.setText(R.id.tv_name, item.getUsername()); //名字
        helper.setText(R.id.tv_title, Html.fromHtml(item.getMessage()));
        helper.getView(R.id.background_view).setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.color.white_night:R.color.white));
        ((TextView)helper.getView(R.id.tv_name)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_66_night:R.color.color_66));
        ((TextView)helper.getView(R.id.tv_title)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_33_night:R.color.color_33));
        //加载头像
        ImageView ivava =((ImageView) helper.getView(R.id.tv_sub));
        // The avatar is fetched by the poster's uid at size=middle and circle-cropped; loading
        // through the application context ties the request to the app rather than to the host
        // activity's lifecycle.
        Glide.with(CdApp.appContext)
                .load("https://forum.app.example/uc_server/avatar.php?uid=" + item.getUid() + "&size=middle")
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(ivava);


        //////我的动态/////////////我的动态/////////////我的动态/////////////我的动态//////////////我的动态/////////
        if (Utils.isNotEmptyList(item.getClist())) {
            // In this library's BaseViewHolder, setGone(id, true) makes the view VISIBLE and false
            // makes it GONE, so true here shows the reply container.
            helper.setGone(R.id.ll_container, true);

            // Strictly more than five: with exactly five replies every row fits and the button
            // stays hidden; with eight, five rows are drawn and the button is shown. Setting the
            // expand label here also resets a recycled holder whose button was left showing the
            // collapse label.
            if (item.getClist().size() > 5) {
                helper.setGone(R.id.tv_exhibit_btn, true);
                helper.setText(R.id.tv_exhibit_btn, "查看全部回复");
            } else {
                helper.setGone(R.id.tv_exhibit_btn, false);
            }
            LinearLayout layout = (LinearLayout) helper.getView(R.id.ll_container);
            helper.getView(R.id.ll_container).setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.color.white_line_night:R.color.color_f0));
            // Holders are recycled, so rows added for a previous item must be cleared first, or
            // the old replies would stay above the new ones.
            layout.removeAllViews();
            // 未匹配到层级时沿用上一条的内容
            String str = "";
            for (int i = 0; i < item.getClist().size(); i++) {
                // Collapsed view: only indexes 0 to 4 build a row; later entries are skipped, not
                // removed from the list.
                if (i < 5) {
                    final TextView mTextView;
                    final int key = i;
                    // Each reply row is freshly inflated on every bind, so reply rows are never
                    // recycled.
                    View view = activity.makeView(R.layout.item_my_doing_reply);
                    mTextView = (TextView) view.findViewById(R.id.tv_reply_name);
                    RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.background_view);
                    relativeLayout.setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.color.white_line_night:R.color.color_f0));
                    mTextView.setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.color.white_line_night:R.color.color_f0));
                    mTextView.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_99_night:R.color.color_99));
                    // The first reply is always rendered flush left with the name in blue,
                    // whatever its grade; later replies are indented by grade.
                    if (i == 0) {
                        str = "<font color= '#3AA1EC'>" + item.getClist().get(i).getUsername() + "：</font>" + item.getClist().get(i).getMessage();
                    } else {
                        // Grade 2 puts eight non-breaking spaces inside the font tag and grade 3
                        // puts sixteen, so deeper levels appear further indented after
                        // Html.fromHtml.
                        if (item.getClist().get(i).getGrade().equals("1")) {
                            str = "<font color= '#3AA1EC'>" + item.getClist().get(i).getUsername() + "：</font>" + item.getClist().get(i).getMessage();
                        } else if (item.getClist().get(i).getGrade().equals("2")) {
                            str = "<font color= '#3AA1EC'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + item.getClist().get(i).getUsername() + "：</font>" + item.getClist().get(i).getMessage();
                        } else if (item.getClist().get(i).getGrade().equals("3")) {
                            str = "<font color= '#3AA1EC'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + item.getClist().get(i).getUsername() + "：</font>" + item.getClist().get(i).getMessage();
                        }
                    }
                    mTextView.setText(Html.fromHtml(str));

                    // key is the reply's index in item.getClist(); both listeners look the reply
                    // up by that index when they fire, not when they are bound.
                    mTextView.setOnLongClickListener(replyLongClick(item, key));

                    mTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The switch defaults to true when the preference is unset, so
                            // replying stays allowed until it is turned off.
                            if (!((boolean) SpHelperKt.getSpValue("sendDoing_Switch", true)) && !OtherUtils.INSTANCE.isManageer()) {
                                // 动态开关关闭，并且不是管理员
                                return;
                            }
                            // The handler is chosen by whether the top activity's name contains
                            // MyRecordAct or FriendsInfoAct; if neither matches, the tap does
                            // nothing.
                            String classUrl = EaseCommonUtils.getTopActivity(mContext);
                            if ((classUrl.indexOf("MyRecordAct") != -1)) {
                                // Only a reply whose uid equals the signed-in user's uid opens the
                                // reply-to-single flow; taps on other users' replies are ignored.
                                if (item.getClist().get(key).getUid().equals(OtherUtils.INSTANCE.getUId())) {
                                    ((MyRecordAct) activity).replySingleDoing(item.getClist().get(key).getDoid(), item.getClist().get(key).getId());
                                }
                            } else if ((classUrl.indexOf("FriendsInfoAct") != -1)) {
                                if (item.getClist().get(key).getUid().equals(OtherUtils.INSTANCE.getUId())) {
                                    ((FriendsInfoAct) activity).replySingleDoing(item.getClist().get(key).getDoid(), item.getClist().get(key).getId());
                                }
                            }
                        }
                    });
                    layout.addView(view);
                }
            }
        } else {
            // No replies: hide both the container and the expand button, so a recycled holder does
            // not keep the previous item's rows.
            helper.setGone(R.id.ll_container, false);
            helper.setGone(R.id.tv_exhibit_btn, false);
        }

        // This listener is set again on each bind so that it captures this item and holder; each
        // tap rebuilds the container from scratch instead of toggling existing rows.
        helper.getView(R.id.tv_exhibit_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isNotEmptyList(item.getClist())) {
                    helper.setGone(R.id.ll_container, true);
                    LinearLayout layout = (LinearLayout) helper.getView(R.id.ll_container);
                    helper.getView(R.id.ll_container).setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.color.white_line_night:R.color.color_f0));
                    layout.removeAllViews();
                    // Button visibility is recomputed from the list size on every tap, using the
                    // same more-than-five rule as the initial bind.
                    if (item.getClist().size() > 5) {
                        helper.setGone(R.id.tv_exhibit_btn, true);
                    } else {
                        helper.setGone(R.id.tv_exhibit_btn, false);
                    }
                    String str = "";
                    // The label's current text is the toggle state: if it shows the expand label,
                    // switch to the collapse label and draw every reply; otherwise draw the first
                    // five again and restore the expand label.
                    if (((TextView) helper.getView(R.id.tv_exhibit_btn)).getText().equals("查看全部回复")) {
                        helper.setText(R.id.tv_exhibit_btn, "折叠回复");
                        // Expanded view: the index has no cap, so all replies are added; row
                        // building and listeners match the collapsed loop.
                        for (int i = 0; i < item.getClist().size(); i++) {
                            final TextView mTextView;
                            final int key = i;
                            View view = activity.makeView(R.layout.item_my_doing_reply);
                            mTextView = (TextView) view.findViewById(R.id.tv_reply_name);
                            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.background_view);
                            relativeLayout.setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.color.white_line_night:R.color.color_f0));
                            mTextView.setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.color.white_line_night:R.color.color_f0));
                            mTextView.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_99_night:R.color.color_99));
                            if (i == 0) {
                                str = "<font color= '#3AA1EC'>" + item.getClist().get(i).getUsername() + "：</font>" + item.getClist().get(i).getMessage();
                            } else {
                                if (item.getClist().get(i).getGrade().equals("1")) {
                                    str = "<font color= '#3AA1EC'>" + item.getClist().get(i).getUsername() + "：</font>" + item.getClist().get(i).getMessage();
                                } else if (item.getClist().get(i).getGrade().equals("2")) {
                                    str = "<font color= '#3AA1EC'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + item.getClist().get(i).getUsername() + "：</font>" + item.getClist().get(i).getMessage();
                                } else if (item.getClist().get(i).getGrade().equals("3")) {
                                    str = "<font color= '#3AA1EC'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + item.getClist().get(i).getUsername() + "：</font>" + item.getClist().get(i).getMessage();
                                }
                            }

                            mTextView.setText(Html.fromHtml(str));
                            mTextView.setOnLongClickListener(replyLongClick(item, key));
                            mTextView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (!((boolean) SpHelperKt.getSpValue("sendDoing_Switch", true)) && !OtherUtils.INSTANCE.isManageer()) {
                                        // 动态开关关闭，并且不是管理员
                                        return;
                                    }
                                    String classUrl = EaseCommonUtils.getTopActivity(mContext);
                                    if ((classUrl.indexOf("MyRecordAct") != -1)) {
                                        if (item.getClist().get(key).getUid().equals(OtherUtils.INSTANCE.getUId())) {
                                            ((MyRecordAct) activity).replySingleDoing(item.getClist().get(key).getDoid(), item.getClist().get(key).getId());
                                        }
                                    } else if ((classUrl.indexOf("FriendsInfoAct") != -1)) {
                                        if (item.getClist().get(key).getUid().equals(OtherUtils.INSTANCE.getUId())) {
                                            ((FriendsInfoAct) activity).replySingleDoing(item.getClist().get(key).getDoid(), item.getClist().get(key).getId());
                                        }
                                    }
                                }
                            });
                            layout.addView(view);
                        }
                    } else {
                        helper.setText(R.id.tv_exhibit_btn, "查看全部回复");
                        // Collapsing again applies the same five-row cap as convert, rebuilding
                        // from the container that was emptied above.
                        for (int i = 0; i < item.getClist().size(); i++) {
                            if (i < 5) {
                                final TextView mTextView;
                                final int key = i;
                                View view = activity.makeView(R.layout.item_my_doing_reply);
                                mTextView = (TextView) view.findViewById(R.id.tv_reply_name);
                                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.background_view);
                                relativeLayout.setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.color.white_line_night:R.color.color_f0));
                                mTextView.setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.color.white_line_night:R.color.color_f0));
                                mTextView.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_99_night:R.color.color_99));
                                if (i == 0) {
                                    str = "<font color= '#3AA1EC'>" + item.getClist().get(i).getUsername() + "：</font>" + item.getClist().get(i).getMessage();
                                } else {
                                    if (item.getClist().get(i).getGrade().equals("1")) {
                                        str = "<font color= '#3AA1EC'>" + item.getClist().get(i).getUsername() + "：</font>" + item.getClist().get(i).getMessage();
                                    } else if (item.getClist().get(i).getGrade().equals("2")) {
                                        str = "<font color= '#3AA1EC'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + item.getClist().get(i).getUsername() + "：</font>" + item.getClist().get(i).getMessage();
                                    } else if (item.getClist().get(i).getGrade().equals("3")) {
                                        str = "<font color= '#3AA1EC'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + item.getClist().get(i).getUsername() + "：</font>" + item.getClist().get(i).getMessage();
                                    }
                                }
                                mTextView.setText(Html.fromHtml(str));
                                mTextView.setOnLongClickListener(replyLongClick(item, key));

                                mTextView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (!((boolean) SpHelperKt.getSpValue("sendDoing_Switch", true)) && !OtherUtils.INSTANCE.isManageer()) {
                                            // 动态开关关闭，并且不是管理员
                                            return;
                                        }
                                        String classUrl = EaseCommonUtils.getTopActivity(mContext);
                                        if ((classUrl.indexOf("MyRecordAct") != -1)) {
                                            if (item.getClist().get(key).getUid().equals(OtherUtils.INSTANCE.getUId())) {
                                                ((MyRecordAct) activity).replySingleDoing(item.getClist().get(key).getDoid(), item.getClist().get(key).getId());
                                            }
                                        } else if ((classUrl.indexOf("FriendsInfoAct") != -1)) {
                                            if (item.getClist().get(key).getUid().equals(OtherUtils.INSTANCE.getUId())) {
                                                ((FriendsInfoAct) activity).replySingleDoing(item.getClist().get(key).getDoid(), item.getClist().get(key).getId());
                                            }
                                        }
                                    }
                                });

                                layout.addView(view);
                            }
                        }
                    }
                } else {
                    helper.setGone(R.id.ll_container, false);
                    helper.setGone(R.id.tv_exhibit_btn, false);
                }
            }
        });


        // Tapping the avatar opens the poster's profile with request code 10, so the result comes
        // back through the host activity's onActivityResult.
        helper.getView(R.id.tv_sub).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FriendsInfoAct.class);
                intent.putExtra("authorId", item.getUid());
                activity.startActivityForResult(intent, 10);
            }
        });

        // The delete button is visible only on the signed-in user's own posts; the delete handler
        // below does not check the uid again.
        if (item.getUid().equals(OtherUtils.INSTANCE.getUId()))
            helper.getView(R.id.tv_comment_delete).setVisibility(View.VISIBLE);
        else
            helper.getView(R.id.tv_comment_delete).setVisibility(View.GONE);


        //右侧评论回复
        helper.getView(R.id.tv_comment_reply).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same switch-and-admin gate as for replying to a single reply; replying to the
                // post itself passes only its doid.
                if (!((boolean) SpHelperKt.getSpValue("sendDoing_Switch", true)) && !OtherUtils.INSTANCE.isManageer()) {
                    // 动态开关关闭，并且不是管理员
                    return;
                }
                String classUrl = EaseCommonUtils.getTopActivity(mContext);
                if ((classUrl.indexOf("MyRecordAct") != -1)) {
                    ((MyRecordAct) activity).replyDoing(item.getDoid());
                } else if ((classUrl.indexOf("FriendsInfoAct") != -1)) {
                    ((FriendsInfoAct) activity).replyDoing(item.getDoid());
                }
            }
        });
        //右侧评论删除
        helper.getView(R.id.tv_comment_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deleting is not gated by the switch; it dispatches on the top activity in the
                // same way as the reply handler.
                String classUrl = EaseCommonUtils.getTopActivity(mContext);
                if ((classUrl.indexOf("MyRecordAct") != -1)) {
                    ((MyRecordAct) activity).deleteDoing(item.getDoid());
                } else if ((classUrl.indexOf("FriendsInfoAct") != -1)) {
                    ((FriendsInfoAct) activity).deleteDoing(item.getDoid());
                }
            }
        });
    }

    /**
     * Builds the long-press handler shared by all three reply loops: for the signed-in user's own
     * reply, it asks the host activity to delete that one reply by doid and id.
     */
    private View.OnLongClickListener replyLongClick(final Dolist item, final int key) {
        return new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                String classUrl = EaseCommonUtils.getTopActivity(mContext);
                if ((classUrl.indexOf("MyRecordAct") != -1)) {
                    if (item.getClist().get(key).getUid().equals(OtherUtils.INSTANCE.getUId())) {
                        ((MyRecordAct) activity).deleteSingleDoing(item.getClist().get(key).getDoid(), item.getClist().get(key).getId());
                    }
                } else if ((classUrl.indexOf("FriendsInfoAct") != -1)) {
                    if (item.getClist().get(key).getUid().equals(OtherUtils.INSTANCE.getUId())) {
                        ((FriendsInfoAct) activity).deleteSingleDoing(item.getClist().get(key).getDoid(), item.getClist().get(key).getId());
                    }
                }
                // Returns true in every case, which consumes the long press so the row's click
                // listener does not also fire afterwards, even when nothing was deleted.
                return true;
            }
        };
    }
}
