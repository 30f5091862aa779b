/*
 * Shows the given list in a RecyclerView through the ViolationList adapter, with vertical dividers
 * and a linear layout manager. All set-up runs in the private constructor, reached through
 * newInstance; the list passed in becomes the adapter's data with setNewData. Back press and
 * outside taps close the dialog.
 */
package com.welnotro.app.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ViolationDialog extends BaseDialog {

    private ViolationDialog(BaseActivity activity, List list, ClearDialog.ClickCallBack callBack, String style) {
        super(activity, R.layout.dialog_violation);
        this.activity = activity;

        rl_view_violation = findViewById(R.id.rl_view_violation);
        adapter = new ViolationList(new ArrayList(), this.activity);

        // Divider and layout manager are set on the RecyclerView before the adapter is attached.
        rl_view_violation.addItemDecoration(new DividerItemDecoration(this.activity, DividerItemDecoration.VERTICAL));

        rl_view_violation.setLayoutManager(new LinearLayoutManager(this.activity));
        adapter = new ViolationList(new ArrayList(), this.activity);
        // openLoadAnimation is called before binding, so rows get the adapter's load animation as
        // they appear.
        adapter.openLoadAnimation();

        adapter.bindToRecyclerView(rl_view_violation);
        rl_view_violation.setAdapter(adapter);

        // Data is supplied last, once the adapter is attached; the raw List type means item types
        // are not checked here, and ViolationList decides how each item is shown.
        adapter.setNewData(list);


    }

    private RecyclerView rl_view_violation;
    private ViolationList adapter;

    private BaseActivity activity;

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        setCancelable(true);//按返回键能否取消
        setCanceledOnTouchOutside(true);//屏幕外点击是否取消

    }

    public static ViolationDialog newInstance(BaseActivity activity, List list, ClearDialog.ClickCallBack callBack, String style) {
        return new ViolationDialog(activity, list, callBack, style);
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
        void close(String text);
    }
}
