/*
 * Counts down the given milliseconds with one-second ticks that do nothing, then hides the
 * activity's background image view when time runs out.
 */
package com.welnotro.app.ui.home

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import com.welnotro.app.R

class PostDetailBackgroundTimer(private val activity: PostDetailAct, millisInFuture: Long) :
    CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        activity.findViewById<ImageView>(R.id.iv_background_image).visibility = View.GONE
    }
}
