/*
 * Shows a forum section's threads as swipeable pages: on creation it reads fid and a title, sets
 * up the title bar and fetches that section's thread list over HTTP. The response is parsed twice,
 * once into ColumnVo and once as raw JSON to read the thread type map. Threads with displayorder 1
 * to 4 are pulled out of the list first, and the remaining threads are grouped by typeid, with one
 * tab and one ColumnTopFragment per type. The pages get their thread lists one second after the
 * pager is set up, matched by index.
 */
package com.welnotro.app.ui.home

import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.adapter.DynamicFragmentAdapter
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.vo.ColumnVo
import com.welnotro.app.widget.TitleBar
import com.flyco.tablayout.SlidingTabLayout
import org.json.JSONObject

class ColumnActivity : BaseActivity() {
    override fun setLayout(): Int {
        return R.layout.activity_column
    }

    private var showTitles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    lateinit var marketPageAdapter: DynamicFragmentAdapter

    /**
     * Reads fid under key "0" and the title under key "1"; the casts throw if either value is null
     * or not a String.
     */
    override fun doCreateAct() {
        val fid: String = getVo("0") as String
        val title: String = getVo("1") as String
        TitleBar(this).back().title(title)
        getAllData(fid)
    }
    /**
     * Builds three fixed tabs, each backed by its own new ColumnTopFragment, and binds them to
     * vp_market_select and its tab strip, which takes its titles from showTitles directly.
     */
    private fun initTopColumn() {
        showTitles.add("全站置顶")
        showTitles.add("分类置顶")
        showTitles.add("版块置顶")
        fragments.add(ColumnTopFragment())
        fragments.add(ColumnTopFragment())
        fragments.add(ColumnTopFragment())
        marketPageAdapter = DynamicFragmentAdapter(supportFragmentManager!!, fragments, showTitles)
        marketPageAdapter.notifyDataSetChanged()
        findViewById<ViewPager>(R.id.vp_market_select)?.adapter = marketPageAdapter
        val tabLayout = findViewById<SlidingTabLayout>(R.id.stl_select_market)
        if (tabLayout != null) {
            tabLayout.setViewPager(findViewById(R.id.vp_market_select), showTitles!!.toTypedArray<String>())
        }
        // With three pages, an offscreen limit of 3 keeps every page alive while swiping.
        findViewById<ViewPager>(R.id.vp_market_select)?.setOffscreenPageLimit(3)
        try {
            findViewById<ViewPager>(R.id.vp_market_select)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    findViewById<ViewPager>(R.id.vp_market_select)?.currentItem = position
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    private var showTitles2 = ArrayList<String>()
    private val fragments2 = ArrayList<Fragment>()
    lateinit var marketPageAdapter2: DynamicFragmentAdapter
    /**
     * Shows a progress dialog until the response arrives, then builds the typed pages inside the
     * callback.
     */
    private fun getAllData(fid: String) {
        var string =
            "https://forum.example/api/mobile/index.php?" + "mobile=no&version=1&module=forumdisplay&tpp=50&fid=$fid&page=1&&hidesticky=0"
        showProgressDialog()
        OkManager.getInstance().httpGet(string) {
            // The dialog is closed before parsing, so it is already gone even if parsing below
            // throws.
            cancelProgressDialog()
            var columnVo = GsonUtil.getObject(it.response, ColumnVo::class.java) as ColumnVo
            var sortList: MutableList<List<ColumnVo.VariablesBean.ForumThreadlistBean>> =
                ArrayList()

            // Threads with displayorder 4, 3, 2 and 1 are moved into lv3, lv2, lv1 and lv in that
            // order and removed from forum_threadlist, so they are left out of the type pages
            // built below. For example, orders [4, 0, 3, 4, 1] leave one thread in
            // forum_threadlist, with two in lv3, one in lv2 and one in lv.
            if (columnVo.variables != null && !columnVo.variables.forum_threadlist.isEmpty()) {

                columnVo.variables.forum_threadlist.iterator()
                var lv: ArrayList<ColumnVo.VariablesBean.ForumThreadlistBean> = ArrayList()
                var lv1: ArrayList<ColumnVo.VariablesBean.ForumThreadlistBean> = ArrayList()
                var lv2: ArrayList<ColumnVo.VariablesBean.ForumThreadlistBean> = ArrayList()
                var lv3: ArrayList<ColumnVo.VariablesBean.ForumThreadlistBean> = ArrayList()
                var p = lv3
                // filter returns a new list, so removing from forum_threadlist while looping over
                // that copy does not disturb the loop.
                var mBlackList3 =
                    columnVo.variables.forum_threadlist.filter { it.displayorder == 4 }
                for (bean in mBlackList3) {
                    p.add(bean)
                    columnVo.variables.forum_threadlist.remove(bean)
                }
                p = lv2
                var mBlackList2 =
                columnVo.variables.forum_threadlist.filter { it.displayorder == 3 }
                for (bean2 in mBlackList2) {
                    p.add(bean2)
                    columnVo.variables.forum_threadlist.remove(bean2)
                }
                p = lv1
                var mBlackList1 =
                    columnVo.variables.forum_threadlist.filter { it.displayorder == 2 }
                for (bean1 in mBlackList1) {
                    p.add(bean1)
                    columnVo.variables.forum_threadlist.remove(bean1)
                }
                p = lv
                var mBlackList =
                columnVo.variables.forum_threadlist.filter { it.displayorder == 1 }
                for (bean in mBlackList) {
                    p.add(bean)
                    columnVo.variables.forum_threadlist.remove(bean)
                }
                // Drops the displayorder-4 threads whose highlight contains that color code, then
                // appends whatever remains to lv2.
                if (lv3.size > 0) {
                    var mBlackList3Second = lv3.filter {
                        (it.highlight != null) && (it.highlight
                            .contains("#ff0101"))
                    }
                    mBlackList3Second.forEach {
                        lv3.remove(it)
                    }
                    if (lv3.size > 0) {
                        lv2.addAll(lv3)
                    }
                }
            }
            //抽取typeId分类
            val jsonObject = JSONObject(it.response)
            val variables = jsonObject.getJSONObject("Variables")
            val threadtypes = variables.optJSONObject("threadtypes")
            // A missing threadtypes or types object becomes an empty object, so the loop adds no
            // tabs and no pages.
            val types = threadtypes?.optJSONObject("types") ?: JSONObject()
            val iterator = types.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                showTitles2.add(types.optString(key))
                // A thread joins a page only when its typeid equals the type key; threads whose
                // typeid matches no key appear on no page.
                val results = columnVo.variables.forum_threadlist.filter { it.typeid == key }
                // listOf wraps results so addAll appends it as a single element, keeping sortList
                // index i aligned with fragments2 and showTitles2 index i. For types {"5": A, "7":
                // B}, sortList gets two lists, one per key, in key order.
                sortList.addAll(listOf(results))
                fragments2.add(ColumnTopFragment())
            }

            // The adapter gets an empty title list; the tab strip below receives showTitles2
            // directly.
            marketPageAdapter2 = DynamicFragmentAdapter(supportFragmentManager!!, fragments2,
                ArrayList()
            )
            marketPageAdapter2.notifyDataSetChanged()

            val pager = findViewById<ViewPager>(R.id.vp_market_select2)
            pager?.adapter = marketPageAdapter2
            if (findViewById<SlidingTabLayout>(R.id.stl_select_market2) != null) {
                findViewById<SlidingTabLayout>(R.id.stl_select_market2).setViewPager(
                    findViewById(
                        R.id.vp_market_select2
                    ), showTitles2!!.toTypedArray<String>()
                )
            }
            // Keeps up to three pages on each side of the current one alive.
            findViewById<ViewPager>(R.id.vp_market_select2)?.setOffscreenPageLimit(3)
            try {
                findViewById<ViewPager>(R.id.vp_market_select2)
                    ?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {

                        }

                        override fun onPageSelected(position: Int) {
                            findViewById<ViewPager>(R.id.vp_market_select2)?.currentItem = position
                        }

                        override fun onPageScrollStateChanged(state: Int) {

                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // After one second, each fragment is handed the thread list at its own index through
            // createPage, with an empty string as the first argument.
            Handler().postDelayed(
                Runnable {
                    sortList.forEachIndexed { index, list ->
                        (fragments2.get(index) as ColumnTopFragment).createPage("",list)
                    }
                }, 1000
            )
        }

    }
}
