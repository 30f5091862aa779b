/*
 * Applies LocalManageUtil's language to the base context and publishes itself as appContext;
 * reading appContext before onCreate throws, as it is lateinit.
 */
package com.welnotro.app

import android.app.Application
import android.content.Context
import com.welnotro.app.utils.LocalManageUtil

class CdApp : Application() {
    companion object {
        lateinit var appContext: Context
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocalManageUtil.setApplicationLanguage(base))
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
    }
}
