/*
 * Wraps the title-bar views of an activity and sets them up through chainable methods that each
 * return this. The constructor looks the views up by id on the activity, so it must be built after
 * the content view is set, and any method touching a view whose id is missing from the layout
 * would hit null. This class never hides a view; right, right2 and arraw set theirs VISIBLE.
 */
package com.welnotro.app.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;

public class TitleBar {

    ImageView back;
    ImageView right_image;
    ImageView right_image2;
    ImageView iv_arraw;
    TextView title;
    TextView tv_right;

    BaseActivity activity;

    public TitleBar(BaseActivity activity) {
        this.activity = activity;
        back = activity.findViewById(R.id.iv_back);
        right_image = activity.findViewById(R.id.right_image);
        right_image2 = activity.findViewById(R.id.right_image2);
        iv_arraw = activity.findViewById(R.id.iv_arraw);
        title = activity.findViewById(R.id.tv_title);
        tv_right = activity.findViewById(R.id.tv_right);
    }

    /**
     * Default back action finishes the activity; a later back(listener) call replaces it, since a
     * view keeps only one click listener.
     */
    public TitleBar back() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return this;
    }


    public TitleBar back(View.OnClickListener onClickListener) {

        back.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Only sets text; a title listener set earlier stays in place.
     */
    public TitleBar title(String content) {
        title.setText(content);
        return this;
    }

    public TitleBar title(String content, View.OnClickListener onClickListener) {
        title.setText(content);
        title.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * The text button is separate from the two image slots, so text and images can be shown
     * together.
     */
    public TitleBar right(String content, View.OnClickListener onClickListener) {
        tv_right.setText(content);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Fills both image slots in one call, first and second in that order.
     */
    public TitleBar right(int imageSrc, View.OnClickListener onClickListener, int imageSrc1, View.OnClickListener onClickListener1) {
        right_image.setImageResource(imageSrc);
        right_image.setVisibility(View.VISIBLE);
        right_image.setOnClickListener(onClickListener);
        right_image2.setImageResource(imageSrc1);
        right_image2.setVisibility(View.VISIBLE);
        right_image2.setOnClickListener(onClickListener1);
        return this;
    }

    /**
     * Sets only the second slot, leaving right_image as the layout or an earlier right call left
     * it.
     */
    public TitleBar right2(int imageSrc, View.OnClickListener onClickListener) {
        right_image2.setImageResource(imageSrc);
        right_image2.setVisibility(View.VISIBLE);
        right_image2.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Shows the arrow and sets its click handler; its image comes from the layout.
     */
    public TitleBar arraw(View.OnClickListener onClickListener) {
        iv_arraw.setVisibility(View.VISIBLE);
        iv_arraw.setOnClickListener(onClickListener);
        return this;
    }


}
