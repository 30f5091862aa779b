/*
 * Gson fills variables from the JSON key "Variables", because the field name differs from that key
 * in case.
 */
package com.welnotro.app.vo

import com.google.gson.annotations.SerializedName

data class EditVo(
    @SerializedName("Variables") val variables: EditPostinfoVo
)
