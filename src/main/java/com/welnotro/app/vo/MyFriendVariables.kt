/*
 * Holds the friend list found under MyFriendVo's Variables key.
 */
package com.welnotro.app.vo

data class MyFriendVariables(
    val list: List<FriendList>
)
