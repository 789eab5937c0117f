package com.melleria.driver

import amapstub.AMapWebService
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melleria.driver.utils.MapAddressInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * The address picker. The AMap location SDK keeps threads that do not outlive one Robolectric test, so the
 * screen's cases run in one test, in the order a user meets them.
 */
@RunWith(RobolectricTestRunner::class)
class MapAddressActivityTest {
    @After
    fun stopService() = AMapWebService.stop()

    private lateinit var activity: MapAddressActivity

    private fun rows(): List<String> {
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)!!
        return (0 until recycler.childCount).map {
            val row = recycler.getChildAt(it)
            row.findViewById<TextView>(R.id.tvTitle).text.toString() + "|" + row.findViewById<TextView>(R.id.tvDes).text
        }
    }

    private fun titleColor(row: Int) =
        activity.findViewById<RecyclerView>(R.id.recycler)!!.getChildAt(row).findViewById<TextView>(R.id.tvTitle).currentTextColor

    private fun search(keyword: String, done: () -> Boolean) {
        activity.findViewById<EditText>(R.id.etKeyWord)!!.setText(keyword)
        assertTrue(Host.waitFor(done))
    }

    /** The map's centre and its marker's label, as setCentre left them. */
    private fun centre() = "${activity.lat},${activity.lng} ${activity.tvMapName!!.text}"

    @Test
    fun pickAnAddress() {
        AMapWebService.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), MapAddressActivity::class.java)
            .putExtra("tag", "start").putExtra("method", "pick").putExtra("lat", 39.9).putExtra("lng", 116.4)
        activity = Robolectric.buildActivity(MapAddressActivity::class.java, intent).setup().get()
        val posted = ArrayList<MapAddressInfo?>()
        LiveEventBus.get<MapAddressInfo>("event_info").observeForever { posted.add(it) }

        // Locating fails without permission: the screen searches 天安门 around lat/lng.
        assertTrue(Host.waitFor { rows().isNotEmpty() })
        assertEquals("天安门广场|北京市北京市东城区广场东侧路天安门广场", rows()[0])

        // An error answer leaves the list as it was.
        val before = rows()
        AMapWebService.stop()
        search("天安门东") { ShadowLog.getLogsForTag("jrq").any { it.msg.startsWith("===错误==") } }
        assertEquals(before, rows())
        AMapWebService.start()

        // A keyword fills the list; the first row is selected and marked on the map.
        search("北京") { rows()[0].startsWith("北京南站") }
        assertEquals(listOf("北京南站|北京市北京市丰台区永外大街车站路12号北京南站",
            "北京西站|北京市北京市丰台区莲花池东路118号北京西站"), rows())
        val blue = ContextCompat.getColor(activity, R.color.blue)
        assertEquals(blue, titleColor(0))
        assertEquals("39.865246,116.378517 北京南站", centre())

        // Tapping a row moves the selection and the marker.
        activity.findViewById<RecyclerView>(R.id.recycler)!!.getChildAt(1).performClick()
        assertTrue(Host.waitFor { titleColor(1) == blue })
        assertNotEquals(blue, titleColor(0))
        assertEquals("39.894793,116.321592 北京西站", centre())

        // Submit posts the selection with the caller's tag and method, and closes.
        activity.findViewById<TextView>(R.id.tvSubmit)!!.performClick()
        assertTrue(Host.waitFor { posted.isNotEmpty() })
        assertEquals("北京西站", posted[0]!!.title)
        assertEquals("北京市丰台区", posted[0]!!.cityName + posted[0]!!.countyName)
        assertEquals("start" to "pick", posted[0]!!.tag to posted[0]!!.method)
        assertTrue(activity.isFinishing)

        // An empty keyword clears the list and the selection: submit then posts null.
        search("") { rows().isEmpty() }
        activity.findViewById<TextView>(R.id.tvSubmit)!!.performClick()
        assertTrue(Host.waitFor { posted.size == 2 })
        assertNull(posted[1])

        // A fix searches its POI name around the fix: the station nearest the driver comes first.
        activity.onLocationChanged(AMapLocation("gps").apply { latitude = 39.87; longitude = 116.38; poiName = "北京" })
        assertTrue(Host.waitFor { rows().isNotEmpty() })
        assertTrue(rows()[0].startsWith("北京南站"))
    }
}
