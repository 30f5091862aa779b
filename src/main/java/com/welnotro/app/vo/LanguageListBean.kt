/*
 * Implements Serializable; name and id have defaults, while open has none and stays mutable.
 */
package com.welnotro.app.vo

import java.io.Serializable

data class LanguageListBean(
    val name: String = "",
    var open: Boolean,
    val id: String = "",

    ) : Serializable
