/*
 * Wraps a list of Threadlist entries under the field threadlist.
 */
package com.welnotro.app.vo

data class VariablesSearchItemVo(
    val threadlist: List<Threadlist>
)
