/*
 * Lists drafts saved on the device, showing each one's subject, time and a content preview with
 * the first image tag removed. Each row has a checkbox that writes its checked state into the
 * item's isDelete flag. showDelete shows or hides these checkboxes on every row, and selectAll
 * sets or clears every mark. doDelete keeps only the unmarked drafts, swaps them in as the
 * adapter's data and saves that list to shared preferences. A tap on a row reopens the draft in
 * PostToupAct when its special field is "1", and in PostAct otherwise.
 */
package com.welnotro.app.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.ui.home.PostAct;
import com.welnotro.app.ui.home.PostToupAct;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.LocalDataVo;
import com.qtstorm.app.utils.SpHelperKt;

import java.util.ArrayList;
import java.util.List;

public class MyLocalDataAdapter extends BaseQuickAdapter<LocalDataVo, BaseViewHolder> {
    private int position;
    BaseActivity activity;
    public MyLocalDataAdapter(BaseActivity activity, List<LocalDataVo> data) {
        super(R.layout.item_my_local_data, data);
        this.activity = activity;
    }

    public void isNightModel() {
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final LocalDataVo item) {

        String msgContent = item.content;
        // strip the [i=s]...[/i] image tag from the preview text
        if (msgContent.indexOf("[i=s]") != -1 && msgContent.indexOf("[/i]") != -1) {
            String url = msgContent.split("\\[i=s\\]")[1].split("\\[/i\\]")[0].replace("", "");
            msgContent = item.content.replace("[i=s]" + url + "[/i]", "");
        }

        // If nothing is left once the tag is removed, a placeholder label is shown instead of an
        // empty preview.
        if (TextUtils.isEmpty(msgContent)) {
            helper.setText(R.id.tv_name, "未填写内容");
        } else {
            helper.setText(R.id.tv_name, Html.fromHtml(msgContent));
        }
        // The stripped text is written back into the item, so the draft opened on tap and the list
        // saved by doDelete both hold content without the tag.
        item.content = msgContent;
        final ArrayList<LocalDataVo.Options> options = item.options;

        helper.setText(R.id.tv_title, item.subject);
        helper.setText(R.id.tv_time, Utils.formatDate(item.time * 1000L, "MM-dd HH:mm"));
        final CheckBox checkBox = (CheckBox) helper.getView(R.id.v_cb);
        // The checkbox mirrors the item's isDelete mark, so recycled rows show the right state.
        if (item.isDelete) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // setGone shows the checkbox when isShow is true and hides it, taking no space, when it is
        // false.
        helper.setGone(R.id.v_cb, item.isShow);
        helper.setBackgroundColor(R.id.background_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
        helper.setTextColor(R.id.tv_title, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_33_night : R.color.color_33));
        helper.setBackgroundColor(R.id.line_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item is looked up by the holder's position at toggle time rather than
                // through the captured item.
                getData().get(helper.getAdapterPosition()).isDelete = isChecked;
            }
        });

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1".equals also covers a null special field, which goes to PostAct.
                if ("1".equals(item.special)) {
                    activity.skip(PostToupAct.class, "localData", item);
                } else {
                    activity.skip(PostAct.class, "localData", item);
                }
            }
        });

    }

    /**
     * Keeps the drafts whose isDelete is false, in their original order. For example, with three
     * drafts and only the middle one marked, two drafts remain and are both shown and saved.
     */
    public void doDelete() {
        List<LocalDataVo> data = getData();
        final List<LocalDataVo> data1 = new ArrayList<>();
        for (int s = 0; s < data.size(); s ++) {
            if (!data.get(s).isDelete) {
                data1.add(data.get(s));
            }
        }
        setNewData(data1);
        // The saved list replaces whatever was stored under this key before, so the removed drafts
        // are gone from storage too.
        SpHelperKt.putSpValue("chase_dream_local_data", data1);
    }

    /**
     * Sets the flag on every item and then does a single rebind, which is what shows or hides the
     * checkboxes.
     */
    public void showDelete(boolean isShow) {
        for (int i = 0; i < getData().size(); i ++) {
            getData().get(i).isShow = isShow;
        }
        notifyDataSetChanged();
    }

    /**
     * Marks or clears every draft; nothing is removed until doDelete runs.
     */
    public void selectAll(boolean isChecked) {
        for (int i = 0; i < getData().size(); i ++) {
            getData().get(i).isDelete = isChecked;
        }
        notifyDataSetChanged();
    }

}
