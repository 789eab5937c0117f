/*
 * Writes error and info lines to Android's log, with a null message logged as "null".
 */
package com.melleria.driver.utils

import android.util.Log

object Logger {
    fun e(tag: String, msg: String?) {
        Log.e(tag, "$msg")
    }

    fun i(tag: String, msg: String?) {
        Log.i(tag, "$msg")
    }
}
