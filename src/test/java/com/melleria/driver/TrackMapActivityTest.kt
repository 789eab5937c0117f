/*
 * Drives the trip track screen with the track.json fixture and variants of it made by text
 * replacement. The tests cover the header and summary per status, the geocoded start and end
 * markers, the stop panel a stop marker opens, and the replay button's play, pause, resume and
 * end. open stores the JSON in TrackUtils before building the activity, and field reads private
 * activity state by reflection. Two tests start the local AMap web service, and every test stops
 * it afterwards.
 */
package com.melleria.driver

import amapstub.AMapWebService
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.utils.overlay.MovingPointOverlay
import com.melleria.driver.utils.MarkerInfo
import com.melleria.driver.utils.TrackUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Trip track, stop details and replay: the caller sets the track JSON, then opens the screen. */
@RunWith(RobolectricTestRunner::class)
class TrackMapActivityTest {
    @After
    fun stopService() = AMapWebService.stop()

    /**
     * Read from the test classpath root. The variants replace exact text such as "status": 3, and
     * a replacement that finds no match changes nothing, so those spellings must stay in the file.
     */
    private val track = javaClass.getResource("/track.json")!!.readText()

    private fun open(json: String): TrackMapActivity {
        // Must come before the activity is built, since the screen takes its data from TrackUtils.
        TrackUtils.setTrackMapInfo(json)
        return Robolectric.buildActivity(TrackMapActivity::class.java).setup().get()
    }

    private fun TrackMapActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun TrackMapActivity.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE
    /**
     * Reads a private field by name. A renamed field fails with NoSuchFieldException rather than
     * returning null.
     */
    private fun TrackMapActivity.field(name: String): Any? =
        TrackMapActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)
    /**
     * The resource id that the ImageView's current drawable was created from, as recorded by
     * Robolectric.
     */
    private fun TrackMapActivity.playIcon() = shadowOf(findViewById<ImageView>(R.id.ivPlay)!!.drawable).createdFromResId

    @Test
    fun showsTripAndGeocodesStartThenEnd() {
        AMapWebService.start()
        val activity = open(track)
        assertEquals("京A12345", activity.text(R.id.tvTitle))
        assertEquals("北京市丰台区北京西站", activity.text(R.id.tvStart))
        assertEquals("天津市滨海新区天津港", activity.text(R.id.tvEnd))
        assertEquals("2026-12-01 08:00:00-2026-12-01 10:30:00", activity.text(R.id.tvTime))
        // From 08:00:00 to 10:30:00 the duration reads 2:30:0, unpadded. The last figure, 48.00,
        // equals 120.0 divided by 2.5 hours, shown to two decimals.
        assertEquals(listOf("120.0", "2:30:0", "48.00"),
            listOf(activity.text(R.id.tvMileage), activity.text(R.id.tvTime2), activity.text(R.id.tvTime3)))
        assertEquals(3, activity.pointsList.size)

        // The markers depend on answers from the local geocoding service, so the looper is idled
        // until markerEnd exists before either position is read.
        assertTrue(Host.waitFor { activity.field("markerEnd") != null })
        // The latitudes the local service returns for the start and end addresses, compared within
        // 1e-6.
        assertEquals(39.894793, (activity.field("markerStart") as Marker).position.latitude, 1e-6)
        assertEquals(38.985431, (activity.field("markerEnd") as Marker).position.latitude, 1e-6)
        // A tap on the start marker, which carries no stop, changes nothing.
        assertTrue(activity.onMarkerClick(activity.field("markerStart") as Marker))
        assertTrue(activity.shown(R.id.llInfo))
    }

    @Test
    fun statusesFillTheSummaryTheirOwnWay() {
        val waiting = open(track.replace("\"status\": 3", "\"status\": 1"))
        // Status 1 fills the time line, the mileage and both figures with "--".
        assertEquals(listOf("--", "--", "--", "--"), listOf(R.id.tvTime, R.id.tvMileage, R.id.tvTime2, R.id.tvTime3).map { waiting.text(it) })
        val driving = open(track.replace("\"status\": 3", "\"status\": 2"))
        // For status 2 the test checks only the load time, the dash and the start of a second
        // date; the three figures below stay "--".
        assertTrue(driving.text(R.id.tvTime).startsWith("2026-12-01 08:00:00-20"))
        assertEquals(listOf("--", "--", "--"), listOf(R.id.tvMileage, R.id.tvTime2, R.id.tvTime3).map { driving.text(it) })
        val other = open(track.replace("\"status\": 3", "\"status\": 5"))
        // Any other status, 5 here, leaves the time line empty rather than "--".
        assertEquals("", other.text(R.id.tvTime))
    }

    @Test
    fun stopClickShowsItsTimeAndAddressUntilClosed() {
        AMapWebService.start()
        val activity = open(track)
        // The map delivers no taps here: play its part with a stop marker made as setMarker makes it.
        val marker = activity.aMap!!.addMarker(MarkerOptions().position(LatLng(39.538047, 116.683752)))
        // The object carries "start,end" times and the 停车点 status that onMarkerClick reads.
        // 09:00:00 to 09:25:00 gives the 25 minutes expected below.
        marker.`object` = MarkerInfo("2026-12-01 09:00:00,2026-12-01 09:25:00", "停车点")
        assertTrue(activity.onMarkerClick(marker))
        assertEquals("停车25 分钟 | 2026-12-01 09:00:00停车", activity.text(R.id.tvStopTime))
        // While a stop is shown, the trip panel and start line are hidden and the close button
        // appears.
        assertEquals(listOf(false, false, true), listOf(R.id.llInfo, R.id.tvStart, R.id.ivClose).map { activity.shown(it) })
        // The stop address comes from a reverse geocode, so the test waits for it instead of
        // reading it at once.
        assertTrue(Host.waitFor { activity.text(R.id.tvStopInfo) == "停靠点: 河北省廊坊市广阳区新开路廊坊物流园" })

        activity.findViewById<View>(R.id.ivClose)!!.performClick()
        // Closing brings back the trip panel and start line and hides both the close button and
        // the stop address.
        assertEquals(listOf(true, true, false, false), listOf(R.id.llInfo, R.id.tvStart, R.id.ivClose, R.id.tvStopInfo).map { activity.shown(it) })
    }

    @Test
    fun replayPlaysPausesResumesAndEnds() {
        val activity = open(track)
        val play = activity.findViewById<View>(R.id.ivPlay)!!
        // Three clicks mean play, pause and resume, and the icon switches between stop and play
        // each time.
        play.performClick()
        assertEquals(R.drawable.icon_stop2, activity.playIcon())
        play.performClick()
        assertEquals(R.drawable.icon_play, activity.playIcon())
        play.performClick()
        assertEquals(R.drawable.icon_stop2, activity.playIcon())

        // Let the car run to the end of its track in one second instead of 80.
        val overlay = activity.field("smoothMarker") as MovingPointOverlay
        // Restarts the overlay with a one-second duration so the car reaches the end within
        // waitFor's limit. The test then expects the play icon back and the car hidden.
        overlay.stopMove()
        overlay.setTotalDuration(1)
        overlay.startSmoothMove()
        assertTrue(Host.waitFor { activity.playIcon() == R.drawable.icon_play })
        assertTrue(!overlay.getObject().isVisible)
    }

    @Test
    fun replayWithoutARouteSaysSo() {
        // Replaces the route with a single point. The regex takes everything up to the first ], so
        // the fixture's list must hold no nested brackets.
        val activity = open(track.replace(Regex("\"allListData\": \\[[^]]*]"), "\"allListData\": [{\"lat\": 39.9, \"lon\": 116.4}]"))
        activity.findViewById<View>(R.id.ivPlay)!!.performClick()
        // A one-point route cannot be replayed, so the screen shows a toast instead of playing.
        assertEquals("路线错误", ShadowToast.getTextOfLatestToast())
    }
}
