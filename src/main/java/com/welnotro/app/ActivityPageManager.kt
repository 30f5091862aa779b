package com.welnotro.app

import android.app.Activity

/** The stack of open activities; BaseActivity registers each one, AppManager trims it. */
object ActivityPageManager {
    private val activities = mutableListOf<Activity>()

    @JvmStatic
    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    @JvmStatic
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** Finishes every open activity that is not of the given class. */
    @JvmStatic
    fun keepOnlyActivity(cls: Class<*>) {
        activities.filter { it.javaClass != cls }.forEach { it.finish() }
    }
}
