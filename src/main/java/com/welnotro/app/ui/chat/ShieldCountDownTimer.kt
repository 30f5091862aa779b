/*
 * Waits the given time in one-second ticks, then has FriendsInfoAct reload the shield data for
 * fuid.
 */
package com.welnotro.app.ui.chat

import android.os.CountDownTimer

/**
 * The value passed as countDownInterval is the total wait in milliseconds; the tick interval is
 * fixed at 1000 ms.
 */
class ShieldCountDownTimer(private val act: FriendsInfoAct,private val fuid:String,countDownInterval: Long) :
        CountDownTimer(countDownInterval, 1000) {
    //超时执行
    override fun onFinish() {
        act.loadShieldData(fuid)
    }

    /**
     * Ticks do nothing; only the finish triggers work.
     */
    override fun onTick(millisUntilFinished: Long) {
    }
}
