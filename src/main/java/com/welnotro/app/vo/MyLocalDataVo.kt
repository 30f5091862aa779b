package com.welnotro.app.vo

/**
 * Declares only Variables; no other top-level value is kept here.
 */
data class MyLocalDataVo(
        val Variables: MyLocalDataVariables
)
