/*
 * Splash screen that decides where the app goes next and prepares the forum navigation lists.
 * doCreateAct builds a two-second timer, starts it only for logged-out users, then runs
 * simulationsData, which turns cached home data into a category list and a flattened forum list.
 * Logged-out users get both lists saved to preferences and leave when the timer finishes.
 * Logged-in users go through getFavList instead, whose network callback adds a favourites section,
 * saves the lists and opens MainActivity.
 */
package com.welnotro.app.ui.login

import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import com.welnotro.app.BaseActivity
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.FavListVo
import com.welnotro.app.vo.HomeVo
import com.qtstorm.app.utils.putSpValue

class WelcomeActivity : BaseActivity() {
    private lateinit var timer: CountDownTimer
    /**
     * Flattened list shown beside the categories: for each category, a title entry followed by its
     * forums, each tagged with outId equal to that category's position.
     */
    var rightList = mutableListOf<HomeVo.ForumlistBean>()
    /**
     * One entry per category, with id set to its position in the cached data; the favourites
     * category, when added, goes first with id -1.
     */
    var leftList = mutableListOf<HomeVo.CatlistBean>()

    override fun doCreateAct() {
        setStatusBarColor(getAppColor(R.color.white))
        timer = object : CountDownTimer(2000, 1000) {
            //参数1：总时长       参数2：间隔时间
            override fun onFinish() { //计时完毕时触发
                if (OtherUtils.isLogin) {
                    skip(MainActivity::class.java)
                } else {
                    skip(LoginActivity::class.java)
                }
                finish()
            }

            override fun onTick(millisUntilFinished: Long) { //计时过程显示
            }
        }


        // Logged-in users skip the timer because getFavList navigates once the favourites request
        // returns.
        if (!OtherUtils.isLogin) {
            timer.start()
        }
        simulationsData()

    }

    override fun onResume() {
        super.onResume()
        // Hides the floating dragger 350 ms after every resume; the ?. call does nothing when it
        // is null.
        Handler().postDelayed({
            floatingDragger?.hide()
        }, 350)
    }


    private fun simulationsData() {

        val homeVo = OtherUtils.getHomeData()
        if (homeVo != null) {
            if (homeVo.catlist != null) {
                // Example: categories A (forums f1, f2) and B (f3) give rightList = [title A, f1,
                // f2, title B, f3], with outId 0 on A's entries and 1 on B's.
                homeVo.catlist!!.forEachIndexed { index, bean ->

                    var strings = bean.forums
                    strings.forEach {
                        var vo: HomeVo.ForumlistBean? = null
                        // Linear search for the first forum in forumlist whose fid equals the
                        // category's forum id; with no match vo stays null and no outId is set.
                        for (forumlistBean in homeVo.forumlist) {
                            if (forumlistBean.fid == it) {
                                vo = forumlistBean
                                break
                            }
                        }
                        vo?.outId = index
                        bean.forumlist.add(vo)
                    }
                    // bean1 is the same object as bean, so the id and title entry set below also
                    // change the cached category.
                    var bean1 = bean
                    bean1.id = index
                    leftList.add(bean1)


                    var b1 = HomeVo.ForumlistBean()
                    b1.outId = index
                    b1.name = bean1.name
                    b1.isTitle = true
                    // The title goes to index 0 so it comes before the category's forums when they
                    // are appended to rightList.
                    bean1.forumlist.add(0, b1)

                    rightList.addAll(bean1.forumlist)
                }
            }

        }
        if (OtherUtils.isLogin) {
            getFavList()
        } else {
            putSpValue(key = "chase_dream_right_value", value = rightList)
            putSpValue(key = "chase_dream_left_value", value = leftList)

        }

    }

    /**
     * Requests up to 100 favourite forums. The callback always saves both lists and opens
     * MainActivity, but adds the favourites section only when the response parses and its list is
     * non-empty.
     */
    private fun getFavList() {

        OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=myfavforum&perpage=100&page=1=") {
            var favListVo = GsonUtil.getObject<FavListVo?>(it.response, FavListVo::class.java)
            if (favListVo != null && favListVo.variables != null) {
                if (Utils.isNotEmptyList(favListVo.variables.list)) {

                    val catlist = HomeVo.CatlistBean()
                    catlist.fid = "-1"
                    catlist.id = -1
                    catlist.name = "收藏版块"
                    var strings = mutableListOf<String>()
                    val forum = ArrayList<HomeVo.ForumlistBean>()

                    var favList = favListVo.variables.list
                    for (list in favList) {
                        var index = -1
                        // Finds the first rightList entry with the same non-empty fid; favourites
                        // with no matching entry are left out.
                        for (i in rightList.indices) {
                            var forumlistBean = rightList[i]
                            if (!TextUtils.isEmpty(forumlistBean.fid) && forumlistBean.fid == java.lang.String.valueOf(list.fid)) {
                                index = i
                                break
                            }
                        }
                        if (index != -1) {
                            // The original entry is marked too, so the forum shows as favourited
                            // in its own category as well as in the favourites section.
                            rightList[index].isFavorited = 1
                            var favBean = rightList[index]
                            strings.add(java.lang.String.valueOf(list.fid))
                            val item = HomeVo.ForumlistBean()
                            item.isTitle = false
                            item.fid = favBean.fid
                            item.desc = favBean.desc
                            item.name = favBean.name
                            item.outId = -1
                            item.isFavorited = 1
                            forum.add(item)


                        }
                    }

                    val forumlistTitleBean = HomeVo.ForumlistBean()
                    forumlistTitleBean.isTitle = true
                    forumlistTitleBean.fid = "-1"
                    forumlistTitleBean.desc = "收藏栏目"
                    forumlistTitleBean.name = "收藏版块"
                    forumlistTitleBean.outId = -1

                    forum.add(0, forumlistTitleBean)
                    catlist.forums = strings
                    catlist.forumlist = forum

                    // Prepending keeps favourites first. Example: rightList [title A, f1, f2] with
                    // f2 favourited becomes [favourites title, copy of f2, title A, f1, f2].
                    leftList.add(0, catlist)
                    rightList.addAll(0, forum)

                    putSpValue(key = "chase_dream_fav_list", value = favList)
                }
            }

            putSpValue(key = "chase_dream_right_value", value = rightList)
            putSpValue(key = "chase_dream_left_value", value = leftList)
            skip(MainActivity::class.java)
            finish()


        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onFinish from calling skip and finish after the activity is gone.
        timer.cancel() //手动指定 CountDownTimer 销毁
    }

    override fun setLayout(): Int {
        return R.layout.activity_welcome
    }


}
