package com.welnotro.app.vo

import com.google.gson.annotations.SerializedName

/**
 * Wraps VariablesCollectVo, sent under the capitalised key Variables.
 */
data class MyCollectVo(
    @SerializedName("Variables") val variables: VariablesCollectVo
)
