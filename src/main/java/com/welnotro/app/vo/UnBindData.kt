/*
 * Carries one boolean success flag, nested inside UnbindResult as its data field.
 */
package com.welnotro.app.vo

data class UnBindData(
    val success: Boolean
)
