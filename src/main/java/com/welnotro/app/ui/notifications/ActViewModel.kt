/*
 * Holds one fixed prompt string in a private mutable LiveData and exposes it to observers only as
 * read-only LiveData.
 */
package com.welnotro.app.ui.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ActViewModel : ViewModel() {
    private val _text = MutableLiveData<String>().apply {
        value = "点击登录去登录"
    }
    val text: LiveData<String> = _text
}
