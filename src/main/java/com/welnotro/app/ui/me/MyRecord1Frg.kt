/*
 * Shows a paged list of entries from the forum's doing endpoint and, when allowed, a text box for
 * posting a new entry. initView sets up the RecyclerView, adapter, load-more listener and
 * composer, then requests the first page. getDataTheme fetches the page named by pageNum. The
 * shared pageNum and canLoadMore fields decide whether the adapter replaces or appends rows, and
 * whether the next scroll fetches again. A successful send resets pageNum to 1 and reloads, so the
 * list restarts from the first page; setType must be called before a load for its value to reach
 * the request.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welnotro.app.R
import com.welnotro.app.adapter.MyRecortAdapter
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.Dolist
import com.welnotro.app.vo.MyRecordVo
import com.welnotro.app.vo.SimpleRespVo
import com.qtstorm.app.utils.getSpValue

/**
 * Needs a host activity of type MyRecordAct, because touching the text box casts activity to it.
 */
class MyRecord1Frg : BaseFragment() {

    lateinit var adapter: MyRecortAdapter
    /**
     * Number of the next page to request; the value 1 makes the reply replace the list instead of
     * being appended to it.
     */
    var pageNum = 1
    /**
     * Cleared once a page returns fewer than 50 entries; while false, the load-more listener
     * issues no request.
     */
    var canLoadMore = true
    /**
     * Inserted unchanged as the view query parameter of every list request; while empty, that
     * parameter is sent blank.
     */
    var who = ""

    override fun setLayoutId(): Int {
        return R.layout.fragment_my_record1
    }

    /**
     * Restarts from page 1 so the reloaded list replaces what is shown, then reapplies the colors
     * for the current night setting.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        pageNum = 1
        getDataTheme()
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Swaps the backgrounds and text colors of the composer and its separators between the day and
     * night resources; it must run only while the fragment has a view, and the !! on each color
     * lookup needs actvity to be non-null.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            requireView().findViewById<LinearLayout>(R.id.background_view_1).background = context?.getDrawable(R.color.white_night)
            requireView().findViewById<AppCompatEditText>(R.id.et_content).setTextColor(actvity?.getAppColor(R.color.color_33_night)!!)
            requireView().findViewById<AppCompatEditText>(R.id.et_content).background = context?.getDrawable(R.color.white_night)
            requireView().findViewById<View>(R.id.line_view).background = context?.getDrawable(R.color.color_d8_night)
            requireView().findViewById<RelativeLayout>(R.id.rl_send).background = context?.getDrawable(R.color.white_night)
            requireView().findViewById<TextView>(R.id.tv_a).setTextColor(actvity?.getAppColor(R.color.color_99_night)!!)
            requireView().findViewById<TextView>(R.id.tv_c).setTextColor(actvity?.getAppColor(R.color.color_99_night)!!)
            requireView().findViewById<View>(R.id.line_view_height).background = context?.getDrawable(R.color.color_f7_night)
        } else {
            requireView().findViewById<LinearLayout>(R.id.background_view_1).background = context?.getDrawable(R.color.white)
            requireView().findViewById<AppCompatEditText>(R.id.et_content).setTextColor(actvity?.getAppColor(R.color.color_33)!!)
            requireView().findViewById<AppCompatEditText>(R.id.et_content).background = context?.getDrawable(R.color.white)
            requireView().findViewById<View>(R.id.line_view).background = context?.getDrawable(R.color.color_d8)
            requireView().findViewById<RelativeLayout>(R.id.rl_send).background = context?.getDrawable(R.color.white)
            requireView().findViewById<TextView>(R.id.tv_a).setTextColor(actvity?.getAppColor(R.color.color_99)!!)
            requireView().findViewById<TextView>(R.id.tv_c).setTextColor(actvity?.getAppColor(R.color.color_99)!!)
            requireView().findViewById<View>(R.id.line_view_height).background = context?.getDrawable(R.color.color_f7)
        }
    }

    override fun initData() {

    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rl_view).addItemDecoration(DividerItemDecoration(actvity, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.rl_view).layoutManager = LinearLayoutManager(actvity)
        // Starts with an empty list; rows arrive later from getDataTheme through setNewData and
        // addData.
        adapter = MyRecortAdapter(ArrayList(), actvity)
        adapter.openLoadAnimation()
        requireView().findViewById<RecyclerView>(R.id.rl_view).adapter = adapter
        adapter.isNightModel()
        updataNightPattern(OtherUtils.isNightModel())

        // Bound to the list view; the canLoadMore check stops further requests after the last
        // short page, even if the adapter asks again.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                if (canLoadMore) {
                    getDataTheme()
                }
            }
        }, requireView().findViewById(R.id.rl_view))

        // The composer and its separators show when the stored sendDoing_Switch flag is true,
        // which is also the default when nothing is stored, or when OtherUtils.isManageer is true;
        // otherwise all four views are gone.
        if (getSpValue("sendDoing_Switch", true) as Boolean || OtherUtils.isManageer()) {
            requireView().findViewById<AppCompatEditText>(R.id.et_content).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.line_view).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_send).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.line_view_height).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatEditText>(R.id.et_content).visibility = View.GONE
            requireView().findViewById<View>(R.id.line_view).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_send).visibility = View.GONE
            requireView().findViewById<View>(R.id.line_view_height).visibility = View.GONE
        }

        requireView().findViewById<AppCompatEditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Shows how many of 200 characters remain: 35 typed characters display 165, and text
            // longer than 200 gives a negative number. Clearing the field after a post brings it
            // back to 200.
            override fun afterTextChanged(s: Editable?) {
                val length = 200 - s.toString().length
                requireView().findViewById<TextView>(R.id.tv_b).setText("" + length)
            }
        })

        // Returning false leaves the touch unconsumed, so the text box still takes focus and
        // places the cursor after releaseDoing runs.
        requireView().findViewById<AppCompatEditText>(R.id.et_content).setOnTouchListener { v, event ->
            (activity as MyRecordAct).releaseDoing()
            false
        }


        requireView().findViewById<TextView>(R.id.tv_send).setOnClickListener {
            // Only empty text is refused; a message made only of spaces passes this check and is
            // sent.
            if (TextUtils.isEmpty(requireView().findViewById<AppCompatEditText>(R.id.et_content).text.toString())) {
                actvity?.toast("请输入内容")
                return@setOnClickListener
            }

            send()
        }
        // Hides the keyboard at start, then loads page 1 with the current who value.
        OtherUtils.hideSoftInput(requireView().findViewById<AppCompatEditText>(R.id.et_content))
        getDataTheme()
    }

    /**
     * Posts the text box contents as a form, together with the form hash from OtherUtils; the
     * progress dialog opened here is closed first in the callback, whatever the outcome.
     */
    private fun send() {
        actvity?.showProgressDialog()
        val t = LinkedHashMap<String, String>()
        t["add"] = ""
        t["addsubmit"] = "true"
        t["message"] = requireView().findViewById<AppCompatEditText>(R.id.et_content).text.toString()
        t["formhash"] = OtherUtils.getFormHash()
        OkManager.getInstance().httpPost4("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=doing&mod=spacecp&ac=doing&view=all&do=doing", t) {
            actvity?.cancelProgressDialog()
            // Stops once the fragment's view is gone, because every later step reads views through
            // requireView.
            if (view == null) return@httpPost4
            val respVo = GsonUtil.getObject(it.response, SimpleRespVo::class.java)
            // A parsed reply without `message` is success. A returned `message` means rejection;
            // a failed request or a body that does not parse is shown as a failure.
            if (respVo != null && respVo.message == null) {
                actvity?.toast("已发布")
                Dolist(ArrayList(), "" + System.currentTimeMillis() / 1000, "", "", "", requireView().findViewById<AppCompatEditText>(R.id.et_content).text.toString(), "", "", "", OtherUtils.getUId(), OtherUtils.getUserName())
                // Going back to page 1 makes the reload replace the list, so the new entry appears
                // in fresh data instead of being appended after older pages.
                pageNum = 1
                getDataTheme()
                OtherUtils.hideSoftInput(requireView().findViewById<AppCompatEditText>(R.id.et_content))
                requireView().findViewById<AppCompatEditText>(R.id.et_content).setText("")
            } else {
                // Both branches show the server's messagestr; the second falls back to a fixed
                // failure text when the reply has no message or did not parse.
                if (respVo?.message?.messageval == "no_privilege_doing") {
                    actvity?.toast(respVo.message.messagestr)
                } else {
                    actvity?.toast(respVo?.message?.messagestr ?: "发布失败，请稍后重试")
                }
            }
        }

    }


    /**
     * Requests 50 entries per page: a full page of 50 keeps loading enabled, and a shorter one
     * ends it. Example: page 1 returns 50 and pageNum becomes 2; page 2 returns 12, which are
     * appended, loading ends and canLoadMore turns false, so further scroll events fetch nothing.
     */
    private fun getDataTheme() {
        var url = "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=doing&mod=space&do=doing&view=" + who + "&perpage=50&page=" + pageNum
        OkManager.getInstance().httpGet(url) {
            val respVo = GsonUtil.getObject(it.response, MyRecordVo::class.java)
            if (respVo != null && respVo.variables != null) {
                if (pageNum == 1) {
                    adapter.setNewData(respVo.variables.dolist)
                    if (respVo.variables.dolist.size == 50) {
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                        adapter.loadMoreComplete()
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                        adapter.loadMoreEnd()
                    }
                } else {
                    if (respVo.variables.dolist.size == 50) {
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                        adapter.loadMoreComplete()
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                        adapter.loadMoreEnd()
                    }
                    adapter.addData(respVo.variables.dolist)
                }
                // Advances after every parsed reply, so the next request asks for the following
                // page.
                pageNum++
            } else {
                // A reply that is missing, unparsable or without variables leaves pageNum
                // unchanged, so a retry asks for the same page.
                adapter.loadMoreFail()
            }
        }
    }


    /**
     * Only stores the value; it takes effect with the next request, for example through setType2.
     */
    fun setType(str: String) {
        who = str
    }

    /**
     * Resets to page 1 and reloads, replacing the current rows when the reply arrives.
     */
    fun setType2() {
        pageNum = 1
        getDataTheme()
    }

}
