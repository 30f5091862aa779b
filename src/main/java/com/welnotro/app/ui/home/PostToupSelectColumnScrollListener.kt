/*
 * On each scroll, selects on the Ref-held left adapter the category whose id equals the outId of
 * the first visible forum row.
 */
package com.welnotro.app.ui.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.adapter.HomeLeftAdapter
import com.welnotro.app.vo.HomeVo
import kotlin.jvm.internal.Ref

class PostToupSelectColumnScrollListener(rightList: Ref.ObjectRef<List<HomeVo.ForumlistBean>>,
                                         leftList: Ref.ObjectRef<List<HomeVo.CatlistBean>>,
                                         private val classAdapter: Ref.ObjectRef<HomeLeftAdapter?>) :
    RecyclerView.OnScrollListener() {
    private var right: Ref.ObjectRef<List<HomeVo.ForumlistBean>>?=rightList
    private var left: Ref.ObjectRef<List<HomeVo.CatlistBean>>?=leftList
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager: LinearLayoutManager =
            recyclerView.layoutManager as LinearLayoutManager
        val firstCompletelyVisibleItemPosition: Int =
            layoutManager.findFirstVisibleItemPosition()
        // With no visible rows the index is NO_POSITION; returning here keeps get() from receiving
        // -1 and leaves the selection unchanged.
        if (firstCompletelyVisibleItemPosition == RecyclerView.NO_POSITION) return
        val id: Int? = right?.element?.get(firstCompletelyVisibleItemPosition)?.outId
        var position = 0
        // Scans every category so the last match wins; with none, position stays 0, e.g. outId 4
        // against ids [1, 2] selects 0.
        for (index in 0 until left?.element?.size!!) {
            if (id == left?.element?.get(index)?.id) {
                position = index
            }
        }
        classAdapter.element?.setSelection(position)
    }

}
