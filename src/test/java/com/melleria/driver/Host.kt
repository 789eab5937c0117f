package com.melleria.driver

import android.os.Looper
import android.view.View
import android.view.ViewGroup

import android.widget.TextView
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Plays the host's part around a screen: runs its main looper and reads what it shows. */
object Host {
    /** Idles the main looper while the SDKs' threads do real work, until done() or 15 s pass. */
    fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Each shown view that has an id, as "id: text" (text for text views). */
    fun dump(view: View, lines: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return lines
        if (view.id != View.NO_ID && view.resources.getResourcePackageName(view.id) == view.context.packageName) {
            val name = view.resources.getResourceEntryName(view.id)
            lines.add(if (view is TextView) "$name: ${view.text}" else name)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) dump(view.getChildAt(i), lines)
        }
        return lines
    }
}
