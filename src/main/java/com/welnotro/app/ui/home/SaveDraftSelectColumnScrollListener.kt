/*
 * On every scroll of the right forum list, selects the category in the left adapter whose id
 * equals the outId of the first visible forum. Lists and adapter are read through Ref.ObjectRef,
 * so the latest element stored by the owner is used.
 */
package com.welnotro.app.ui.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.adapter.HomeLeftAdapter
import com.welnotro.app.vo.HomeVo
import kotlin.jvm.internal.Ref

internal class SaveDraftSelectColumnScrollListener(
    private val rightList: Ref.ObjectRef<List<HomeVo.ForumlistBean>>,
    private val leftList: Ref.ObjectRef<List<HomeVo.CatlistBean>>,
    private val classAdapter: Ref.ObjectRef<HomeLeftAdapter?>
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        //滑动监听，拿到可见的第一个item的position
        val manager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
        // If no item is visible (-1) or the position is past the list end, the listener returns
        // without changing the selection.
        val outId: Int = rightList.element.getOrNull(firstVisibleItemPosition)?.outId ?: return
        var selectionPosition = 0
        for (i in 0 until leftList.element.size) {
            if (outId == leftList.element[i].id) {
                selectionPosition = i
            }
        }
        classAdapter.element?.setSelection(selectionPosition)
    }
}
