/*
 * Once millisInFuture has passed, with the one-second ticks ignored, puts "关闭" into the
 * iv_ad_float2_text view.
 */
package com.welnotro.app.test

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.welnotro.app.R
import kotlin.jvm.internal.Ref

class FloatTwoAltCloseTimer(
    private val adItem: Ref.ObjectRef<View?>,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        // findViewById searches the current element's subtree; if the id is absent it returns null
        // and the text assignment throws.
        val iv = adItem.element!!.findViewById<TextView>(R.id.iv_ad_float2_text)
        iv.text = "关闭"
    }
}
