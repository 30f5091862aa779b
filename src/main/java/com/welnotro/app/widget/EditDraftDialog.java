/*
 * Dialog asking what to do with earlier post content: tv_edit reports "edit" and tv_add_draft
 * reports "addDraft" through ClickCallBack, each followed by dismiss. Closing it any other way
 * sends no callback.
 */
package com.welnotro.app.widget;

import android.view.View;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;

/**
 * 动态编辑存草稿弹框
 */
public class EditDraftDialog extends BaseDialog {
    private BaseActivity activity;
    private TextView tv_title;
    private TextView tv_add_draft;
    private TextView tv_edit;

    public static EditDraftDialog newInstance(BaseActivity baseActivity, ClickCallBack clickCallBack, String str) {
        return new EditDraftDialog(baseActivity, clickCallBack, str);
    }
    private EditDraftDialog(final BaseActivity activity, final ClickCallBack callBack, String content) {
        super(activity, R.layout.pop_post_old_data_save);
        this.activity = activity;
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_add_draft = (TextView) findViewById(R.id.tv_add_draft);
        tv_edit = (TextView) findViewById(R.id.tv_edit);

        setCanceledOnTouchOutside(false);

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback strings are fixed tokens that the caller must match exactly;
                // dismiss follows once the caller's handler returns.
                callBack.close("edit");
                dismiss();
            }
        });

        tv_add_draft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.close("addDraft");
                dismiss();
            }
        });

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // Back press is allowed here, so callers must also cope with the dialog closing with
        // neither choice made.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public interface ClickCallBack {
        void close(String str);
    }
}
