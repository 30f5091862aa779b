/*
 * Carries a single retUrl string; as a data class, equality compares only that value.
 */
package com.welnotro.app.vo

data class VariablesResult(val retUrl:String)
