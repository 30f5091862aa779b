/*
 * Dialog holding a WebView, with static fields that point at the instance currently attached and
 * at its WebView. newInstance and onAttachedToWindow set these references; onDetachedFromWindow
 * clears them only when the detaching dialog is still the current one. The close text dismisses
 * the dialog.
 */
package com.welnotro.app.widget;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;

public class HotspotView extends BaseDialog {
    /**
     * Holds the most recently created or shown instance while it is attached to a window.
     */
    private static HotspotView hotspotView;
    private BaseActivity activity;


    /**
     * Shared by all instances; it is re-read on attach so it points at the view of the dialog now
     * showing.
     */
    private static WebView webview;



    public static HotspotView newInstance(BaseActivity activity) {
        hotspotView = new HotspotView(activity);
        return hotspotView;
    }




    /**
     * Private, so creation goes through newInstance, which also records the new instance in
     * hotspotView.
     */
    private HotspotView(final BaseActivity activity) {
        super(activity, R.layout.dialog_target_view);

        this.activity = activity;
        webview = findViewById(R.id.wv_target_view);
        setCanceledOnTouchOutside(false);
        hotspotFromPage();
        ((TextView)findViewById(R.id.tv_dismis_view))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HotspotView.this.dismiss();
                    }
                });
    }

    public static void hotspotFromPage() {

    }

    public static void loadWebview(String url, String data) {

    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        hotspotView = this;
        webview = findViewById(R.id.wv_target_view);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This check stops an older instance that detaches after a newer one was shown from
        // clearing the newer one's references.
        if (hotspotView == this) {
            hotspotView = null;
            webview = null;
        }
    }
    public interface ClickCallBack{
    }
}
