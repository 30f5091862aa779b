/*
 * Moves the left category selection to follow the right forum list as it scrolls. Each scroll
 * reads the first visible position, takes that forum's outId and selects the matching category in
 * the adapter. The lists and adapter sit in Ref.ObjectRef holders, so each scroll reads what the
 * owner last stored.
 */
package com.welnotro.app.ui.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.adapter.HomeLeftAdapter
import com.welnotro.app.vo.HomeVo
import kotlin.jvm.internal.Ref

/**
 * 根据右菜单视图，定位左菜单移动。
 *
 */
internal class SelectColumnScrollListener : RecyclerView.OnScrollListener {
    private var leftList: Ref.ObjectRef<List<HomeVo.CatlistBean>>
    private var rightList: Ref.ObjectRef<List<HomeVo.ForumlistBean>>
    private var classAdapter: Ref.ObjectRef<HomeLeftAdapter?>

    constructor(
        rightList: Ref.ObjectRef<List<HomeVo.ForumlistBean>>,
        leftList: Ref.ObjectRef<List<HomeVo.CatlistBean>>,
        classAdapter: Ref.ObjectRef<HomeLeftAdapter?>
    ) {
        this.rightList = rightList
        this.leftList = leftList
        this.classAdapter = classAdapter
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        //滑动监听，拿到可见的第一个item的position
        val manager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
        // A position of -1, when nothing is visible, or one beyond the list leaves the selection
        // alone.
        if (firstVisibleItemPosition !in rightList.element.indices) return
        val outId: Int = rightList.element[firstVisibleItemPosition].outId
        var selectionPosition = 0
        // With several matches the last one wins; with none, row 0 is selected.
        for (i in 0 until leftList.element.size) {
            if (outId == leftList.element[i].id) {
                selectionPosition = i
            }
        }
        classAdapter.element?.setSelection(selectionPosition)

    }

}
