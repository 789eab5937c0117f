/*
 * Checks the oil-card web screen through Robolectric's WebView shadow: the page it loads and its
 * settings, the answer its script bridge gives, which links it hands to other apps, and how back
 * steps through history before closing. Each test gets a fresh screen, because JUnit creates a new
 * instance per test and the fields build the activity. The bridge is called by reflection because
 * the test holds only the object registered under "$api".
 */
package com.melleria.driver

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The oil-card page, opened with url, lat and lng. */
@RunWith(RobolectricTestRunner::class)
class OilCardWebViewActivityTest {
    /**
     * setup() drives the activity through create, start and resume, so the WebView is configured
     * before any test reads it.
     */
    private val activity = Robolectric.buildActivity(OilCardWebViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), OilCardWebViewActivity::class.java)
            .putExtra("url", "http://127.0.0.1/oil").putExtra("lat", 39.9).putExtra("lng", 116.4)).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webView)!!
    /**
     * The shadow records loaded URLs, the registered bridge, the client and goBack calls, and the
     * tests read these in place of a real page engine.
     */
    private val web = shadowOf(webView)

    /** The page's script calls $api.getLocation("fn"). */
    private fun getLocation() = web.getJavascriptInterface("\$api").javaClass.getMethod("getLocation", String::class.java)
        .invoke(web.getJavascriptInterface("\$api"), "fn")

    @Test
    fun loadsPageAndAnswersGetLocation() {
        assertEquals("http://127.0.0.1/oil", web.lastLoadedUrl)
        assertTrue(webView.settings.userAgentString.endsWith(";isApp"))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
        getLocation()
        // The answer may arrive through the main looper, so the looper is idled until a
        // javascript: URL appears; the assertion below then fixes its exact form.
        Host.waitFor { web.lastLoadedUrl.startsWith("javascript:") }
        // The page's callback name is followed by 1 and then the lat and lng the screen was opened
        // with.
        assertEquals("javascript:fn(1,{lat:39.9,lng:116.4})", web.lastLoadedUrl)
    }

    @Test
    fun otherSitesGetNoLocation() {
        webView.loadUrl("http://other.example/oil") // the user followed a link off the card's site
        getLocation()
        // waitFor { true } idles the main looper once, which gives any answer a chance to load
        // before the test checks that the last URL is still the off-site page.
        Host.waitFor { true }
        assertEquals("http://other.example/oil", web.lastLoadedUrl)
    }

    @Test
    fun mailAndPhoneLinksLeaveThePage() {
        val client = web.webViewClient
        // true means the WebView does not load the link itself; the screen instead starts an
        // ACTION_VIEW intent with the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "tel:10086", started.action to started.dataString)
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:card@example.com"))
        assertEquals("mailto:card@example.com", shadowOf(activity).nextStartedActivity.dataString)
        // Ordinary page links stay in the WebView: the client returns false and no activity is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/oil/2"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * The system hands the back key to the page first (a real WebView passes it on to its key
     * listener; Robolectric's does not), then to the screen.
     */
    private fun pressBack() {
        // Takes the key listener the screen set on the WebView from View's private listener
        // holder, so the test can call it the way the system would.
        val listeners = ReflectionHelpers.getField<Any>(webView, "mListenerInfo")
        val onKey = ReflectionHelpers.getField<View.OnKeyListener>(listeners, "mOnKeyListener")
        // Only when the page's listener declines the key does the press reach the activity, as a
        // down and up pair like a real back press.
        if (!onKey.onKey(webView, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
    }

    @Test
    fun backGoesBackInHistoryThenCloses() {
        // The page engine's part: the user followed a link.
        web.pushEntryToHistory("http://127.0.0.1/oil")
        // Two entries let the WebView go back, so the first press should call goBack rather than
        // close the screen.
        web.pushEntryToHistory("http://127.0.0.1/oil/2")
        pressBack()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        // The first goBack leaves one entry again, so pushing a third page makes going back
        // possible once more, this time through the on-screen back button.
        web.pushEntryToHistory("http://127.0.0.1/oil/3")
        activity.findViewById<View>(R.id.ivBack)!!.performClick()
        assertEquals(2, web.goBackInvocations)
        assertFalse(activity.isFinishing)

        // One entry is left, so there is nothing to go back to and the press closes the screen.
        pressBack()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backButtonClosesWithoutHistory() {
        // With no history to return to, the button closes the screen without a single goBack call.
        activity.findViewById<View>(R.id.ivBack)!!.performClick()
        assertEquals(0, web.goBackInvocations)
        assertTrue(activity.isFinishing)
    }
}
