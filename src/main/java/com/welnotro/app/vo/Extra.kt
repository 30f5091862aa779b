/*
 * Bundles the fids and pnumber string lists with a single position string.
 */
package com.welnotro.app.vo

data class Extra(val fids: List<String>, val position: String, val pnumber: List<String>)
