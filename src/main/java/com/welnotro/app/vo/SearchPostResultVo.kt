/*
 * Wraps a VariablesResult under a capitalised Variables property, the key SearchItemVo maps by
 * annotation.
 */
package com.welnotro.app.vo

data class SearchPostResultVo(
    val Variables: VariablesResult
)
