/*
 * Adjusts an activity's status bar, either making it transparent with content drawn underneath or
 * giving it dark icons.
 */
package com.melleria.driver.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtil {
    /**
     * 状态栏透明，内容延伸到状态栏下
     */
    fun transparencyBar(activity: Activity) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * 状态栏深色文字（浅色模式）
     */
    fun StatusBarLightMode(activity: Activity) {
        val decorView = activity.window.decorView
        // ORs the flag into the current value. transparencyBar overwrites the whole value, so it
        // must run first or this flag is lost.
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
