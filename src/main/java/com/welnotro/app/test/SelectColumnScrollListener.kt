/*
 * Moves the left category list's highlight to follow the right list while it scrolls. On each
 * scroll event it takes the first visible right item and finds the left category whose id equals
 * that item's outId. It then passes that category's index to the activity's classAdapter.
 */
package com.welnotro.app.test

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.adapter.HomeLeftAdapter
import com.welnotro.app.vo.HomeVo
import kotlin.jvm.internal.Ref

class SelectColumnScrollListener(
    private val rightList: Ref.ObjectRef<List<HomeVo.ForumlistBean>?>,
    private val leftList: Ref.ObjectRef<List<HomeVo.CatlistBean>?>,
    private val testActivity: TestActivity
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
        if (firstVisibleItem == RecyclerView.NO_POSITION) return
        // Find the left category matching the first visible right item
        var leftIndex = 0
        // Nothing visible gives position -1, which returns above.
        val tapId = rightList.element!![firstVisibleItem].outId
        // Every entry is scanned, so with duplicate ids the last match wins, and with no match the
        // index stays 0. For example, outId 7 with left ids [3, 7, 9] gives 1.
        for (i in 0 until leftList.element!!.size) {
            if (tapId == leftList.element!![i].id) {
                leftIndex = i
            }
        }
        val classAdapter: HomeLeftAdapter? = testActivity.classAdapter
        // If classAdapter is null, the scroll leaves the selection unchanged.
        classAdapter?.setSelection(leftIndex)
    }
}
