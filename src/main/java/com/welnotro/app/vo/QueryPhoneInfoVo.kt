/*
 * Pairs a PhoneData payload with a message string in one immutable value.
 */
package com.welnotro.app.vo

data class QueryPhoneInfoVo(
    val data: PhoneData,
    val msg: String
)
