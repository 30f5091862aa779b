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

    /** The activity opened last and not yet destroyed. */
    @JvmStatic
    fun topActivity(): Activity? = activities.lastOrNull()

    /** Finishes every open activity that is not of the given class. */
    @JvmStatic
    fun keepOnlyActivity(cls: Class<*>) {
        activities.filter { it.javaClass != cls }.forEach { it.finish() }
    }
}
