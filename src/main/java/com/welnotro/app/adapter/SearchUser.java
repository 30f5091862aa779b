/*
 * Binds search-history rows the way SearchRecord does, but against the "SearchUser" preference
 * list, and treats one fixed title as a clear-all row. That row shows only tv_historical, and
 * tapping its text deletes every stored entry of the current uid instead of starting a search.
 * Other rows show the term with a delete icon. Deleting rebuilds the stored key as uid + "_" +
 * title, writes the list back and calls the DeleteRecord listener. Both listeners are optional.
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

public class SearchUser extends BaseQuickAdapter<String, BaseViewHolder> {
    BaseActivity activity;
    public SearchUser(List<String> data, BaseActivity activity) {
        super(R.layout.item_searchrecord, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, String title) {
        // Each branch sets all three visibilities because rows are recycled: a holder that last
        // showed the clear-all row would otherwise keep its title and delete icon hidden when
        // rebound to a normal term.
        if (title.equals("清空历史搜索")){
            helper.getView(R.id.tv_historical).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_record_title).setVisibility(View.GONE);
            helper.getView(R.id.iv_delete_record).setVisibility(View.GONE);
            helper.setText(R.id.tv_historical, title);
        }else {
            helper.setText(R.id.tv_record_title, title);
            helper.getView(R.id.iv_delete_record).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_record_title).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_historical).setVisibility(View.GONE);
        }
        helper.getView(R.id.iv_delete_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> list = SpHelperKt.getSpListValue("SearchUser", String.class);
                String uid=OtherUtils.INSTANCE.getUId();
                // With uid "7" and title "abc" the key is "7_abc". remove(Object) drops only the
                // first equal entry and changes nothing when none matches.
                String key=uid+"_"+title;
                list.remove(key);
                SpHelperKt.putSpValue("SearchUser", list);
                if (deleteRecord!=null){
                    deleteRecord.delete();
                }
            }
        });
        // Same deletion as the icon above, against the same rebuilt key.
        helper.getView(R.id.tv_delete_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> list = SpHelperKt.getSpListValue("SearchUser", String.class);
                String uid=OtherUtils.INSTANCE.getUId();
                String key=uid+"_"+title;
                list.remove(key);
                SpHelperKt.putSpValue("SearchUser", list);
                if (deleteRecord!=null){
                    deleteRecord.delete();
                }
            }
        });
        helper.getView(R.id.tv_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the sentinel row removes the current uid's entries from the "SearchUser"
                // list, keeping entries stored under other uid prefixes.
                if (title.equals("清空历史搜索")){
                    List<String> list = SpHelperKt.getSpListValue("SearchUser", String.class);
                    String prefix=OtherUtils.INSTANCE.getUId()+"_";
                    // Walks from the end so removing index i never shifts an entry not yet
                    // checked. With uid "42" and ["42_a", "7_b", "42_c"], i=2 removes "42_c", i=1
                    // keeps "7_b" and i=0 removes "42_a", leaving ["7_b"].
                    for (int i=list.size()-1;i>=0;i--){
                        if (list.get(i).startsWith(prefix)){
                            list.remove(i);
                        }
                    }
                    SpHelperKt.putSpValue("SearchUser", list);
                    if (deleteRecord!=null){
                        deleteRecord.delete();
                    }
                }else {
                    if (recordSearch!=null){
                        recordSearch.search(title);
                    }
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
