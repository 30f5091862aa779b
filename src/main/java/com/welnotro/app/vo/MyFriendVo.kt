/*
 * Its property is capitalised to match the server's Variables key without SerializedName.
 */
package com.welnotro.app.vo

data class MyFriendVo(
    val Variables: MyFriendVariables
)
