/*
 * Shows a fixed layout whose tv_sure view closes the dialog. BaseDialog's constructor sets the
 * content view and runs both hooks before this constructor's body attaches that click.
 */
package com.welnotro.app.widget;

import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;

/** Tells the user the tool box is full. */
public class FloatTipsDialog extends BaseDialog {

    public static FloatTipsDialog newInstance(BaseActivity activity) {
        return new FloatTipsDialog(activity);
    }

    private FloatTipsDialog(BaseActivity activity) {
        super(activity, R.layout.dialog_float_tips);
        ((TextView) findViewById(R.id.tv_sure)).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void initViews() {
    }

    /**
     * Runs inside super(), so it can't rely on fields of this subclass being initialized yet.
     */
    @Override
    protected void initListeners() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
