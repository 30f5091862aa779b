/*
 * Confirmation dialog for deleting an entry. The tv_sure view only closes it. The tv_delete view
 * reads the top activity's name through EaseCommonUtils, calls deleteDoingParam on the stored host
 * activity cast to MyRecordAct or FriendsInfoAct, then closes. Instances come only from
 * newInstance, since the constructor is private.
 */
package com.welnotro.app.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;
import com.welnotro.app.ui.chat.FriendsInfoAct;
import com.welnotro.app.ui.me.MyRecordAct;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.io.File;

public class MeDoingDeleteDialog extends BaseDialog {

    private TextView tv_sure;
    private TextView tv_delete;

    /**
     * Host activity, kept so the delete handler can cast it to the page that owns the entry. It
     * must be a MyRecordAct or FriendsInfoAct whenever that page's name is on top, or the cast
     * fails.
     */
    private BaseActivity activity;


    public static MeDoingDeleteDialog newInstance(BaseActivity activity, final ClickCallBack callBack){
        return new MeDoingDeleteDialog(activity,callBack);
    }

    private MeDoingDeleteDialog(final BaseActivity context, final ClickCallBack callBack){
        super(context, R.layout.dialog_doing_delete);

        this.activity = context;
        this.tv_sure = findViewById(R.id.tv_sure);
        this.tv_delete = findViewById(R.id.tv_delete);
        MeDoingDeleteDialog.this.tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeDoingDeleteDialog.this.dismiss();
            }
        });
        this.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 根据当前栈顶页面决定由哪个页面执行删除
                String topActivity = EaseCommonUtils.getTopActivity(context);
                // This is a substring match on the top activity's name. If neither name occurs, no
                // delete runs, but the dialog still closes below.
                if(topActivity.indexOf("MyRecordAct") != -1){
                    ((MyRecordAct)activity).deleteDoingParam();
                }else if(topActivity.indexOf("FriendsInfoAct") != -1){
                    ((FriendsInfoAct)activity).deleteDoingParam();
                }

                MeDoingDeleteDialog.this.dismiss();
            }
        });

    }



    /**
     * On API 24 and later this builds a content Uri through FileProvider, whose authority must
     * match a provider the app declares or getUriForFile throws IllegalArgumentException. Older
     * versions get a plain file Uri.
     */
    private Uri getUri(Context context, File file) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 判断版本是否在7.0以上
            return FileProvider.getUriForFile(context, "com.tbruyelle.rxpermissions2.fileprovider", file);
        } else
            return Uri.fromFile(file);

    }


    @Override
    protected void initViews() {


    }

    @Override
    protected void initListeners() {
        // Both a back press and a touch outside the content close the dialog.
        setCancelable(true);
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

    public  interface ClickCallBack{

        public  void close(String ss);

    }


}
