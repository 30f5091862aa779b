/*
 * Builds a two-button confirmation dialog whose body depends on a type string. The types "delete",
 * "save" and "darkSetting" show a fixed notice, while "edit" and "add" show a text field instead.
 * The constructor inflates the layout, colours every view for day or night mode, picks the body
 * and wires both buttons. The confirm button reports through ClickCallBack and then dismisses; the
 * cancel button either dismisses or, for "save", finishes the hosting activity.
 */
package com.welnotro.app.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.MyFriendsRespVo;

public class EditGroupingDialog extends BaseDialog {

    private BaseActivity activity;
    private TextView tv_reason;
    private EditText tv_edit;
    private TextView tv_title, tv_cancle, tv_sure;

    /**
     * Receives a group name and the entered text; types without a text field pass empty strings
     * for whichever values do not apply.
     */
    public interface ClickCallBack {
        void close(String name, String edit);
    }

    /**
     * The constructor is private, so callers get instances only through this factory.
     */
    public static EditGroupingDialog newInstance(BaseActivity context, ClickCallBack clickCallBack, String title, String type, MyFriendsRespVo.VariablesBean.ListBean item) {
        return new EditGroupingDialog(context, clickCallBack, title, type, item);
    }

    private EditGroupingDialog(BaseActivity context, ClickCallBack clickCallBack, String title, String type, MyFriendsRespVo.VariablesBean.ListBean item) {
        super(context, R.layout.dialog_group_edit);
        activity = context;
        tv_reason = findViewById(R.id.tv_reason);
        tv_title = findViewById(R.id.tv_title);
        tv_cancle = findViewById(R.id.tv_cancle);
        tv_sure = findViewById(R.id.tv_sure);
        tv_edit = findViewById(R.id.tv_edit);
        LinearLayout line = findViewById(R.id.dialog_background);
        // Each colour and drawable queries night mode again through OtherUtils and takes the
        // "_night" resource when it is on.
        line.setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel() ? R.drawable.guess_bg_app_night_info : R.drawable.guess_bg_app_info));
        tv_title.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.black_night : R.color.black));
        tv_reason.setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
        tv_reason.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_4d_night : R.color.color_4d));
        tv_edit.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_4d_night : R.color.color_4d));
        tv_cancle.setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
        tv_sure.setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
        tv_edit.setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel() ? R.drawable.act_select_gray_bg_night : R.drawable.act_select_gray_bg));
        findViewById(R.id.line_view_height).setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));
        findViewById(R.id.line_view_width).setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));
        tv_title.setText(title);
        setCanceledOnTouchOutside(false);
        // The type must be non-null because equals is called on it. A type matching none of these
        // branches keeps the layout's default visibility and labels, and its confirm button then
        // calls no callback but still dismisses.
        if (type.equals("delete")) {
            tv_reason.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            tv_reason.setText("如该分组里还有好友存在，\n删除后好友会放到\"默认\"分组");
        } else if (type.equals("edit")) {
            tv_edit.setVisibility(View.VISIBLE);
            tv_reason.setVisibility(View.GONE);
            // Prefills the field with the item's current group name, so "edit" needs a non-null
            // item.
            tv_edit.setText(item.getGroupname());
        } else if (type.equals("add")) {
            tv_edit.setVisibility(View.VISIBLE);
            tv_reason.setVisibility(View.GONE);
        } else if (type.equals("save")) {
            tv_reason.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            tv_reason.setText("内容未保存，是否保存");
            // Only "save" and "darkSetting" relabel the buttons; the other types keep the labels
            // from the layout.
            tv_cancle.setText("不保存");
            tv_sure.setText("保存");
        } else if (type.equals("darkSetting")) {
            tv_reason.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            tv_reason.setText("新的设置需要重启ChaseDream才能生效");
            tv_cancle.setText("取消");
            tv_sure.setText("确定");
        }
        tv_cancle.setOnClickListener((view) -> {
            // Declining to save leaves the whole screen
            if (type.equals("save")) {
                // This closes the whole host screen rather than just the dialog, and no callback
                // runs.
                activity.finish();
            } else {
                dismiss();
            }
        });
        tv_sure.setOnClickListener((view) -> {
            if (type.equals("delete")) {
                // Passes the item's name with an empty second value; "edit" and "add" instead pass
                // the field's current text.
                clickCallBack.close(item.getGroupname(), "");
            } else if (type.equals("edit")) {
                clickCallBack.close(item.getGroupname(), tv_edit.getText().toString());
            } else if (type.equals("add")) {
                clickCallBack.close(item.getGroupname(), tv_edit.getText().toString());
            } else if (type.equals("save")) {
                clickCallBack.close("", "");
            } else if (type.equals("darkSetting")) {
                clickCallBack.close("", "");
            }
            // Dismissal comes after the callback, so the dialog is still showing while the
            // callback runs.
            dismiss();
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // The constructor turns outside-touch cancelling off and this turns it on, so whichever
        // runs last decides the behaviour.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
