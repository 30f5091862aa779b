/*
 * Pairs a Data payload with a msg string, both declared non-null.
 */
package com.welnotro.app.vo

data class JpushLoginVo(val data: Data,val msg: String)
