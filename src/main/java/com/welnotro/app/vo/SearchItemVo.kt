package com.welnotro.app.vo

/**
 * Holds only Variables, so equality and copy depend on that single value.
 */
data class SearchItemVo(
    val Variables: VariablesSearchItemVo
)
