/*
 * Shows a reply preview: the quoted author's avatar and name, the current clock time, a given
 * floor label, the author and post date line, the first 50 characters of the quoted message, and
 * the new comment text. The quote block is visible only when isQuote is true. The list and last
 * buttons report 0 and 1 through ClickCallBack and then close the dialog, while the close button
 * only dismisses.
 */
package com.welnotro.app.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.PostDetailVo;

public class ReplayDialog extends BaseDialog {
    LinearLayout ll_container;
    private BaseActivity activity;
    /**
     * These values are kept as fields but are read only during construction.
     */
    PostDetailVo itemClick;
    String newText;
    String floor;
    boolean isQuote;
    LinearLayout ll_quote;

    public interface ClickCallBack {
        void close(int status);

    }

    public static ReplayDialog newInstance(BaseActivity activity, PostDetailVo itemClick, boolean isQuote, String floor, String newText, ClickCallBack callBack) {
        ReplayDialog fragment = new ReplayDialog(activity, itemClick, isQuote, floor, newText, callBack);
        return fragment;
    }

    private ReplayDialog(BaseActivity activity, PostDetailVo itemClick, boolean isQuote, String floor, String newText, ClickCallBack callBack) {
        super(activity, R.layout.dialog_replay_comment);
        this.activity = activity;
        this.itemClick = itemClick;
        this.newText = newText;
        this.floor = floor;
        this.isQuote = isQuote;
        ll_container = findViewById(R.id.ll_container);
        LinearLayout quoteLayout = findViewById(R.id.ll_quote);
        if (isQuote) {
            quoteLayout.setVisibility(View.VISIBLE);
        } else {
            quoteLayout.setVisibility(View.GONE);
        }
        ImageView iv_header = findViewById(R.id.iv_header);
        ImageView iv_close = findViewById(R.id.iv_close);
        ImageView iv_last = findViewById(R.id.iv_last);
        ImageView iv_list = findViewById(R.id.iv_list);
        TextView tv_name = findViewById(R.id.tv_name);
        TextView tv_time = findViewById(R.id.tv_time);
        TextView tv_floar = findViewById(R.id.tv_floar);
        TextView tv_ab = findViewById(R.id.tv_ab);
        TextView tv_content1 = findViewById(R.id.tv_content1);
        TextView tv_new_comment = findViewById(R.id.tv_new_comment);
        // Loads the quoted author's avatar by author id and crops it to a circle.
        Glide.with(CdApp.appContext).load("https://forum.welnotro.com/uc_server/avatar.php?uid=" + itemClick.getAuthorid() + "&size=middle")
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(iv_header);
        tv_name.setText(itemClick.getAuthor());
        tv_time.setText(Utils.formatDateTime(System.currentTimeMillis()));
        tv_floar.setText(floor);
        // "&nbsp;" entities are removed from the dateline before display, and getDateline must be
        // non-null.
        tv_ab.setText(itemClick.getAuthor() + "发表于" + itemClick.getDateline().replace("&nbsp;", ""));
        // HTML tags are stripped first, then the text is cut to 50 characters plus an ellipsis.
        // For example, a 120-character message shows characters 0 to 49 followed by "...", while a
        // 50-character message is shown whole.
        String content = Utils.delHTMLTag(itemClick.getMessage());
        tv_content1.setText(content.length() > 50 ? content.substring(0, 50) + "..." : content);
        tv_new_comment.setText(newText);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        iv_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callBack may be null here, in which case both buttons only dismiss the dialog.
                if (callBack != null)
                    callBack.close(0);
                dismiss();
            }
        });

        iv_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null)
                    callBack.close(1);
                dismiss();
            }
        });

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // A back press also closes the dialog without calling the callback.
        setCancelable(true);

        // 设置触摸对话框意外的地方取消对话框
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
