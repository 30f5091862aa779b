/*
 * Wraps the threadlist array of entries, keeping the order the response gives.
 */
package com.welnotro.app.vo

data class MyLocalDataVariables(
        val threadlist: List<MyLocalDataListItem>
)
