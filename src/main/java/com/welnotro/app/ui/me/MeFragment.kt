/*
 * Draws the Me tab from values already in shared preferences and the stored uid, without requests
 * of its own. showInfo redraws it when the data is first set up, on every resume and on each
 * EventMeReloadInfo, so another screen can post that event after changing the stored values. The
 * fragment stays subscribed from initData until onDestroy.
 */
package com.welnotro.app.ui.me

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.welnotro.app.R
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.ui.notifications.FriendsListAct
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.EventMeReloadInfo
import com.qtstorm.app.utils.getSpValue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Me tab: avatar, name, group and the counts stored at login, and the way to one's profile, threads,
 * replies, doings, favourites, drafts, view history, friends and settings.
 */
class MeFragment : BaseFragment() {

    override fun setLayoutId(): Int = R.layout.fragment_me

    override fun initView() {
        val root = requireView()
        // Each row starts its screen through the host activity; when actvity is null the tap does
        // nothing.
        root.findViewById<View>(R.id.iv_header).setOnClickListener { actvity?.skip(PersonInfoAct::class.java) }
        // The threads list opens with the argument 0.
        root.findViewById<View>(R.id.rl_my_post).setOnClickListener { actvity?.skip(MyPostListAct::class.java, 0) }
        root.findViewById<View>(R.id.main_Record).setOnClickListener { actvity?.skip(MyRecordAct::class.java) }
        root.findViewById<View>(R.id.rl_collect).setOnClickListener { actvity?.skip(MyCollectAct::class.java) }
        root.findViewById<View>(R.id.rl_his).setOnClickListener { actvity?.skip(MyPostHisAct::class.java) }
        root.findViewById<View>(R.id.rl_local).setOnClickListener { actvity?.skip(MyLocalDataAct::class.java) }
        root.findViewById<View>(R.id.main_friendNum).setOnClickListener { actvity?.skip(FriendsListAct::class.java) }
        root.findViewById<View>(R.id.tv_settings).setOnClickListener { actvity?.skip(SettingsAct::class.java) }
    }

    override fun initData() {
        // Registered here and unregistered in onDestroy, so a reload event reaches showInfo while
        // the fragment lives.
        EventBus.getDefault().register(this)
        showInfo()
    }

    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        showInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReload(event: EventMeReloadInfo) {
        showInfo()
    }

    private fun showInfo() {
        // Returns when no view exists, since an event can arrive without one.
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_name).text = OtherUtils.getUserName()
        root.findViewById<TextView>(R.id.tv_group).text = getSpValue("chase_user_group_title", "")
        // Each count defaults to 0, so with no stored thread count the label shows 0 above its
        // name.
        root.findViewById<TextView>(R.id.main_threadNum).text = "${getSpValue("chase_user_theme", 0)}\n主题"
        root.findViewById<TextView>(R.id.main_postNum).text = "${getSpValue("chase_user_post", 0)}\n回复"
        root.findViewById<TextView>(R.id.main_friendNum).text = "${getSpValue("chase_user_friends", 0)}\n好友"
        // The avatar follows the logged-in uid and shows the default head, cropped to a circle,
        // while loading.
        Glide.with(this).load("https://forum.example/uc_server/avatar.php?uid=${OtherUtils.getUId()}&size=middle")
            .apply(RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.icon_default_header))
            .into(root.findViewById<ImageView>(R.id.iv_header))
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
