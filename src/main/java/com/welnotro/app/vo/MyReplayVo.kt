/*
 * Top-level response mapping the JSON key "Variables" to MyReplayVariables through Gson.
 */
package com.welnotro.app.vo

import com.google.gson.annotations.SerializedName

data class MyReplayVo(
        @SerializedName("Variables") val variables: MyReplayVariables
)
