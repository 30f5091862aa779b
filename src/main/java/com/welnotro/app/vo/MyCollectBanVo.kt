package com.welnotro.app.vo

/**
 * Variables keeps its capital letter; renaming it changes the property name serializers see.
 */
data class MyCollectBanVo(
    val Variables: MyCollectBanVariables
)
