package com.welnotro.app.vo

/**
 * Wraps VariablesCollectVo under the capitalized Variables property; keep that name unchanged.
 */
data class MyCollectVo(
    val Variables: VariablesCollectVo
)
