/*
 * Single-choice list dialog. The constructor adds one 50dp row per string in list, coloured for
 * day or night mode, and marks the row whose index equals pos with green text and a visible check.
 * Tapping a row runs changeItem, which repaints the marks, reports the chosen index as a string
 * with its name to the callback, and dismisses 300 ms later. The closing flag ignores further taps
 * from then until the dialog is attached to a window again.
 */
package com.welnotro.app.widget;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.utils.ScreenUtils;

import java.util.List;

public class GroupDialog extends BaseDialog {
    private BaseActivity activity;

    List<String> list;
    ImageView iv_close;
    ClickCallBack callBack;
    private LinearLayout ll_container;

    /**
     * Index of the last tapped row; it starts at 0 and is not set from pos.
     */
    private int selectPosition = 0;

    /**
     * Set on the first tap so that a second tap during the 300 ms delay does nothing; cleared in
     * onAttachedToWindow.
     */
    private boolean closing = false;

    public GroupDialog(BaseActivity activity, List<String> list, ClickCallBack callBack, String pos) {
        super(activity, R.layout.dialog_group);
        this.activity = activity;
        this.list = list;
        this.callBack = callBack;
        ll_container = findViewById(R.id.ll_container);
        iv_close = findViewById(R.id.iv_close);
        findViewById(R.id.dialog_background).setBackground(CdApp.appContext.getDrawable(
                OtherUtils.INSTANCE.isNightModel() ? R.drawable.guess_bg_app_night_info : R.drawable.guess_bg_app_info
        ));
        ((TextView) findViewById(R.id.tv_title)).setTextColor(CdApp.appContext.getColor(
                OtherUtils.INSTANCE.isNightModel() ? R.color.black_night : R.color.black
        ));
        ll_container.setBackground(CdApp.appContext.getDrawable(
                OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white
        ));
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        for (int i = 0; i < list.size(); i++) {
            View view = this.activity.makeView(R.layout.item_group_child);
            // -1 is MATCH_PARENT, so each row fills the container width at a fixed 50dp height.
            LinearLayout.LayoutParams r = new LinearLayout.LayoutParams(-1, (int) ScreenUtils.dpToPx(50.0F));
            RelativeLayout item_background = (RelativeLayout)view.findViewById(R.id.item_background);
            TextView tvName = view.findViewById(R.id.tv_name);
            ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
            item_background.setBackground(CdApp.appContext.getDrawable(
                    OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white
            ));
            tvName.setTextColor(CdApp.appContext.getColor(
                    OtherUtils.INSTANCE.isNightModel() ? R.color.color_99_night : R.color.color_99
            ));
            tvName.setText(list.get(i));
            // pos must parse as an integer or parseInt throws NumberFormatException. Example: pos
            // "2" marks the third row, while a value outside 0 to size-1 marks none.
            if (i==Integer.parseInt(pos)){
                iv_select.setVisibility(View.VISIBLE);
                tvName.setTextColor(Color.parseColor("#1BB535"));
            }
            // Copied into a final local so the anonymous listener captures this row's own index.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeItem(finalI);
                }
            });
            view.setLayoutParams(r);
            ll_container.addView(view);
        }
    }

    public static GroupDialog newInstance(BaseActivity activity, List<String> list, ClickCallBack callBack, String pos) {
        return new GroupDialog(activity, list, callBack, pos);
    }

    public void changeItem(int position) {
        if (closing) {
            return;
        }
        closing = true;
        selectPosition = position;
        // Relies on the container's children being in the same order as list, as the constructor
        // added them.
        for (int i = 0; i < ll_container.getChildCount(); i++) {
            TextView tvName = ll_container.getChildAt(i).findViewById(R.id.tv_name);
            ImageView iv_select = (ImageView) ll_container.getChildAt(i).findViewById(R.id.iv_select);
            if (i == position) {
                tvName.setTextColor(Color.parseColor("#1BB535"));
                iv_select.setVisibility(View.VISIBLE);
            } else {
                // Unselected rows get the same day or night colour used when the rows were built.
                tvName.setTextColor(CdApp.appContext.getColor(
                        OtherUtils.INSTANCE.isNightModel() ? R.color.color_99_night : R.color.color_99
                ));
                iv_select.setVisibility(View.GONE);
            }
        }
        // The callback gets the result at once; only the dismissal waits.
        callBack.close(selectPosition + "", list.get(selectPosition));
        // This Handler is tied to the thread that calls changeItem, which is the main thread when
        // the call comes from a row click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 300);

    }

    @Override
    protected void initListeners() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void initViews() {

    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-arms taps for a dialog shown again after an earlier choice.
        closing = false;

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * pos is the chosen index written in decimal, and name is the matching entry from list.
     */
    public interface ClickCallBack {
        void close(String pos, String name);
    }

}
