/*
 * The event list screen loads events with the three filters as query parameters and shows them in
 * ActListAdapter. The first load keeps its rows, and the school and major popups draw their
 * choices from them, so the choices do not shrink after filtering. Picking a condition stores it
 * in filters, relabels the tapped bar item and reloads without replacing those rows.
 */
package com.welnotro.app.ui.act

import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.welnotro.app.R
import com.welnotro.app.adapter.ActListAdapter
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.home.AdWebview
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.vo.HomeActVo
import java.net.URLEncoder

/**
 * The Events tab: the events of the config service, narrowed by school, status and major through the
 * filter popups. A tap opens the event's page.
 */
class ActFragment : BaseFragment() {
    private val eventsUrl = "https://connect.studyforum.example/api/v2/admin/base/open/eventList"
    private lateinit var adapter: ActListAdapter
    /**
     * This map keeps insertion order, so the query always lists school, status and major in that
     * order; an empty value means no filter.
     */
    private val filters = linkedMapOf("school" to "", "status" to "", "major" to "")
    private var rows: List<HomeActVo.DataBean.RowsBean> = ArrayList()

    override fun setLayoutId(): Int = R.layout.fragment_act

    override fun initView() {
        adapter = ActListAdapter(ArrayList(), actvity)
        val list = requireView().findViewById<RecyclerView>(R.id.rc_act_list)
        list.layoutManager = LinearLayoutManager(actvity)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val row = adapter.data[position] as HomeActVo.DataBean.RowsBean
            startActivity(Intent(actvity, AdWebview::class.java).putExtra("href", "https://www.studyforum.example/event/" + row.id))
        }
        requireView().findViewById<TextView>(R.id.tv_filter_one).setOnClickListener {
            // Events without a school are dropped from the choices; repeats are removed in
            // showConditions.
            showConditions(it as TextView, "school", "全部院校", rows.mapNotNull { r -> r.event_school?.display_name })
        }
        requireView().findViewById<TextView>(R.id.tv_filter_two).setOnClickListener {
            showConditions(it as TextView, "status", "全部状态", listOf("未开始", "进行中", "已结束"))
        }
        requireView().findViewById<TextView>(R.id.tv_filter_three).setOnClickListener {
            // The majors of every event are flattened into one list; duplicates are removed in
            // showConditions.
            showConditions(it as TextView, "major", "全部专业", rows.flatMap { r -> r.event_major.map { m -> m.major_name } })
        }
        load(true)
    }

    override fun initData() {
    }

    override fun onDestroyView() {
        adapter.close()
        super.onDestroyView()
    }

    /** A popup of the conditions for one filter; the first row clears it. */
    private fun showConditions(anchor: TextView, key: String, all: String, values: List<String>) {
        val content = actvity!!.makeView(R.layout.pop_act_select)
        val container = content.findViewById<LinearLayout>(R.id.ll_pop_container)
        val popup = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        (listOf(all) + values.distinct()).forEach { value ->
            val row = actvity!!.makeView(R.layout.item_act_condition) as TextView
            row.text = value
            row.setOnClickListener {
                // Choosing the first row, the "all" label, stores an empty value, which clears
                // that filter.
                filters[key] = if (value == all) "" else value
                anchor.text = value
                popup.dismiss()
                load(false)
            }
            container.addView(row)
        }
        popup.showAsDropDown(anchor, 0, 0, Gravity.START)
    }

    private fun load(all: Boolean) {
        // Values are URL-encoded, so with only school set to "A B" the query is
        // school=A+B&status=&major=.
        val query = filters.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        // OkManager posts the callback to the main thread, so the adapter can be updated here.
        OkManager.getInstance().httpGet("$eventsUrl?$query") {
            // A null parse result or missing rows leave the list unchanged.
            val vo = GsonUtil.getObject(it.response, HomeActVo::class.java) ?: return@httpGet
            if (vo.data?.rows == null) return@httpGet
            // Only the unfiltered first load replaces rows; filtered loads change the display
            // only.
            if (all) rows = vo.data.rows
            adapter.setNewData(ArrayList<MultiItemEntity>(vo.data.rows))
        }
    }
}
