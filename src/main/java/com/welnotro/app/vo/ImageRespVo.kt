package com.welnotro.app.vo

import com.google.gson.annotations.SerializedName

/**
 * The server's keys are capitalised (Message, Variables); both values are required and non-null.
 */
data class ImageRespVo(@SerializedName("Message") val message: Message, @SerializedName("Variables") val variables: VariablesImageVo)
