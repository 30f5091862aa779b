/*
 * Language settings Gson maps from the keys defLan and lanList; all fields have defaults, so
 * Kotlin adds a no-argument constructor.
 */
package com.welnotro.app.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class AppLanguageBean(
        @SerializedName("defLan")
        var defLan: String="",
        @SerializedName("lanList")
        var lanList: ArrayList<LanguageListBean> = arrayListOf()
): Serializable
