/*
 * Exercises the StringUtils helpers, one group per test, on a 320x480 dp xhdpi Robolectric device.
 * The groups are input checks, trimming and formatting, hashing and Base64, device and app
 * queries, bitmap and file handling, and dp/px conversion with span layout. Most list assertions
 * read as a small table that pairs each input with its expected result. The date cases compare
 * against SimpleDateFormat in the default time zone rather than fixed strings, so they hold in any
 * zone.
 */
package com.melleria.driver.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.LocationManager
import android.os.Environment
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melleria.driver.R
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat

/** Checks, text, encoding, device, image and view helpers. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
class StringUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A plain activity set up for each test, for helpers that need an activity context, a window
     * or a theme.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun checks() {
        // The second number fails on its second digit, and the third fails on length, with ten
        // digits instead of eleven.
        assertEquals(listOf(true, false, false), listOf("13812345678", "11812345678", "1381234567").map { StringUtils.isMobile(it) })
        // An area code with a dash and a bare seven-digit number pass, while a seven-digit number
        // starting with 0 fails.
        assertEquals(listOf(true, true, false), listOf("021-12345678", "6123456", "0123456").map { StringUtils.isPhone(it) })
        assertEquals(listOf(true, false, false), listOf("driver@melleria.com", "driver@", null).map { StringUtils.isEmail(it) })
        // The password needs both letters and digits: letters alone or digits alone fail, and four
        // characters are too few while six pass.
        assertEquals(listOf(true, false, false, false), listOf("abc123", "abcdef", "123456", "ab12").map { StringUtils.isPassword(it) })
        assertEquals(listOf(true, false), listOf("ab12", "ab-12").map { StringUtils.isLetterNum(it) })
        // Up to two decimal places pass, and three fail.
        assertEquals(listOf(true, true, false), listOf("12", "12.34", "1.234").map { StringUtils.isNum(it) })
    }

    @Test
    fun textAndFormat() {
        val edit = EditText(app).apply { setText("  a b  ") }
        // checkEditText and getText both trim the text, and a null view gives "".
        assertEquals(listOf("a b", "", "a b"), listOf(StringUtils.checkEditText(edit), StringUtils.checkEditText(null), StringUtils.getText(edit)))
        assertEquals(listOf(false, true), listOf(StringUtils.isEmpty(edit), StringUtils.isEmpty(TextView(app))))
        assertEquals("138****5678", StringUtils.getEncryptPhone("13812345678"))
        // phonePwd masks the middle four of eleven digits and gives "" for a twelve-digit input.
        assertEquals(listOf("138****5678", ""), listOf("13812345678", "138123456789").map { StringUtils.phonePwd(it) })
        // The unit picks the precision. Bytes and KB show none, so 2048 gives 2KB. MB shows one
        // decimal, giving 5.0MB, and GB shows two, giving 2.00GB.
        assertEquals(listOf("500B", "2KB", "5.0MB", "2.00GB"), listOf(500L, 2048L, 5L shl 20, 2L shl 30).map { StringUtils.getPrintSize(it) })

        val time = 1764547200000L
        // A null pattern falls back to yyyy-MM-dd HH:mm:ss.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time), StringUtils.formatUTC(time, null))
        assertEquals(SimpleDateFormat("yyyy/MM").format(time), StringUtils.formatUTC(time, "yyyy/MM"))
        assertEquals(SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(time), StringUtils.timeStampDate(time))
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(time), StringUtils.timeDate(time))
        // Only the shape of this value is checked, since it is not fixed by any input.
        assertTrue(StringUtils.getTimeForNetWork().matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        val date = StringUtils.strToDateLong("2026-12-01 08:30:00")
        assertEquals("08:30 2026", StringUtils.dateToStrLong(date, "HH:mm yyyy"))
        // Unparseable text gives null rather than throwing.
        assertNull(StringUtils.strToDateLong("not a date"))

        // The extension is taken from the last dot, so the dot in a folder name is ignored, and a
        // name with no dot gives "".
        assertEquals(listOf(".png", ""), listOf("a/b.c/d.png", "nodot").map { StringUtils.getLastIndex(it) })
        assertEquals("{\"a\":\"1\",\"b\":\"2\"}", StringUtils.mapToJsonStr(linkedMapOf("a" to "1", "b" to "2")))
        // A null map and an empty map both give the text "null".
        assertEquals(listOf("null", "null"), listOf(StringUtils.mapToJsonStr(null), StringUtils.mapToJsonStr(emptyMap())))
        // A four-digit code is found in the message, while a six-digit run and empty text both
        // give null.
        assertEquals(listOf("4821", null, null), listOf("验证码4821，5分钟内有效", "单号123456", "").map { StringUtils.patternCode(it) })
        // Twelve characters drawn from lowercase letters and digits.
        assertTrue(StringUtils.getRandomString(12)!!.matches(Regex("[a-z0-9]{12}")))
        StringUtils.setTAG("Driver")
        assertEquals("Driver", StringUtils.getTAG())
    }

    @Test
    fun encoding() {
        // The standard MD5 test value for "abc", in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.getMD5("abc"))
        assertEquals("5rK55Y2h", StringUtils.encodeBase64("油卡"))
        // Decoding returns the text that was encoded.
        assertEquals("油卡", StringUtils.decodeBase64("5rK55Y2h"))
        val bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)
        val png = StringUtils.bitmapToByte(bitmap)!!
        assertEquals(4, BitmapFactory.decodeByteArray(png, 0, png.size).width)
        // bitmaptoString is the Base64 form of the same PNG bytes that bitmapToByte returns.
        assertArrayEquals(png, android.util.Base64.decode(StringUtils.bitmaptoString(bitmap), android.util.Base64.DEFAULT))
    }

    @Test
    fun deviceAndApp() {
        StringUtils.call(app, "10086")
        val dial = shadowOf(app).nextStartedActivity
        // call opens the dialer with a tel: URI rather than placing the call.
        assertEquals(Intent.ACTION_DIAL to "tel:10086", dial.action to dial.dataString)
        StringUtils.setCopy("京A12345", activity)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertEquals("京A12345", StringUtils.getCopy(activity))
        assertEquals("1.0" to "1.0", StringUtils.getVerName(app) to StringUtils.getVersion(app))
        // The test's own package exists, while an unknown name and an empty name give false.
        assertEquals(listOf(true, false, false), listOf(app.packageName, "com.example.none", "").map { StringUtils.checkApkExist(app, it) })
        assertTrue(StringUtils.isNetworkConnected(app))
        // A null context gives false rather than throwing.
        assertFalse(StringUtils.isNetworkConnected(null))

        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertFalse(StringUtils.isLocServiceEnable(app))
        // Both providers off means the service is off; enabling only the network provider is
        // enough to turn it on.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        assertTrue(StringUtils.isLocServiceEnable(app))

        // Without the location permissions the helper returns false and shows a toast. Once both
        // permissions are granted it returns true.
        assertFalse(StringUtils.setPermission(activity))
        assertEquals("请手动开启访问权限", ShadowToast.getTextOfLatestToast())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        assertTrue(StringUtils.setPermission(activity))
    }

    @Test
    fun imagesAndFiles() {
        val dot = StringUtils.getBitmapFromResource(app.resources, R.drawable.dot_blue)
        assertTrue(dot.width > 0)
        val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        // compressImage writes into the external storage root and recycles the bitmap it was
        // given.
        val file = StringUtils.compressImage(bitmap)!!
        assertTrue(bitmap.isRecycled)
        assertEquals(Environment.getExternalStorageDirectory(), file.parentFile)
        // The saved 40 by 20 image comes back through setBitMap 20 pixels wide.
        assertEquals(20, StringUtils.setBitMap(file.path).width)
        // Black and white noise stays over 500 KB even at quality 0: it is saved at quality 0.
        val random = java.util.Random(1)
        val noise = IntArray(2000 * 2000) { if (random.nextBoolean()) Color.WHITE else Color.BLACK }
        assertTrue(StringUtils.compressImage(Bitmap.createBitmap(noise, 2000, 2000, Bitmap.Config.ARGB_8888))!!.length() > 500 * 1024)
        // A null among the bitmaps is skipped.
        StringUtils.recycleBitmap(dot, null)
        assertTrue(dot.isRecycled)

        val png = StringUtils.bitmapToByte(Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888))!!
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/a.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.write(png); it.close() }
        server.start()
        try {
            assertEquals(6, StringUtils.returnBitMap("http://127.0.0.1:${server.address.port}/a.png")!!.width)
        } finally {
            server.stop(0)
        }
        // A malformed URL gives null.
        assertNull(StringUtils.returnBitMap("not a url"))

        // delete takes the bare file name of the image saved above, and a second call on the now
        // missing file returns false.
        assertTrue(StringUtils.delete(file.name))
        assertFalse(file.exists())
        assertFalse(StringUtils.delete(file.name))
        // deleteFile on a missing path returns false.
        assertFalse(StringUtils.deleteFile(File(file.parentFile, "none").path))

        // With no storage to write to, no file is given back.
        ShadowEnvironment.setExternalStorageDirectory(File(app.cacheDir, "none").toPath())
        assertNull(StringUtils.compressImage(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun viewAndDisplay() {
        // xhdpi scales by 2, so 20 px is 10 dp and 10 dp is 20 px through both conversion helpers.
        assertEquals(listOf(10, 20, 20), listOf(StringUtils.px2dp(app, 20f), StringUtils.dp2px(app, 10f), StringUtils.dip2px(10f, app)))
        // 320 by 480 dp at xhdpi are 640 by 960 pixels.
        assertEquals(640 to 960, StringUtils.getDisplayWidth(app) to StringUtils.getDisplayHeight(app))

        val tag = TextView(activity).apply { text = "[急]" }
        val title = TextView(activity)
        activity.setContentView(android.widget.LinearLayout(activity).apply { addView(tag); addView(title) })
        // Idles the looper so the views are laid out and the tag has a width before calculateTag2
        // measures it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        StringUtils.calculateTag2(tag, title, "京A12345 装货")
        // calculateTag2 does its measuring in a pre-draw callback, so the test dispatches one by
        // hand.
        tag.viewTreeObserver.dispatchOnPreDraw()
        val span = (title.text as Spanned).getSpans(0, title.text.length, LeadingMarginSpan.Standard::class.java).single()
        assertEquals("京A12345 装货", title.text.toString())
        // The first-line indent is the tag's width plus 12, so the title text starts after the
        // tag.
        assertEquals(tag.width + 12, span.getLeadingMargin(true))

        val view = View(activity).apply { background = GradientDrawable() }
        // The helper resolves the theme attribute and sets the result as the GradientDrawable's
        // colour.
        StringUtils.setShapeBackgroundColor(activity, view, android.R.attr.colorBackground)
        val expected = TypedValue().also { activity.theme.resolveAttribute(android.R.attr.colorBackground, it, true) }
        // The expected colour is the resource that the theme's attribute points to.
        assertEquals(activity.getColor(expected.resourceId), (view.background as GradientDrawable).color!!.defaultColor)
    }
}
