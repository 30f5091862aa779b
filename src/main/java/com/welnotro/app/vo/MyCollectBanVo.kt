package com.welnotro.app.vo

import com.google.gson.annotations.SerializedName

/**
 * The server's key is the capitalised Variables.
 */
data class MyCollectBanVo(
    @SerializedName("Variables") val variables: MyCollectBanVariables
)
