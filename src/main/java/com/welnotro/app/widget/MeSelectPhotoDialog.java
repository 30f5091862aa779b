/*
 * Photo-source dialog with a tv_select_photo view, a tv_photograph view and a tv_sure view that
 * only closes it. Each of the two choice handlers builds an RxPermissions bound to the host
 * activity and then dismisses; the photograph handler also creates a MeFragment. The v_bottom view
 * is dropped from the layout when GsonUtil.isShowNavBar reports false for the host activity.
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
import com.welnotro.app.ui.me.MeFragment;
import com.welnotro.app.utils.GsonUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

public class MeSelectPhotoDialog extends BaseDialog {

    private TextView tv_sure;
    private TextView tv_select_photo;
    private TextView tv_photograph;

    private BaseActivity activity;

    public static MeSelectPhotoDialog newInstance(BaseActivity activity,final ClickCallBack callBack){
        return new MeSelectPhotoDialog(activity,callBack);
    }

    private MeSelectPhotoDialog(final BaseActivity activity,final ClickCallBack callBack){
        super(activity, R.layout.dialog_me_select_photo);

        this.activity = activity;

        this.tv_sure = findViewById(R.id.tv_sure);
        this.tv_select_photo = findViewById(R.id.tv_select_photo);
        this.tv_photograph = findViewById(R.id.tv_photograph);

        View v_bottom = findViewById(R.id.v_bottom);
       // GONE rather than INVISIBLE, so v_bottom takes no space at all when isShowNavBar is false.
       if(!GsonUtil.isShowNavBar(this.activity)){
           v_bottom.setVisibility(View.GONE);
       }

        MeSelectPhotoDialog.this.tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeSelectPhotoDialog.this.dismiss();
            }
        });
        this.tv_select_photo.setOnClickListener(new View.OnClickListener() {
            private Object GlobalVariable;

            @Override
            public void onClick(View v) {
                // Built from the constructor's activity parameter, which shadows the field of the
                // same name; dismiss follows immediately.
                RxPermissions rxpermissions = new RxPermissions(activity);
                MeSelectPhotoDialog.this.dismiss();
            }
        });

        this.tv_photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern as the other choice: an RxPermissions and a new MeFragment are
                // created in local variables, then the dialog closes.
                RxPermissions rxpermissions = new RxPermissions(activity);
                MeFragment meFragment = new MeFragment();

                MeSelectPhotoDialog.this.dismiss();
            }
        });
    }



    //解决7.0的Uri问题
    private Uri getUri(Context context, File file) {
        // API 24 and later need a content Uri from FileProvider, and the authority string must
        // match a declared provider or getUriForFile throws IllegalArgumentException. Older
        // versions use a file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 判断版本是否在7.0以上
            return FileProvider.getUriForFile(context, "com.chad.library.fileprovider", file);
        } else
            return Uri.fromFile(file);
    }





    @Override
    protected void initViews() {


    }

    @Override
    protected void initListeners() {
        // A back press and an outside touch both close the dialog.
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
