/*
 * Shows the signed-in user's saved search history and lets the user clear it or pick an entry to
 * search again. getDataTheme reads the shared-preference list "SearchRecord" and keeps only
 * entries that start with OtherUtils.uId plus "_". It strips that prefix, caps the list at 20 and
 * passes it to the host SearchActivity through init. initView wires the clear-all button and the
 * adapter's delete and tap callbacks, and each of them leads back to getDataTheme or to the host.
 * The fragment must be attached to a SearchActivity, because both the refresh and the tap cast
 * actvity to it.
 */
package com.welnotro.app.ui.me

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.welnotro.app.R
import com.welnotro.app.adapter.SearchRecord
import com.welnotro.app.base.BaseFragment
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.notifications.SearchActivity
import com.welnotro.app.utils.OtherUtils
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import kotlinx.android.synthetic.main.item_search_record.*

class MySearch3 : BaseFragment() {

    // Created in initView; getDataTheme does not touch it, so setData can refresh the history
    // before the adapter exists.
    lateinit var adapter: SearchRecord


    var pageNum = 1
    var canLoadMore = true

    override fun setLayoutId(): Int {
        return R.layout.item_search_record
    }

    override fun initData() {}

    override fun initView() {

        //初始化recyclerview
        rl_view_record.addItemDecoration(DividerItemDecoration(actvity, LinearLayoutManager.VERTICAL))
        rl_view_record.layoutManager = LinearLayoutManager(actvity)

        adapter = SearchRecord(ArrayList(), actvity)
        adapter.openLoadAnimation();
        rl_view_record.setAdapter(adapter)
        // Clears every stored entry, whatever its user prefix, then re-reads the now empty list so
        // the header hides.
        iv_delete.setOnClickListener {
            val list: List<String>? =
                getSpListValue(
                    "SearchRecord",
                    String::class.java
                )
            var searchRecord = ArrayList<String>()
            searchRecord = list as ArrayList<String>
            searchRecord.clear()
            putSpValue(key = "SearchRecord", value = searchRecord)
            getDataTheme()
        }
        // After the adapter deletes one entry, the history is rebuilt from storage instead of
        // being patched in place.
        adapter.setDeleteRecord(object : SearchRecord.DeleteRecord {
            override fun delete() {
                getDataTheme()
            }

        })

        // A tapped history entry is handed to the host activity, which runs the search.
        adapter.setRecordSearch(object : SearchRecord.RecordSearch{
            override fun search(title : String) {
                (actvity as SearchActivity).recordToSearch(title)
            }
        })

        getDataTheme()
    }

    private fun getDataTheme() {

        val list: List<String>? =
            getSpListValue("SearchRecord", String::class.java)
        var searchRecord = ArrayList<String>()



        // A missing list gives a size of 0, so the loop is skipped and the empty result hides the
        // header.
        val s = list?.size ?: 0
        for (i in 0 until s){
            // With uId "42", the entry "42_shoes" becomes "shoes" and "7_shoes" is skipped, so
            // users on one device see only their own searches.
            if (list!!.get(i).startsWith(OtherUtils.uId+"_")){
                searchRecord.add(list!!.get(i).removePrefix(OtherUtils.uId+"_"))
            }
        }
        // Walks from the end and removes every index above 19, so 25 matches shrink to the first
        // 20.
        if (searchRecord.size > 19) {
            for (i in searchRecord.size - 1 downTo 0) {
                if (i > 19) {
                    searchRecord.removeAt(i)
                }
            }
        }

        // The header text and floatLayout are shown or hidden together, based on whether any entry
        // survived the filter.
        if (searchRecord.size > 0){
            tv_record.visibility = View.VISIBLE
            floatLayout.visibility = View.VISIBLE
        }else{
            tv_record.visibility = View.GONE
            floatLayout.visibility = View.GONE
        }

       (actvity as SearchActivity).init(searchRecord)
    }

    // Public hook that lets the host reload the history after it saves a new search.
    fun setData() {
        getDataTheme()
    }

    // Only tv_record is toggled here; floatLayout keeps the visibility set by getDataTheme.
    fun hiddenRecord(){
        tv_record.visibility = View.GONE
    }

    fun showRecord(){
        tv_record.visibility = View.VISIBLE
    }

}
