/*
 * Lists notices about the user's own posts and opens the related post when an entry is tapped.
 * doCreateAct themes the fixed views, attaches an empty PostInteractAdapter, registers the tap
 * handler and then calls getDataTheme, whose callback fills the adapter from one response of up to
 * 100 entries. The post id is not a separate field: the tap handler cuts it out of each entry's
 * note text before starting PostDetailAct. onConfigurationChanged re-themes both the adapter and
 * the fixed views from the app-wide night setting.
 */
package com.welnotro.app.ui.chat

import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.adapter.PostInteractAdapter
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.home.PostDetailAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.PostInteractVo
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil

class PostInteractAct : BaseActivity() {
    
    /**
     * Must be assigned in doCreateAct before getDataTheme's callback or onConfigurationChanged
     * reads it.
     */
    lateinit var adapter: PostInteractAdapter

    var pageNum=1
    var canLoadMore=true

    override fun setLayout(): Int {
        return R.layout.activity_system_notify
    }

    private fun getDataTheme() {
        // Fetches page 1 of the view=mypost notices with perpage=100; anything beyond the first
        // 100 entries is not requested.
        OkManager.getInstance().httpGet("https://forum.board.example/api/mobile/index.php?mobile=no&version=1&mobile=no&version=1&module=message&mod=space&do=notice&view=mypost&perpage=100&page=1") {
            // Writes the whole response object to standard output on each request.
            println(it)
            val vo: PostInteractVo? = GsonUtil.getObject(it.response, PostInteractVo::class.java)
            if (vo != null && vo.variables != null) {
                val vo2=vo.variables.list
                if (Utils.isNotEmptyList(vo2)) {
                    adapter.setNewData(vo.variables.list)
                    // After a non-empty result, load-more is turned off and any pending load-more
                    // is completed, so this single response is the whole list.
                    adapter.setEnableLoadMore(false)
                    adapter.loadMoreComplete()
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //更新UI配置
        adapter.isNightModel()
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Each branch sets the same five views; keep them paired when adding a view. A null context
     * turns into a null drawable, which clears that background.
     */
    fun updataNightPattern(isNightModel:Boolean){
        if(isNightModel){
            findViewById<LinearLayout>(R.id.background_view).background=context?.getDrawable(R.color.white_night)
            findViewById<RecyclerView>(R.id.rl_view).background=context?.getDrawable(R.color.color_f7_night)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background= context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_title_bar_line).background=context?.getDrawable(R.color.color_d9d9_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        }else{
            findViewById<LinearLayout>(R.id.background_view).background=context?.getDrawable(R.color.white)
            findViewById<RecyclerView>(R.id.rl_view).background=context?.getDrawable(R.color.color_f7)
            findViewById<View>(R.id.v_title_bar_line).background=context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background= context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        //更新UI配置
        updataNightPattern(OtherUtils.isNightModel())

        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)

        //设置顶部栏
        TitleBar(this)
            .back()
            .title("内容互动")

        findViewById<RecyclerView>(R.id.rl_view).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        findViewById<RecyclerView>(R.id.rl_view).layoutManager = LinearLayoutManager(this)
        // Starts empty so the list can be attached before the network response exists.
        adapter=PostInteractAdapter(ArrayList())
        adapter.openLoadAnimation()
        findViewById<RecyclerView>(R.id.rl_view).adapter=adapter

        //更新UI配置
        adapter.isNightModel()

        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if(canLoadMore){
            }
        }, findViewById<RecyclerView>(R.id.rl_view))

        // The lambda's own adapter parameter shadows the field; getItem must return a ListBean or
        // the cast throws ClassCastException.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val ll=adapter?.getItem(position) as PostInteractVo.VariablesBean.ListBean
            // open the post whose id follows "ptid=" in the note text
            if(ll.note.contains("ptid")){
                // The id is everything after the first "ptid=" up to "&pid", with double quotes
                // removed; for a note ending in ptid=88&pid=901"> the steps give 88&pid=901"> then
                // 88, and without "&pid" the rest of the text is kept, so ptid=88" gives 88.
                skip(PostDetailAct::class.java,
                    ll.note.split("ptid=")[1].split("&pid")[0].replace("\"","")
                )
            }
        }

        // Started last, after adapter and the click handler are in place.
        getDataTheme()
        Utils.updateLog("Notice-Mypost")
        Utils.foundWebView(this,view)
    }
}
