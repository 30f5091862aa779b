/*
 * Declares a single callback that receives the path once saving succeeds.
 */
package com.welnotro.app.utils

/**
 * 保存成功后的回调
 */
interface OnSaveSuccessListener {
    fun onSuccess(path: String)
}
