/*
 * Binds friend rows, each with a name, a circular avatar and a follow toggle button. The message
 * button opens ChatActivity through the host activity's skip with the friend's uid and username. A
 * tap on the avatar opens FriendsInfoAct for a result, so the answer comes back to the host
 * activity. The follow button sends a GET request whose op is "add" or "del" depending on the
 * item's follow flag. When the reply holds one of two known success messages, the callback updates
 * that flag and the button text directly.
 */
package com.welnotro.app.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.network.OkManager;
import com.welnotro.app.ui.chat.ChatActivity;
import com.welnotro.app.ui.chat.FriendsInfoAct;
import com.welnotro.app.utils.GsonUtil;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.FriendList;
import com.welnotro.app.vo.HomeVo;
import com.welnotro.app.vo.SimpleRespVo;
import com.qtstorm.app.utils.SpHelperKt;

import java.util.List;

public class MyFriendNumber extends BaseQuickAdapter<FriendList, BaseViewHolder> {
    private int position;
    HomeVo subData = null;
    /**
     * The host activity is used to navigate, to show toasts and to receive the FriendsInfoAct
     * result.
     */
    BaseActivity activity;
    public MyFriendNumber(List data, BaseActivity activity) {
        super(R.layout.item_my_friend, data);
        subData = OtherUtils.INSTANCE.getHomeData();
        this.activity = activity;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final FriendList item) {
        helper.setText(R.id.tv_name, item.getFusername());
        ImageView iv_header = (ImageView) helper.getView(R.id.iv_header);
        Glide.with(CdApp.appContext)
                .load("https://forum.example/uc_server/avatar.php?uid=" + item.getFuid() + "&size=middle")
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(iv_header);

        // "0" means the user does not follow this friend; any other value is treated as followed
        // and gets the cancel label.
        if (item.getFollow().equals("0")) {
            helper.setText(R.id.btn_listen, "收听TA");
        } else {
            helper.setText(R.id.btn_listen, "取消收听");
        }

        helper.getView(R.id.btn_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(ChatActivity.class, item.getFuid(), item.getFusername());
            }
        });
        helper.getView(R.id.iv_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend's uid is passed under "authorId". Request code 10 is the value the
                // host activity sees in onActivityResult.
                Intent intent = new Intent(activity, FriendsInfoAct.class);
                intent.putExtra("authorId", item.getFuid());
                activity.startActivityForResult(intent, 10);
            }
        });

        helper.getView(R.id.btn_listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The op is taken from the flag at tap time. After a successful "add" the flag is
                // "1", so the next tap sends "del".
                String str = item.getFollow().equals("0") ? "add" : "del";
                // The form hash comes from shared preferences and defaults to "" if it was never
                // stored.
                String hash = SpHelperKt.getSpValue("chase_dream_formhash", "");
                String vv = "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=friend&mod=spacecp&ac=follow&op=" + str + "&fuid=" + item.getFuid() + "&hash=" + hash;

                // Only the two success message values change anything. A null message or any other
                // value leaves both the flag and the label as they were.
                OkManager.getInstance().httpGet(vv, new OkManager.Fun1() {
                    @Override
                    public void onComplete(OkManager.ResponseData t) {
                        // GsonUtil parses the raw response body into the simple reply shape that
                        // carries the message value.
                        SimpleRespVo vo = GsonUtil.getObject(t.getResponse(), SimpleRespVo.class);
                        if (vo.getMessage() != null && "follow_add_succeed".equals(vo.getMessage().getMessageval())) {
                            activity.toast("收听成功");
                            // The item's flag is updated along with the label, so a later rebind
                            // shows the same state.
                            item.setFollow("1");
                            // This writes straight to the holder captured at bind time instead of
                            // notifying the adapter.
                            helper.setText(R.id.btn_listen, "取消收听");
                        } else if (vo.getMessage() != null && "follow_cancel_succeed".equals(vo.getMessage().getMessageval())) {
                            activity.toast("取消收听成功");
                            item.setFollow("0");
                            helper.setText(R.id.btn_listen, "收听TA");
                        }
                    }
                });

            }
        });
    }
}
