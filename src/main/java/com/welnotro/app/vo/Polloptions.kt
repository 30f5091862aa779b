/*
 * Gson maps a JSON object keyed "1" through "10" onto these ten X1 fields, since digit-only keys
 * cannot be Kotlin property names.
 */
package com.welnotro.app.vo

import com.google.gson.annotations.SerializedName

data class Polloptions(
    @SerializedName("1")
    val x_1: X1,
    @SerializedName("2")
    val x_2: X1,
    @SerializedName("3")
    val x_3: X1,
    @SerializedName("4")
    val x_4: X1,
    @SerializedName("5")
    val x_5: X1,
    @SerializedName("6")
    val x_6: X1,
    @SerializedName("7")
    val x_7: X1,
    @SerializedName("8")
    val x_8: X1,
    @SerializedName("9")
    val x_9: X1,
    @SerializedName("10")
    val x_10: X1
)
