/*
 * Adapter that fills one item_violation_list row per Clist: the action, a formatted time, the
 * reason and the operator.
 */
package com.welnotro.app.widget;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.FriendsInfoVo;

import java.util.List;

public class ViolationList extends BaseQuickAdapter<FriendsInfoVo.VariablesBean.Clist, BaseViewHolder> {
    BaseActivity activity;

    public ViolationList(List<FriendsInfoVo.VariablesBean.Clist> data, BaseActivity activity) {
        super(R.layout.item_violation_list, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, FriendsInfoVo.VariablesBean.Clist clist) {
        holder.setText(R.id.tv_operate_behavior, clist.getAction());
        // dateline is parsed as seconds and multiplied by 1000 for milliseconds; "1500" becomes
        // 1500000 ms. A null or non-numeric dateline throws NumberFormatException.
        holder.setText(R.id.tv_operate_time, Utils.formatDate(Long.valueOf(clist.getDateline()) * 1000, "yyyy-MM-dd HH:mm"));
        holder.setText(R.id.tv_operate_reason, clist.getReason());
        holder.setText(R.id.tv_operator, clist.getOperator());
    }
}
