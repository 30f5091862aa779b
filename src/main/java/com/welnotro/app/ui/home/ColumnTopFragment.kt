/*
 * Builds one 40 dp row per forum thread from the item_column layout and appends it to ll_container
 * in the fragment's view. A thread with no highlight shows its subject in color_39. Otherwise the
 * highlight string is scanned for bold, italic and underline, and for color: and background:
 * entries that style the subject. initData and initView do nothing, so the owner calls createPage
 * once the view exists.
 */
package com.welnotro.app.ui.home

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotro.app.R
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.vo.ColumnVo

class ColumnTopFragment: BaseFragment() {

    override fun setLayoutId(): Int {
        return R.layout.fragment_column_top
    }

    override fun initData() {
    }

    override fun initView() {
    }

    /**
     * @param fid 板块ID
     * @param list 帖子列表
     */
    fun createPage(fid: String, list: List<ColumnVo.VariablesBean.ForumThreadlistBean>) {
        // Rows are added to whatever ll_container already holds, so each call adds list.size more
        // rows; an empty list adds none.
        for (bean in list) {
            var layout1 = actvity?.makeView(R.layout.item_column) as RelativeLayout

            layout1.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(40f).toInt()
            )
            if(TextUtils.isEmpty(bean.highlight)) {
                var view1 = layout1.getChildAt(0) as TextView
                view1.setText(bean.subject)
                actvity?.let {
                    val appColor = it.getAppColor(R.color.color_39)
                    (layout1.getChildAt(0) as TextView).setTextColor(appColor)
                }
            } else {
                var view1 = layout1.getChildAt(0) as TextView
                if(isUnderline(bean.highlight)) {
                    // The underline flag is combined with the existing paint flags, so the
                    // others stay set.
                    view1.paint.flags = view1.paint.flags or Paint.UNDERLINE_TEXT_FLAG
                }

                // The combined check must come first: with separate checks, the later setTypeface
                // call would replace the earlier style and leave only bold or only italic.
                if(isItalic(bean.highlight) && isBold(bean.highlight)) {
                    view1.setTypeface(null,Typeface.BOLD_ITALIC)
                } else if(isItalic(bean.highlight)) {
                    view1.setTypeface(null,Typeface.ITALIC)
                } else if(isBold(bean.highlight)) {
                    view1.setTypeface(null,Typeface.BOLD)
                }
                getTextColor(bean.highlight,view1)
                getBackGround(bean.highlight,view1)

                view1.setText(bean.subject)
            }

            view!!.findViewById<LinearLayout>(R.id.ll_container).addView(layout1)

        }

    }

    /**
     * 判断是否加粗
     */
    private fun isBold(text: String): Boolean {
        return !TextUtils.isEmpty(text) && text.contains("bold")
    }

    /**
     * 判断是否倾斜
     */
    private fun isItalic(text: String): Boolean {
        return !TextUtils.isEmpty(text) && text.contains("italic")
    }

    /**
     * 判断是否下划线
     */
    private fun isUnderline(text: String): Boolean {
        return !TextUtils.isEmpty(text) && text.contains("underline")
    }

    /**
     * 设置字体颜色
     */
    private fun getTextColor(text: String, textView: TextView) {
        try {
            // Takes the text after the first color: and up to the next semicolon. For example,
            // "font-weight:bold;color:red;" gives red, which becomes #FF0000. If color: is absent,
            // index 1 is out of bounds and the catch applies color_39.
            var colorStr = text.split("color:")[1].split(";")[0].trim()
            // Any value that merely contains one of these names is mapped; other values go to
            // Color.parseColor unchanged, which throws on strings it can't parse.
            if (colorStr.contains("red")) {
                colorStr = "#FF0000"
            } else if (colorStr.contains("orange")) {
                colorStr = "#FFA500"
            } else if (colorStr.contains("yellow")) {
                colorStr = "#FFFF00"
            }
            textView.setTextColor(Color.parseColor(colorStr))
        } catch (e: Exception) {
            actvity?.let {
                textView.setTextColor(it.getAppColor(R.color.color_39))
            }
        }
    }

    /**
     * 设置字体背景颜色
     */
    private fun getBackGround(text: String, textView: TextView) {
        try {

            // Uses the same extraction as getTextColor but with background:. Any failure,
            // including a missing entry, is swallowed and leaves the background untouched.
            var colorStr = text.split("background:")[1].split(";")[0].trim()
            if (colorStr.contains("red")) {
                colorStr = "#FF0000"
            } else if (colorStr.contains("orange")) {
                colorStr = "#FFA500"
            } else if (colorStr.contains("yellow")) {
                colorStr = "#FFFF00"
            }
            textView.setBackgroundColor(Color.parseColor(colorStr))
        } catch (e: Exception) {
        }
    }
}
