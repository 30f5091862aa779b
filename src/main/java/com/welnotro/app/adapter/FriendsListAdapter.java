/*
 * Binds an expandable friends list with three row kinds: level-0 group headers that expand or
 * collapse their children, and level-1 and level-2 friend rows built from Levelone items. The two
 * friend kinds differ only in that level 1 also shows a note line. Callers register ChildClick for
 * row taps and HeaderClick for avatar taps. Every bind reads the global night-mode flag, so colors
 * change only when rows are rebound through isNightModel().
 */
package com.welnotro.app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.Levelone;
import com.welnotro.app.vo.Levelzero;

import java.util.List;

public class FriendsListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * View-type keys; an item's type must match one of these so convert() casts it to the right
     * class: Levelzero for 0, Levelone for both 1 and 2.
     */
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    public static final int TYPE_LEVEL_2 = 2;
    /**
     * Optional callback; while it is null, row taps on friend rows do nothing.
     */
    ChildClick childClick;

    /**
     * Optional callback; while it is null, avatar taps do nothing.
     */
    HeaderClick headerClick;

    /**
     * Rebinds every row so convert() re-reads the night-mode flag; call this after the mode is
     * toggled, or visible rows keep their old colors.
     */
    public void isNightModel() {
        notifyDataSetChanged();
    }


    /**
     * Maps each view type to its layout before any row is bound, so the base adapter can inflate
     * the right layout per item.
     */
    public FriendsListAdapter(List<MultiItemEntity> list) {
        super(list);
        addItemType(TYPE_LEVEL_0, R.layout.levelzero);
        addItemType(TYPE_LEVEL_1, R.layout.levelone);
        addItemType(TYPE_LEVEL_2, R.layout.leveltwo);
    }


    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        // Branches on the holder's view type rather than on the item, which keeps the inflated
        // layout, the view ids looked up below and the cast in step.
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                final Levelzero lv0 = (Levelzero) item;
                helper.setText(R.id.Lv0_tv, lv0.friendGroup).setText(R.id.tv_count, lv0.count);
                // Background and text colors are chosen anew on each bind, because a recycled
                // holder may still carry the other mode's colors.
                helper.getView(R.id.background_view).setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel() ?
                        R.color.white_night : R.color.white));
                ((TextView) helper.getView(R.id.Lv0_tv)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                        R.color.color_33_night : R.color.color_33));
                // The position is read at tap time, not captured at bind time, because expanding
                // or collapsing a group inserts or removes child rows and shifts every later row.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = helper.getAdapterPosition();
                        if (lv0.isExpanded()) {
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    }
                });
                // The icon is picked from the expanded state at bind time, so it changes only when
                // this header row is rebound.
                if (lv0.isExpanded()) {
                    helper.setImageResource(R.id.iv_expand, R.mipmap.icon_friends_close);
                } else {
                    helper.setImageResource(R.id.iv_expand, R.mipmap.icon_friends_open);
                }
                break;
            case TYPE_LEVEL_1:
                final Levelone lv1 = (Levelone) item;
                ImageView mAvatarView = helper.getView(R.id.Lv1_iv);
                // Loads the avatar by uid at middle size from the forum's avatar endpoint and
                // crops it to a circle; Glide is tied to the application context, so the load does
                // not follow an activity's lifecycle.
                Glide.with(CdApp.appContext).load("https://forum.example/uc_server/avatar.php?uid=" + lv1.getFriendsVo().uid + "&size=middle").apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mAvatarView);
                helper.setText(R.id.title_one, lv1.friendsVo.username);
                // An empty or null note falls back to the username, so the note line is never
                // blank: username "amy" with note "" shows the prefix followed by "amy".
                if (TextUtils.isEmpty(lv1.friendsVo.note)) {
                    helper.setText(R.id.title_note, "备注：" + lv1.friendsVo.username);
                } else {
                    helper.setText(R.id.title_note, "备注：" + lv1.friendsVo.note);
                }


                helper.getView(R.id.background_view).setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel() ?
                        R.color.white_night : R.color.white));
                ((TextView) helper.getView(R.id.title_one)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                        R.color.color_33_night : R.color.color_33));
                ((TextView) helper.getView(R.id.title_note)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                        R.color.color_99_night : R.color.color_99));
                // The avatar gets its own listener, so a tap on it goes to HeaderClick and a tap
                // elsewhere on the row goes to ChildClick.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (childClick != null) {
                            childClick.clickChild(lv1);
                        }
                    }
                });
                mAvatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (headerClick != null) {
                            headerClick.clickHeader(lv1);
                        }
                    }
                });
                break;
            case TYPE_LEVEL_2:
                // Level-2 rows reuse Levelone and the same avatar and title ids as level 1, but
                // they have no note line to fill or color.
                final Levelone lv2 = (Levelone) item;
                ImageView mAvatarView1 = helper.getView(R.id.Lv1_iv);
                Glide.with(CdApp.appContext).load("https://forum.example/uc_server/avatar.php?uid=" + lv2.getFriendsVo().uid + "&size=middle").apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mAvatarView1);
                helper.setText(R.id.title_one, lv2.friendsVo.username);
                helper.getView(R.id.background_view).setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel() ?
                        R.color.white_night : R.color.white));
                ((TextView) helper.getView(R.id.title_one)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                        R.color.color_33_night : R.color.color_33));
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (childClick != null) {
                            childClick.clickChild(lv2);
                        }
                    }
                });
                mAvatarView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (headerClick != null) {
                            headerClick.clickHeader(lv2);
                        }
                    }
                });
                break;
        }
    }

    public interface ChildClick {
        void clickChild(Levelone item);
    }

    public interface HeaderClick {
        void clickHeader(Levelone item);
    }

    /**
     * Replaces any earlier avatar-tap callback; pass null to ignore avatar taps.
     */
    public void setHeaderClick(HeaderClick headerClick) {
        this.headerClick = headerClick;
    }

    /**
     * Replaces any earlier row-tap callback; pass null to ignore row taps.
     */
    public void setChildClick(ChildClick childClick) {
        this.childClick = childClick;
    }
}
