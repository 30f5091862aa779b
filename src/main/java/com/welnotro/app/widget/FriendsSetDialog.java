/*
 * Friend settings menu: three text rows each call a method on the host activity and then dismiss,
 * while tapping rl_pop_view dismisses with no action. The activity passed in must be a
 * FriendsInfoAct, since each row handler casts to it and would throw ClassCastException otherwise.
 */
package com.welnotro.app.widget;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;
import com.welnotro.app.ui.chat.FriendsInfoAct;

public class FriendsSetDialog extends BaseDialog {
    private BaseActivity activity;
    private RelativeLayout rl_pop_view;
    private TextView tv_friend_grouping;
    private TextView tv_friend_remark;
    private TextView tv_delete_friend;
    String selectText = "";


    /**
     * Private, so instances come from newInstance; the views are looked up right after BaseDialog
     * gets the layout, so dialog_friends_set must contain all four ids.
     */
    private FriendsSetDialog(final BaseActivity activity, final ClickCallBack clickCallBack) {
        super(activity, R.layout.dialog_friends_set);
        this.activity = activity;
        tv_friend_grouping = findViewById(R.id.tv_friend_grouping);
        tv_friend_remark = findViewById(R.id.tv_friend_remark);
        tv_delete_friend = findViewById(R.id.tv_delete_friend);
        rl_pop_view = findViewById(R.id.rl_pop_view);
        rl_pop_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Each handler calls into the activity before dismissing, so the chosen action starts
        // while the menu is still showing.
        tv_friend_grouping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FriendsInfoAct) FriendsSetDialog.this.activity).doSettings();
                dismiss();
            }
        });
        tv_friend_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FriendsInfoAct) FriendsSetDialog.this.activity).friendRemark();
                dismiss();
            }
        });
        tv_delete_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FriendsInfoAct) FriendsSetDialog.this.activity).doDelete();
                dismiss();
            }
        });
    }

    @Override
    protected void initListeners() {
        // Back and a touch outside the menu both close it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void initViews() {

    }

    public static FriendsSetDialog newInstance(BaseActivity activity, final ClickCallBack clickCallBack) {
        return new FriendsSetDialog(activity, clickCallBack);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface ClickCallBack {
        void close(String s);
    }

}
