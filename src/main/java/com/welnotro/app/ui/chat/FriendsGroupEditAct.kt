/*
 * Lets the signed-in user reorder, rename, add and delete their friend groups, then writes the
 * result back to the shared-preference list under "chase_friends_group". doCreateAct copies this
 * account's groups, matched by loginUid, from that stored list into titleList, which the
 * drag-enabled adapter shows. The add, rename and delete handlers change titleList in place, hand
 * it back to the adapter and set isEdit. On Done, or on confirming the back dialog when isEdit is
 * set, the other accounts' groups are appended after titleList and the combined list replaces the
 * stored one.
 */
package com.welnotro.app.ui.chat

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.adapter.GroupEditAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.MyFriendsRespVo
import com.welnotro.app.widget.EditGroupingDialog
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import kotlinx.android.synthetic.main.activity_group_edit.*

class FriendsGroupEditAct : BaseActivity() {
    // Set up in doCreateAct; onConfigurationChanged uses it, so that callback must not arrive
    // before doCreateAct has run.
    lateinit var adapter:GroupEditAdapter
    // Set by a finished drag, add, rename and delete; the back button asks to save only when it is
    // true.
    var isEdit = false  //是否已修改
    var pageNum:Int = 1 //页码
    var canLoadMore = true  //加载更多返回数据
    // This account's groups in display order; the adapter is given this same list, so in-place
    // changes here are what setNewData shows and what gets saved.
    var titleList = ArrayList<MyFriendsRespVo.VariablesBean.ListBean>()//分组表

    var tmpAdVo = ArrayList<MyFriendsRespVo.VariablesBean.ListBean>()//分组表

    // On a day/night switch, calls adapter.isNightModel() and then recolours the page views from
    // OtherUtils.isNightModel.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adapter.isNightModel()
        updataNightPattern(OtherUtils.isNightModel)
    }

    // Chooses the night or day colour resources for the page background, list, title bar, divider
    // line and title text.
    fun updataNightPattern(isNight:Boolean){
        if(isNight){
            background_view.background = context?.getDrawable(R.color.white_night)
            rl_view.background = context?.getDrawable(R.color.color_f7_night)
            rl_title_bar.background = context?.getDrawable(R.color.white_night)
            v_title_bar_line.background = context?.getDrawable(R.color.color_d9d9_night)
            tv_title.setTextColor(getAppColor(R.color.black_night))
        }else{
            background_view.background = context?.getDrawable(R.color.white)
            rl_view.background = context?.getDrawable(R.color.color_f7)
            v_title_bar_line.background = context?.getDrawable(R.color.color_d9d9)
            rl_title_bar.background = context?.getDrawable(R.color.white)
            tv_title.setTextColor(getAppColor(R.color.black))
        }
    }

    override fun setLayout(): Int {
        return R.layout.activity_group_edit
    }

    // titleList must be filled before the adapter is built on it, and the adapter is attached to
    // rl_view only after its listeners and dragging are set up.
    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel)
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        // With unsaved edits, back opens a dialog whose callback does the same merge-and-store as
        // the Done button; otherwise it just closes.
        TitleBar(this).back({
            if(isEdit){
                val dialog = EditGroupingDialog.newInstance(this, { index:String,str:String->
                    var chaseGroupListOld = getSpListValue("chase_friends_group", MyFriendsRespVo.VariablesBean.ListBean::class.java)
                    var chaseGroupListNew = ArrayList<MyFriendsRespVo.VariablesBean.ListBean>()
                    chaseGroupListNew.addAll(chaseGroupListOld)
                    for (tmp2 in 0 until chaseGroupListOld.size){
                        if(chaseGroupListOld[tmp2].loginUid.equals(OtherUtils.getUId())){
                            chaseGroupListNew.remove(chaseGroupListOld[tmp2])
                        }
                    }
                    titleList.addAll(chaseGroupListNew)
                    putSpValue(key = "chase_friends_group", value = titleList)
                    finish()
                },
                        "提示", "save", MyFriendsRespVo.VariablesBean.ListBean())
                dialog.show()
            }else{
                finish()
            }
        }).title("管理好友分组")
        right_image2.visibility = View.GONE
        tv_right.visibility = View.VISIBLE
        tv_right.text = "完成"
        tv_right.setTextColor(Color.parseColor("#3AA1EC"))
        tv_right.setOnClickListener {

            // The stored list holds the groups of every account, so copy it and drop this
            // account's entries, leaving only other accounts' groups.
            var chaseGroupListOld = getSpListValue("chase_friends_group", MyFriendsRespVo.VariablesBean.ListBean::class.java)
            var chaseGroupListNew = ArrayList<MyFriendsRespVo.VariablesBean.ListBean>()
            chaseGroupListNew.addAll(chaseGroupListOld)
            for (tmp2 in 0 until chaseGroupListOld.size){
                if(chaseGroupListOld[tmp2].loginUid.equals(OtherUtils.getUId())){
                    chaseGroupListNew.remove(chaseGroupListOld[tmp2])
                }
            }
            // 当前用户的分组在前，其他用户的分组接在后面
            titleList.addAll(chaseGroupListNew)
            // Example: stored [A1, B1, A2], with A the current account, reordered here to [A2,
            // A1], is saved as [A2, A1, B1].
            putSpValue(key = "chase_friends_group", value = titleList)
            finish()
        }
        // Keeps only the stored groups whose loginUid is the current account, adding the same
        // objects that were read, so edits below change them directly.
        var chaseGroupListOld = getSpListValue("chase_friends_group", MyFriendsRespVo.VariablesBean.ListBean::class.java)
        var tmpGroupList = ArrayList<MyFriendsRespVo.VariablesBean.ListBean>()
        for (tmp2 in 0 until chaseGroupListOld.size){
            if(chaseGroupListOld[tmp2].loginUid.equals(OtherUtils.getUId())){
                tmpGroupList.add(chaseGroupListOld[tmp2])
            }
        }
        tmpAdVo = tmpGroupList
        for (tmp in 0 until tmpGroupList.size) {
            val groupListBean = MyFriendsRespVo.VariablesBean.ListBean()
            var groupListBean1 = tmpGroupList[tmp]
            // A group named 其他 is shown and later saved as 默认, the one group that cannot be
            // deleted or renamed.
            if(groupListBean1.groupname.equals("其他")){
                groupListBean1.groupname = "默认"
            }

            titleList.add(groupListBean1)
        }

        rl_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        rl_view.layoutManager = LinearLayoutManager(this)
        adapter = GroupEditAdapter(titleList)
        adapter.openLoadAnimation()
        adapter.isNightModel()
        // Drag is driven by ItemDragAndSwipeCallback on the adapter; further down, dragging is
        // tied to the item view with id iv_avartor.
        val callback = ItemDragAndSwipeCallback(adapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(rl_view)
        // Blocks the default group; any other group is confirmed in a dialog before deleteGrouping
        // runs on the tapped item.
        adapter.setDeleteListener {
            if(it.groupname == "默认"){
                toast("默认分组不可删除")
                return@setDeleteListener
            }
            var tmp = EditGroupingDialog.newInstance(this, { index:String,str:String-> deleteGrouping(it) },
                    "删除分组", "delete", it)
            tmp.show()
        }
        // editGrouping matches index against the current group names and applies str as the new
        // name.
        adapter.setEditTitle{
            if(it.groupname == "默认"){
                toast("默认分组不可改名")
                return@setEditTitle
            }
            var tmp = EditGroupingDialog.newInstance(this, { index:String
                                                                            ,str:String-> editGrouping(index,str) },
                    "修改分组名称", "edit", it)
            tmp.show()
        }
        adapter.enableDragItem(itemTouchHelper, R.id.iv_avartor, true);
        adapter.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
            }
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
            }
            // Only a finished drag marks the list as edited.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                isEdit = true
            }
        })
        //如果小于8个 显示添加按钮
        if(titleList.size < 8)text_add_btn.visibility = View.VISIBLE
        else text_add_btn.visibility = View.GONE
        // Only the entered name str reaches addGrouping; index is not used.
        text_add_btn.setOnClickListener {
            var tmp = EditGroupingDialog.newInstance(this, { index:String?,str:String-> addGrouping(str) },
                    "添加分组", "add", MyFriendsRespVo.VariablesBean.ListBean())
            tmp.show()
        }
        rl_view.adapter = adapter
        adapter.setNewData(titleList)
    }

    // Example: deleting a group with 3 friends when 默认 holds 2 leaves 默认 with 5; if 默认 had null
    // friends, it takes the deleted group's list object itself. Only a non-null, non-empty friends
    // list is moved; otherwise the group is simply removed.
    private fun deleteGrouping(deleteItem: MyFriendsRespVo.VariablesBean.ListBean){
        //删除分组 有朋友的归到默认分组 没有朋友则直接删除分组
        if(deleteItem.friends?.size !=0&&deleteItem.friends?.size !=null){
            for (tmpBean in 0 until titleList.size){
                if(titleList[tmpBean].groupname.equals("默认")){
                    if(titleList[tmpBean].friends == null){
                        titleList[tmpBean].friends = deleteItem.friends
                    }else{
                        (titleList[tmpBean].friends as MutableList).addAll(deleteItem.friends!!)
                    }
                }
            }
            titleList.remove(deleteItem)
        }else{
            titleList.remove(deleteItem)
        }
        // Removing a group can bring the count below 8, which shows the add button again.
        if(titleList.size < 8)text_add_btn.visibility = View.VISIBLE
        else text_add_btn.visibility = View.GONE
        adapter.setNewData(titleList)
        isEdit = true
    }

    // Rejects a new name already used by any group; otherwise each group named index is renamed
    // and keeps index in oldGroupname.
    private fun editGrouping(index:String,groupingName: String){
        //判断是否已存在
        if(titleList.any { it.groupname.equals(groupingName) }){
            toast("分组已存在")
            return
        }
        for (tmp in 0 until titleList.size){
            if(titleList[tmp].groupname.equals(index)){
                titleList[tmp].oldGroupname = index
                titleList[tmp].groupname = groupingName
            }
        }
        adapter.setNewData(titleList)
        isEdit = true
    }

    // Appends a group with only a name and loginUid set; once there are 8 groups, the add button
    // is hidden.
    private fun addGrouping(groupingName: String){
        val groupListBean = MyFriendsRespVo.VariablesBean.ListBean()
        groupListBean.groupname = groupingName
        // stamped with this account, as the friends list keeps only the account's own groups
        groupListBean.loginUid = OtherUtils.getUId()
        // A new group goes last.
        titleList.add(titleList.size,groupListBean)
        if(titleList.size < 8)text_add_btn.visibility = View.VISIBLE
        else text_add_btn.visibility = View.GONE
        adapter.setNewData(titleList)
        isEdit = true
    }

}
