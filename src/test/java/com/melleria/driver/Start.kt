/*
 * Opens one screen per entry point with inputs read from system properties, lets the looper run,
 * and prints the visible views that carry ids. arg supplies each input with a fallback, launch
 * builds and sets up the activity with those extras, and show idles before dumping the decor view.
 * The entry points whose screens call AMap's web service start the local AMapWebService first and
 * stop it at the end.
 */
package com.melleria.driver

import amapstub.AMapWebService
import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.dtf.face.ocr.ui.OcrGuideBaseActivity
import com.melleria.driver.utils.TrackUtils
import elnedor.DebouncedClickListener
import elnedor.OcrUploadListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * Starts a screen as the rest of the app would, with Robolectric as the Android host, and prints
 * what it shows. Run one with `mvn -q test -Dtest=Start#NAME -D...` (see README.md).
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private fun arg(name: String, default: String) = System.getProperty(name, default)

    private fun <T : Activity> launch(cls: Class<T>, extras: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).apply(extras)).setup().get()

    private fun show(activity: Activity) {
        // waitFor idles 50 ms and then checks done(), so the 20 countdown rounds give about two
        // seconds of looper time and the 15 s limit is never reached.
        var rounds = 20 // let late answers and layout land
        Host.waitFor { --rounds == 0 }
        println("== ${activity.javaClass.simpleName}")
        Host.dump(activity.window.decorView).forEach { println(it) }
    }

    @Test
    fun map() {
        AMapWebService.start()
        val activity = launch(MapAddressActivity::class.java) {
            putExtra("tag", arg("tag", "start")).putExtra("method", arg("method", "pick"))
            putExtra("lat", arg("lat", "39.9").toDouble()).putExtra("lng", arg("lng", "116.4").toDouble())
        }
        // Waits for the opening search to fill the list before any keyword is typed, so the
        // keyword's rows replace those rows rather than race them.
        Host.waitFor { activity.listInfo.isNotEmpty() }
        val keyword = arg("keyword", "")
        if (keyword.isNotEmpty()) {
            activity.findViewById<EditText>(R.id.etKeyWord)!!.setText(keyword)
            // Done once every row's title contains the keyword. An empty list also counts as done,
            // because all on an empty list is true.
            Host.waitFor { activity.listInfo.all { it.title.contains(keyword) } }
        }
        show(activity)
        AMapWebService.stop()
    }

    @Test
    fun track() {
        AMapWebService.start()
        // The JSON is set before the screen is built, the same order TrackMapActivityTest uses. By
        // default the file is the fixture the tests read.
        TrackUtils.setTrackMapInfo(File(arg("json", "src/test/resources/track.json")).readText())
        show(launch(TrackMapActivity::class.java))
        AMapWebService.stop()
    }

    @Test
    fun web() {
        val activity = launch(OilCardWebViewActivity::class.java) {
            putExtra("url", arg("url", "http://127.0.0.1/oil"))
            putExtra("lat", arg("lat", "39.9").toDouble()).putExtra("lng", arg("lng", "116.4").toDouble())
        }
        show(activity)
        val webView = activity.findViewById<WebView>(R.id.webView)!!
        // takeLast(6) prints the end of the user agent, where the ";isApp" suffix checked by
        // OilCardWebViewActivityTest should sit.
        println("webView: ${shadowOf(webView).lastLoadedUrl} (user agent ends ${webView.settings.userAgentString.takeLast(6)})")
    }

    /** The debounced click and OCR upload listeners: plays the face/OCR SDK's part with its stand-in guide screen. */
    @Test
    fun ocr() {
        val guide = launch(OcrGuideBaseActivity::class.java)
        // Two clicks back to back and a third after a 2.1 s sleep, so the log shows whether the
        // second click is dropped and the third let through.
        val click = DebouncedClickListener(guide)
        val view = View(guide)
        click.onClick(view)
        click.onClick(view)
        Thread.sleep(2100)
        click.onClick(view)
        val upload = OcrUploadListener(guide)
        // Feeds one success, a finish with counts 2 and 2, and an error whose code defaults to
        // InvalidAccessKeyId, then prints what the guide logged under its class name.
        upload.onUploadSuccess(0, "front.jpg", "{}")
        upload.onFinish(2, 2)
        upload.onUploadError(1, "client", "denied", arg("errorCode", "InvalidAccessKeyId"))
        Host.waitFor { true }
        ShadowLog.getLogsForTag("OcrGuideBaseActivity").forEach { println(it.msg) }
    }
}
