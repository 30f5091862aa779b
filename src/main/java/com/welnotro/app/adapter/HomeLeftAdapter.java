/*
 * Binds a vertical list of category names in which exactly one row, the selected position, is
 * drawn with a highlighted text and background color. setSelection stores that position and
 * rebinds every row, and each bind compares the stored value with the row's layout position.
 * Colors follow the night-mode flag as read at bind time.
 */
package com.welnotro.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.HomeVo;

import java.util.List;

public class HomeLeftAdapter extends BaseQuickAdapter<HomeVo.CatlistBean, BaseViewHolder> {
    /**
     * Selected row index; as an int field it starts at 0, so the first row is highlighted until
     * setSelection is called.
     */
    private int position;

    public HomeLeftAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeVo.CatlistBean item) {
        helper.setText(R.id.tv_class_name, item.getName());
        // The highlight is decided per bind by comparing positions, so only rebinding moves it to
        // another row.
        if (position == helper.getLayoutPosition()) {
            helper.setTextColor(R.id.tv_class_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                    R.color.black_night : R.color.black));
            helper.setBackgroundColor(R.id.tv_class_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                    R.color.white_night : R.color.white));
        } else {
            helper.setTextColor(R.id.tv_class_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                    R.color.color_66_night : R.color.color_66));
            helper.setBackgroundColor(R.id.tv_class_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ?
                    R.color.color_f7_night : R.color.color_f7));
        }

        helper.setText(R.id.tv_class_name, item.getName());
        // Container and divider colors are the same in both branches, so they are set after the
        // selection check.
        helper.setBackgroundColor(R.id.home_list_left, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()
                ? R.color.color_d8_night : R.color.color_d8));
        helper.setBackgroundColor(R.id.line_view, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()
                ? R.color.color_d8_night : R.color.color_d8));
    }

    /**
     * Rebinds the whole list so the old row loses the highlight and the new one gains it; an index
     * with no row leaves no row highlighted.
     */
    public void setSelection(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    /**
     * Rebinds all rows so the color choices reflect the current night-mode flag.
     */
    public void isNightModel() {
        this.notifyDataSetChanged();
    }
}
