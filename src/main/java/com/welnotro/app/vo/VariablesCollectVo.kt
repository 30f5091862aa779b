/*
 * Wraps a single list of MyCollectItemVo entries under the field name list.
 */
package com.welnotro.app.vo

data class VariablesCollectVo(
    val list: List<MyCollectItemVo>
)
