/*
 * Shows saved message-search keywords plus one clear-all row, and edits the list stored under the
 * "SearchMessage" key through SpHelperKt. Stored entries carry the current user id and an
 * underscore before the keyword, while rows show the bare keyword, so each removal rebuilds that
 * prefix. After any change the list is written back and the DeleteRecord callback runs. Tapping an
 * ordinary row instead passes its keyword to the RecordSearch callback. Both callbacks stay null
 * until they are set.
 */
package com.welnotro.app.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;
import com.qtstorm.app.utils.SpHelperKt;

import java.util.List;

public class SearchMessageRecord extends BaseQuickAdapter<String, BaseViewHolder> {
    BaseActivity activity;

    DeleteRecord deleteRecord;
    RecordSearch recordSearch;

    public SearchMessageRecord(List<String> data, BaseActivity baseActivity) {
        super(R.layout.item_searchrecord, data);
        this.activity = baseActivity;
    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The "清空历史搜索" entry is the clear-all row rather than a saved search
        if (item.equals("清空历史搜索")) {
            // Each branch sets the visibility of all three views because rows are recycled between
            // the clear-all row and keyword rows.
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


        // List.remove with an object drops only the first equal entry, so a keyword saved twice
        // for the same user needs two taps; for user 7 and keyword "abc", the removed entry is
        // "7_abc".
        helper.getView(R.id.iv_delete_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = SpHelperKt.getSpListValue("SearchMessage", String.class);
                list.remove(OtherUtils.INSTANCE.getUId() + "_"+item);
                SpHelperKt.putSpValue("SearchMessage", list);
                if (deleteRecord != null) {
                    deleteRecord.delete();
                }
            }
        });

        // This performs the same removal as the icon above, so either view deletes the row's
        // keyword.
        helper.getView(R.id.tv_delete_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = SpHelperKt.getSpListValue("SearchMessage", String.class);
                list.remove(OtherUtils.INSTANCE.getUId() + "_"+item);
                SpHelperKt.putSpValue("SearchMessage", list);
                if (deleteRecord != null) {
                    deleteRecord.delete();
                }
            }
        });

        // Tapping the clear-all row removes the current user id's entries from the stored list;
        // any other row runs its query.
        helper.getView(R.id.tv_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.equals("清空历史搜索")) {
                    List<String> list = SpHelperKt.getSpListValue("SearchMessage", String.class);
                    String prefix = OtherUtils.INSTANCE.getUId() + "_";
                    // Walking from the end keeps removals from shifting entries not yet checked;
                    // with [7_a, 8_b, 7_c] and prefix "7_", it removes index 2, then index 0,
                    // leaving [8_b].
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (list.get(i).startsWith(prefix)) {
                            list.remove(i);
                        }
                    }
                    // Writing back stores the filtered list under the same key, so other users'
                    // entries survive a clear-all.
                    SpHelperKt.putSpValue("SearchMessage", list);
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

    public void setRecordSearch(RecordSearch recordSearch) {
        this.recordSearch = recordSearch;
    }

    /**
     * The callback only signals that the stored list changed; it carries no item or position.
     */
    public interface DeleteRecord {
        void delete();
    }

    /**
     * The callback receives the bare keyword, without the user id prefix.
     */
    public interface RecordSearch {
        void search(String key);
    }

}
