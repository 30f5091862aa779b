/*
 * Binds each saved search term to an item_searchrecord row and wires its three click targets. The
 * delete icon and the delete text both remove the term from the "SearchRecord" list kept in shared
 * preferences and then call the DeleteRecord listener. Tapping the row text passes the title to
 * the RecordSearch listener. Stored entries carry the current uid as a prefix while rows show the
 * bare title, so each delete rebuilds that key.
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

public class SearchRecord extends BaseQuickAdapter<String, BaseViewHolder> {
    BaseActivity activity;

    public SearchRecord(List<String> data,BaseActivity activity) {
        super(R.layout.item_searchrecord, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, String title) {
        helper.setText(R.id.tv_record_title, title);
        helper.getView(R.id.iv_delete_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is reread from preferences on every click, and the adapter's own data
                // is not changed, so the DeleteRecord callback is the only signal that storage
                // changed. With uid "42" and title "abc" the key is "42_abc". remove(Object) drops
                // the first equal entry and leaves the list as it is when none matches.
                List<String> list = SpHelperKt.getSpListValue("SearchRecord", String.class);
                String uid=OtherUtils.INSTANCE.getUId();
                String key=uid+"_"+title;
                list.remove(key);
                SpHelperKt.putSpValue("SearchRecord", list);
                if (deleteRecord!=null){
                    deleteRecord.delete();
                }
            }
        });
        helper.getView(R.id.tv_delete_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> list = SpHelperKt.getSpListValue("SearchRecord", String.class);
                String uid=OtherUtils.INSTANCE.getUId();
                String key=uid+"_"+title;
                list.remove(key);
                SpHelperKt.putSpValue("SearchRecord", list);
                if (deleteRecord!=null){
                    deleteRecord.delete();
                }
            }
        });
        helper.getView(R.id.tv_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordSearch!=null){
                    recordSearch.search(title);
                }
            }
        });
    }
    DeleteRecord deleteRecord;
    RecordSearch recordSearch;
    public void setDeleteRecord(DeleteRecord deleteRecord){
        this.deleteRecord=deleteRecord;
    }
    public void setRecordSearch(RecordSearch recordSearch){
        this.recordSearch=recordSearch;
    }
    public interface DeleteRecord{
        void delete();
    }
    public interface RecordSearch{
        void search(String key);
    }
}
