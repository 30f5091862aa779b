/*
 * Lists the user's saved threads fetched from the forum API, with select-all, delete and
 * night-mode styling. doCreateAct styles the screen, sets up the list and MyLocalDataAdapter, and
 * wires the delete button and select-all checkbox to the adapter. onResume calls loadData, which
 * requests one page of up to 100 threads. loadData turns each returned thread into a LocalDataVo
 * and replaces the adapter's rows. The adapter must already be assigned by the time onResume or a
 * configuration change reaches it.
 */
package com.welnotro.app.ui.me

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.adapter.MyLocalDataAdapter
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.LocalDataVo
import com.welnotro.app.vo.MyLocalDataVo
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue

class MyLocalDataAct  :  BaseActivity(){
    /**
     * Assigned in doCreateAct. loadData, onConfigurationChanged and the button listeners all use
     * it.
     */
    lateinit var adapter: MyLocalDataAdapter
    var pageNum = 1
    var canLoadMore: Boolean = true

    private fun getData() {

        val list: ArrayList<LocalDataVo> =
            getSpListValue("chase_dream_local_data", LocalDataVo::class.java) as ArrayList<LocalDataVo>
        adapter.setNewData(list)
    }


    override fun setLayout(): Int {
        return R.layout.activity_my_local_data
    }

    /**
     * Re-applies both the adapter's night mode and the screen colours after a configuration
     * change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adapter.isNightModel()

        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * true applies the night resources and false the day ones to the list, the container, the
     * title bar, its divider line and the title text.
     */
    fun updataNightPattern(state: Boolean) {
        if (state) {
            findViewById<RecyclerView>(R.id.rl_view).background = context?.getDrawable(R.color.white_night)
            findViewById<RelativeLayout>(R.id.background_view).background = context?.getDrawable(R.color.white_night)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        } else {
            findViewById<RecyclerView>(R.id.rl_view).background = context?.getDrawable(R.color.white)
            findViewById<RelativeLayout>(R.id.background_view).background = context?.getDrawable(R.color.white)
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        // This only touches views, so it can run before the adapter is created below.
        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        TitleBar(this).back().title("草稿箱")
        findViewById<RecyclerView>(R.id.rl_view).addItemDecoration(
            DividerItemDecoration(
                this as Context,
                1
            )
        )
        findViewById<RecyclerView>(R.id.rl_view).setLayoutManager(LinearLayoutManager(this as Context))

        adapter = MyLocalDataAdapter(this, ArrayList<LocalDataVo>())
        adapter.openLoadAnimation()
        adapter.isNightModel()
        findViewById<RecyclerView>(R.id.rl_view).setAdapter(adapter)
        // Marks the list as having no further pages, matching loadData, which fetches only page 1
        // with 100 items per page.
        adapter.loadMoreEnd(false)
        adapter.setHeaderFooterEmpty(true, true)

        findViewById<TextView>(R.id.tv_do_delete).setOnClickListener {
            adapter.doDelete()
        }

        // Checking or unchecking first puts the adapter into delete mode, then selects or clears
        // every row according to b.
        findViewById<CheckBox>(R.id.tv_select_all).setOnCheckedChangeListener { compoundButton, b ->
            adapter.showDelete(true)
            adapter.selectAll(b)
        }
        Utils.updateLog("My-Draft")
        Utils.foundWebView(this, view)
    }

    override fun onResume() {
        super.onResume()
       // Reloads on every resume, so the list is fetched again each time the screen returns to the
       // foreground, not just on first creation.
       loadData()
    }

    /**
     * The progress dialog is closed before parsing. A null response or missing variables leaves
     * the current rows as they are.
     */
    private fun loadData() {
        showProgressDialog()
        var url =
            "https://forum.welnotro.com/api/mobile/index.php?mobile=no&version=1&module=forumguide&mod=guide&view=my&type=thread&filter=save&fid=0&page=1&perpage=100"
        OkManager.getInstance().httpGet(url) { data ->
            cancelProgressDialog()
            val vo = GsonUtil.getObject(data.response, MyLocalDataVo::class.java)
            if (vo != null && vo.variables != null) {
                val list: ArrayList<LocalDataVo> = ArrayList()
                // The !! throws if variables is present but threadlist is null.
                for (item in vo.variables.threadlist!!.iterator()) {
                    // Each server thread is copied field by field, its ids kept in the
                    // pre-prefixed fields and dbdateline converted with toLong().
                    val lvo = LocalDataVo()
                    lvo.preTypeId = item.typeid
                    lvo.preFid = item.fid
                    lvo.subject = item.subject
                    lvo.content = item.message
                    lvo.time = item.dbdateline.toLong()
                    lvo.theme1 = item.fname
                    lvo.theme2 = item.typeName
                    lvo.special = item.special
                    lvo.options = item.options
                    lvo.prePid = item.pid
                    lvo.preTid = item.tid
                    list.add(lvo)
                }
                // An empty result clears the rows from the previous load.
                adapter.setNewData(list)
            }
        }
    }

}
