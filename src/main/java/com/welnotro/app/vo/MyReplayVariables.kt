/*
 * Holds the data array of MyReplayItem entries from a response.
 */
package com.welnotro.app.vo

data class MyReplayVariables(
        val data: List<MyReplayItem>
)
