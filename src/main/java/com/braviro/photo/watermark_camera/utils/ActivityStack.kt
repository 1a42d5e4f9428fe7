/*
 * Keeps one process-wide list of activities in the order they were added, so the most recently
 * added activity counts as the top one.
 */
package com.braviro.photo.watermark_camera.utils

import android.app.Activity

object ActivityStack {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun getTopActivity(): Activity? {
        return if (activities.isNotEmpty()) {
            activities.last()
        } else {
            null
        }
    }

    /**
     * Removes only the first matching entry, so an activity added twice needs two removals.
     */
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }
}
