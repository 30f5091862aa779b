/*
 * Binds a draggable list of friend groups, each row showing the group name with delete and rename
 * controls that hand the row's item to the registered DeleteListener or EditTitle. Colors follow
 * the global night-mode flag at bind time, so isNightModel() must be called after a mode change to
 * rebind the rows.
 */
package com.welnotro.app.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.FriendsReqRespVo;
import com.welnotro.app.vo.MyFriendsRespVo;

import java.util.List;

public class GroupEditAdapter extends BaseItemDraggableAdapter<MyFriendsRespVo.VariablesBean.ListBean, BaseViewHolder> {

    /**
     * Callbacks for the delete and rename controls; each control does nothing while its callback
     * is null.
     */
    DeleteListener deleteListener;
    String isRenew;
    EditTitle editTitle;
    ClickListener listener;

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public GroupEditAdapter(List data) {
        super(R.layout.item_edit_group, data);
    }

    /**
     * Rebinds all rows so the name and background colors pick up the current night-mode flag.
     */
    public void isNightModel() {
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MyFriendsRespVo.VariablesBean.ListBean item) {

        helper.setText(R.id.tv_name, item.getGroupname());
        helper.setBackgroundColor(R.id.background_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                R.color.white_night : R.color.white));
        helper.setTextColor(R.id.tv_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                R.color.color_4d_night : R.color.color_4d));
        // The group named "默认" is compared by exact string match; only other groups get a listener
        // on the left area.
        if (!item.getGroupname().equals("默认")) {
            helper.getView(R.id.rl_view_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // Hands the bound item to the delete callback; any removal from the list is up to that
        // callback.
        helper.getView(R.id.tv_delete_grouping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.delete(item);
                }
            }
        });

        // Hands the bound item to the rename callback.
        helper.getView(R.id.tv_edit_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTitle != null) {
                    editTitle.edit(item);
                }
            }
        });

    }

    public void setEditTitle(EditTitle editTitle) {
        this.editTitle = editTitle;
    }

    public interface EditTitle {
        void edit(MyFriendsRespVo.VariablesBean.ListBean item);
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface DeleteListener {
        void delete(MyFriendsRespVo.VariablesBean.ListBean item);
    }


    public interface ClickListener {
        void onLick(int type, FriendsReqRespVo.VariablesBean.FriendsRequestVo vo);
    }

}
