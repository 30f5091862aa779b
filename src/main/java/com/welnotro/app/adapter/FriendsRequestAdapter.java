/*
 * Binds friend-request rows, each showing name, time, avatar and a state-dependent set of controls
 * chosen by the request's type (0 to 3). A pending request (type 0) shows agree, ignore and reject
 * buttons. Handled requests show a colored status instead, plus an arrow that opens a chat for
 * type 1 or toggles the buttons back on for type 2. Button taps are forwarded to ClickListener
 * with an action code. A divider view, tv_his, is shown or hidden by comparing each item's type
 * with the previous item's.
 */
package com.welnotro.app.adapter;

import android.graphics.Color;
import android.view.View;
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
import com.welnotro.app.ui.chat.ChatActivity;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.FriendsReqRespVo;

import java.util.List;

public class FriendsRequestAdapter extends BaseQuickAdapter<FriendsReqRespVo.VariablesBean.FriendsRequestVo, BaseViewHolder> {
    /**
     * Used only to open the chat screen when the arrow of an agreed request (type 1) is tapped.
     */
    BaseActivity activity;

    /**
     * Receives the action code from the agree, ignore and reject buttons; while it is null, those
     * buttons send nothing.
     */
    ClickListener listener;

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public FriendsRequestAdapter(BaseActivity activity, List<FriendsReqRespVo.VariablesBean.FriendsRequestVo> data) {
        super(R.layout.item_friends_request, data);
        this.activity = activity;
    }

    /**
     * Rebinds all rows so every night-mode color choice in convert() is evaluated again.
     */
    public void isNightModel() {
        notifyDataSetChanged();
    }

    /**
     * 0：未操作，1：已同意，2：已忽略，3：已拒绝
     */
    @Override
    protected void convert(BaseViewHolder helper, FriendsReqRespVo.VariablesBean.FriendsRequestVo item) {
        // Dateline is in seconds; multiplying by 1000L turns it into milliseconds in long
        // arithmetic, so 1500 becomes 1500000 before formatting as month-day hour:minute.
        helper.setText(R.id.tv_time2, Utils.formatDate(item.getDateline() * 1000L, "MM-dd HH:mm"));
        helper.setText(R.id.tv_name, item.getFusername());

        ImageView mAvatarView = helper.getView(R.id.iv_avartor);
        // Avatar is fetched by the sender's uid and cropped to a circle, as in the friends list.
        Glide.with(CdApp.appContext).load("https://forum.example/uc_server/avatar.php?uid=" + item.getFuid() + "&size=middle").apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mAvatarView);

        // Agree sends action code 0, but only for pending (0) or ignored (2) requests; for other
        // types, or with no listener, the tap does nothing.
        helper.getView(R.id.tv_views_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && (item.getType() == 0 || item.getType() == 2)) {
                    listener.onLick(0, item);
                }
            }
        });

        // Views are looked up once here so the click handlers below can capture them and change
        // their visibility directly.
        ImageView iv_arraw = helper.getView(R.id.iv_arraw);
        TextView statusView = helper.getView(R.id.tv_status);
        TextView agree = helper.getView(R.id.tv_views_num);
        TextView ignore = helper.getView(R.id.tv_comment_num);
        TextView reject = helper.getView(R.id.tv_reject);

        // Every color and background is reset per bind because holders are recycled between day
        // and night modes; the status color set here is overwritten below for types 1 to 3.
        helper.getView(R.id.background_view).setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel() ?
                R.color.white_night : R.color.white));
        ((TextView) helper.getView(R.id.tv_name)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                R.color.color_4d_night : R.color.color_4d));
        ((TextView) helper.getView(R.id.tv_title)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                R.color.color_99_night : R.color.color_99));
        statusView.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                R.color.color_99_night : R.color.color_99));
        ((TextView) helper.getView(R.id.tv_time2)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                R.color.color_99_night : R.color.color_99));
        helper.getView(R.id.line_view).setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel() ?
                R.color.color_d8_night : R.color.color_d8));
        helper.getView(R.id.tv_views_num).setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel() ?
                R.drawable.bg_request_agree_night : R.drawable.bg_request_agree));
        helper.getView(R.id.tv_comment_num).setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel() ?
                R.drawable.act_select_gray_bg_night : R.drawable.act_select_gray_bg));
        helper.getView(R.id.tv_reject).setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel() ?
                R.drawable.bg_request_reject_night : R.drawable.bg_request_reject));

        TextView hisView = helper.getView(R.id.tv_his);

        hisView.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                R.color.color_99_night : R.color.color_99));
        hisView.setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel() ?
                R.color.color_f7_night : R.color.color_f7));

        // Ignore sends action code 1 only for a pending request; otherwise, if the arrow is
        // showing, it hides the three buttons again, which is how a type-2 row collapses after the
        // arrow reopened them.
        helper.getView(R.id.tv_comment_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && item.getType() == 0) {
                    listener.onLick(1, item);
                } else {
                    if (iv_arraw.isShown()) {
                        agree.setVisibility(View.GONE);
                        ignore.setVisibility(View.GONE);
                        reject.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Reject sends action code 2 for pending (0) or ignored (2) requests only.
        helper.getView(R.id.tv_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && (item.getType() == 0 || item.getType() == 2)) {
                    listener.onLick(2, item);
                }
            }
        });

        // The arrow opens a chat with the sender for an agreed request (type 1); for an ignored
        // one (type 2) it toggles the three buttons so the request can still be agreed or
        // rejected.
        iv_arraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getType() == 1) {
                    activity.skip(ChatActivity.class, item.getFuid(), item.getFusername());
                } else if (item.getType() == 2) {
                    if (agree.isShown()) {
                        agree.setVisibility(View.GONE);
                        ignore.setVisibility(View.GONE);
                        reject.setVisibility(View.GONE);
                    } else {
                        agree.setVisibility(View.VISIBLE);
                        ignore.setVisibility(View.VISIBLE);
                        reject.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Visibility is set explicitly for every type 0 to 3 because recycled rows keep the last
        // state; a type outside 0 to 3 matches no branch and keeps whatever the recycled holder
        // showed.
        if (item.getType() == 0) {
            statusView.setVisibility(View.GONE);
            iv_arraw.setVisibility(View.GONE);

            agree.setVisibility(View.VISIBLE);
            ignore.setVisibility(View.VISIBLE);
            reject.setVisibility(View.VISIBLE);
        } else if (item.getType() == 1) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("已同意");
            statusView.setTextColor(Color.parseColor("#32BE88"));
            iv_arraw.setVisibility(View.VISIBLE);

            agree.setVisibility(View.GONE);
            ignore.setVisibility(View.GONE);
            reject.setVisibility(View.GONE);
            iv_arraw.setImageResource(R.mipmap.icon_agree);
        } else if (item.getType() == 2) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("已忽略");
            statusView.setTextColor(Color.parseColor("#BFBFBF"));
            iv_arraw.setVisibility(View.VISIBLE);

            agree.setVisibility(View.GONE);
            ignore.setVisibility(View.GONE);
            reject.setVisibility(View.GONE);
            iv_arraw.setImageResource(R.mipmap.icon_arrow);
        } else if (item.getType() == 3) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("已拒绝");
            statusView.setTextColor(Color.parseColor("#F15454"));
            iv_arraw.setVisibility(View.GONE);

            agree.setVisibility(View.GONE);
            ignore.setVisibility(View.GONE);
            reject.setVisibility(View.GONE);
        }

        // setGone(id, true) makes tv_his visible and false hides it. At the top it shows only when
        // the first request is already handled (type 1, 2 or 3).
        if (helper.getAdapterPosition() == 0) {
            if (item.getType() == 1 || item.getType() == 3 || item.getType() == 2) {
                helper.setGone(R.id.tv_his, true);
            } else {
                helper.setGone(R.id.tv_his, false);
            }
        } else {
            // Further down, tv_his shows only on a handled item whose predecessor is pending:
            // types [0, 0, 2, 1] give hidden, hidden, shown at index 2, hidden at index 3.
            FriendsReqRespVo.VariablesBean.FriendsRequestVo vo1 = getItem(helper.getAdapterPosition() - 1);
            if (vo1.getType() == 1 || vo1.getType() == 3 || vo1.getType() == 2) {
                helper.setGone(R.id.tv_his, false);
            } else {
                if (item.getType() == 0) {
                    helper.setGone(R.id.tv_his, false);
                } else {
                    if (vo1.getType() == 1 || vo1.getType() == 3 || vo1.getType() == 2) {
                        helper.setGone(R.id.tv_his, false);
                    } else {
                        helper.setGone(R.id.tv_his, true);
                    }
                }
            }
        }
    }

    /**
     * The type argument is the action code sent by the buttons above: 0 from agree, 1 from ignore,
     * 2 from reject.
     */
    public interface ClickListener {
        void onLick(int type, FriendsReqRespVo.VariablesBean.FriendsRequestVo vo);
    }

}
