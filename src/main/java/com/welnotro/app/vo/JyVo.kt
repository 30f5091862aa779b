/*
 * Pairs the randstr and ticket strings, both declared non-null and read-only.
 */
package com.welnotro.app.vo

data class JyVo(val randstr: String,val ticket: String)
