package com.welnotro.app.vo

/**
 * Declares only Variables; no other top-level value is kept here.
 */
data class MyReplayVo(
        val Variables: MyReplayVariables
)
