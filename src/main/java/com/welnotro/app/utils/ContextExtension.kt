/*
 * Adds Context extensions for private shared preferences and for telling which process the code
 * runs in; isInMainProcess looks up the current pid's process name and compares it with the
 * package name.
 */
package com.welnotro.app.utils

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences

fun Context.getSp(filename: String): SharedPreferences {
    return applicationContext.getSharedPreferences(filename, Context.MODE_PRIVATE)
}

fun Context.getProcessName(pid: Int): String? {
    val manager =
        applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return null

    return manager.runningAppProcesses?.firstOrNull {
        it.pid == pid
    }?.processName
}

fun Context.isInMainProcess(): Boolean = packageName == getProcessName(android.os.Process.myPid())
