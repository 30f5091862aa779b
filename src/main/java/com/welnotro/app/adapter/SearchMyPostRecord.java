/*
 * Lists the current user's saved searches of their own posts, plus one fixed label row that acts
 * as a clear-all control. Each bind picks colours from the night-mode flag and wires click
 * handlers. The delete handlers rewrite the string list stored under "SearchMyPostHistory" and
 * then call DeleteRecord; tapping an ordinary row passes its text to RecordSearch. Stored entries
 * carry a "post_<uid>_" prefix that the shown items lack, so every handler rebuilds it from the
 * current user id. Both callbacks are optional and are checked for null only at click time.
 */
package com.welnotro.app.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.qtstorm.app.utils.SpHelperKt;

import java.util.List;

public class SearchMyPostRecord extends BaseQuickAdapter<String, BaseViewHolder> {
    BaseActivity activity;

    public SearchMyPostRecord(List data, BaseActivity activity) {
        super(R.layout.item_searchrecord, data);
        this.activity = activity;
    }

    /**
     * Rebinds every row so that convert reads the night-mode flag again. Colours are applied only
     * while binding, so this must be called after the mode changes.
     */
    public void isNightModel() {
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The label row shows the header text view and hides the per-row delete icon. Tapping the
        // label row triggers the clear-all branch below.
        if (item.equals("清空历史搜索")) {
            helper.getView(R.id.tv_historical).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_record_title).setVisibility(View.GONE);
            helper.getView(R.id.iv_delete_record).setVisibility(View.GONE);
            helper.setText(R.id.tv_historical, item);

        } else {
            helper.setText(R.id.tv_record_title, item);
            helper.getView(R.id.iv_delete_record).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_record_title).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_historical).setVisibility(View.GONE);
        }

        // These colours are set on every bind, so a recycled holder never keeps the colours of the
        // other mode.
        helper.getView(R.id.background_view).setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
        ((TextView) helper.getView(R.id.tv_record_title)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_99_night : R.color.color_99));
        ((TextView) helper.getView(R.id.tv_historical)).setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_99_night : R.color.color_99));

        helper.getView(R.id.iv_delete_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the stored form of this item. For uid 42 and item "cats" that is
                // "post_42_cats", and List.remove drops only the first equal entry.
                List searchPostHistory = SpHelperKt.getSpListValue("SearchMyPostHistory", String.class);
                searchPostHistory.remove("post_" + OtherUtils.INSTANCE.getUId() + "_" + item);
                SpHelperKt.putSpValue("SearchMyPostHistory", searchPostHistory);
                // The adapter never drops the row from its own data, so the screen changes only if
                // the DeleteRecord callback refreshes it.
                if (deleteRecord != null) {
                    deleteRecord.delete();
                }
            }
        });

        // Performs the same removal as the icon handler, bound to a second delete view in the row
        // layout.
        helper.getView(R.id.tv_delete_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List searchPostHistory = SpHelperKt.getSpListValue("SearchMyPostHistory", String.class);
                searchPostHistory.remove("post_" + OtherUtils.INSTANCE.getUId() + "_" + item);
                SpHelperKt.putSpValue("SearchMyPostHistory", searchPostHistory);
                if (deleteRecord != null) {
                    deleteRecord.delete();
                }
            }
        });
        helper.getView(R.id.tv_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.equals("清空历史搜索")) {
                    List searchPostHistory = SpHelperKt.getSpListValue("SearchMyPostHistory", String.class);
                    String prefix = "post_" + OtherUtils.INSTANCE.getUId() + "_";
                    // Walks the list backwards so that removing index i does not shift entries not
                    // yet checked. Only entries with this user's prefix are dropped, and history
                    // saved under other user ids is kept.
                    for (int i = searchPostHistory.size() - 1; i >= 0; i--) {
                        if (String.valueOf(searchPostHistory.get(i)).startsWith(prefix)) {
                            searchPostHistory.remove(i);
                        }
                    }
                    SpHelperKt.putSpValue("SearchMyPostHistory", searchPostHistory);
                    if (deleteRecord != null) {
                        deleteRecord.delete();
                    }
                } else {
                    if (recordSearch != null) {
                        recordSearch.search(item);
                    }
                }
            }
        });
    }

    public void setDeleteRecord(DeleteRecord deleteRecord) {
        this.deleteRecord = deleteRecord;
    }

    DeleteRecord deleteRecord;

    public void setRecordSearch(RecordSearch recordSearch) {
        this.recordSearch = recordSearch;
    }

    RecordSearch recordSearch;
    public interface RecordSearch {
        void search(String currentTitle);
    }

    public interface DeleteRecord {
        void delete();
    }
}
