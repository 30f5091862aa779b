/*
 * Keeps TestActivity's selected-tab index in step with the TabLayout and restyles the tabs when
 * one is selected or reselected. Both handlers clear preText when the tab changes, store the new
 * position and set the iv_select icon. They apply color_39 to the indicator and the selected text
 * and color_99 to the other tabs. Reselecting tab 0 also reloads data for fid.
 */
package com.welnotro.app.test

import android.widget.ImageView
import com.welnotro.app.R
import com.google.android.material.tabs.TabLayout

class GetAllDataTabListener(
    private val testActivity: TestActivity,
    private val fid: String
) : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab?) {
        // On reselect the position usually equals the stored index, so preText is kept unless the
        // two disagree.
        if (tab == null || testActivity.selsectTabIndex != tab.position) {
            testActivity.preText = ""
        }

        testActivity.selsectTabIndex = tab?.position!!
        testActivity.findViewById<ImageView>(R.id.iv_select).setImageResource(R.mipmap.icon_select)
        if (testActivity.selsectTabIndex == 0) {
            // For example, reselecting position 0 calls getAllData(fid), while reselecting
            // position 2 only restyles the tabs.
            testActivity.getAllData(fid)
        }
        testActivity.tabLayout!!.setSelectedTabIndicatorColor(testActivity.getAppColor(R.color.color_39))
        testActivity.tabLayout!!.setTabTextColors(
            testActivity.getAppColor(R.color.color_99), testActivity.getAppColor(
                R.color.color_39
            )
        )
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab == null || testActivity.selsectTabIndex != tab.position) {
            testActivity.preText = ""
        }
        testActivity.selsectTabIndex = tab?.position!!
        testActivity.findViewById<ImageView>(R.id.iv_select).setImageResource(R.mipmap.icon_select)
        testActivity.tabLayout!!.setSelectedTabIndicatorColor(testActivity.getAppColor(R.color.color_39))
        testActivity.tabLayout!!.setTabTextColors(
            testActivity.getAppColor(R.color.color_99), testActivity.getAppColor(
                R.color.color_39
            )
        )
    }
}
