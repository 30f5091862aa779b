/*
 * Wraps search variables, with Gson mapping the JSON key Variables onto the lowercase property.
 */
package com.welnotro.app.vo

import com.google.gson.annotations.SerializedName

data class SearchItemVo(
    @SerializedName("Variables") val variables: VariablesSearchItemVo
)
