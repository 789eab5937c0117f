/*
 * Checks that TrackUtils keeps parsed track JSON in its shared trackMapInfo and clears it on
 * malformed or empty input, and how its three date functions measure the gap between two
 * timestamps in one pattern. The JSON checks read that shared value back after each set call, so
 * they depend on the order of those calls.
 */
package com.melleria.driver.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Locale

/** Track JSON parsing and the time differences. */
class TrackUtilsTest {
    private val f = "yyyy-MM-dd HH:mm:ss"

    @Test
    fun parsesTrackJsonAndDropsBadOrEmptyInput() {
        TrackUtils.setTrackMapInfo("{\"truckNo\":\"京A1\",\"status\":3,\"distance\":12.5," +
            "\"stopListData\":[{\"lat\":1.5,\"lon\":2.5,\"stopStartTime\":\"a\",\"stopEndTime\":\"b\"}],\"allListData\":[{\"lat\":3.0,\"lon\":4.0}]}")
        val info = TrackUtils.trackMapInfo!!
        // List equality uses equals, so the Int 3 and the Double 12.5 must match in type as well
        // as in value.
        assertEquals(listOf("京A1", 3, 12.5, 2.5, "b", 4.0),
            listOf(info.truckNo, info.status, info.distance, info.stopListData[0].lon, info.stopListData[0].stopEndTime, info.allListData[0].lon))
        TrackUtils.setTrackMapInfo("{not json")
        assertNull(TrackUtils.trackMapInfo)
        // A valid set comes first, so the null below must come from the empty string and not from
        // the earlier bad input.
        TrackUtils.setTrackMapInfo("{\"truckNo\":\"京A1\"}")
        TrackUtils.setTrackMapInfo("")
        assertNull(TrackUtils.trackMapInfo)
    }

    @Test
    fun dateDiffGivesTheMinutesWithinTheHour() {
        // The two times are one day, one hour, 30 minutes and 59 seconds apart, yet only 30 is
        // expected.
        assertEquals(30L, TrackUtils.dateDiff("2026-12-01 08:00:00", "2026-12-02 09:30:59", f))
    }

    @Test
    fun dateDiff2FormatsByLengthAndFailsSoftly() {
        // The expected shape follows the size of the gap: 25 hours gives unpadded
        // hours:minutes:seconds, 90 seconds gives minutes:seconds, and 2.5 seconds gives
        // seconds:milliseconds.
        assertEquals("25:0:0", TrackUtils.dateDiff2("2026-12-01 08:00:00", "2026-12-02 09:00:00", f))
        assertEquals("1:30", TrackUtils.dateDiff2("2026-12-01 08:00:00", "2026-12-01 08:01:30", f))
        assertEquals("2:500", TrackUtils.dateDiff2("2026-12-01 08:00:00.000", "2026-12-01 08:00:02.500", "$f.SSS"))
        assertEquals("--", TrackUtils.dateDiff2("2026-12-01 08:00:01", "2026-12-01 08:00:00", f))
        assertEquals("--", TrackUtils.dateDiff2("", "2026-12-01 08:00:00", f))
    }

    @Test
    fun dateDiff3GivesHours() {
        assertEquals(1.5, TrackUtils.dateDiff3("2026-12-01 08:00:00", "2026-12-01 09:30:00", f), 0.0)
        // One minute is 0.01666… hours, so the result is expected rounded to three places.
        assertEquals(0.017, TrackUtils.dateDiff3("2026-12-01 08:00:00", "2026-12-01 08:01:00", f), 0.0)
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY) // a comma for the decimal point
        try {
            assertEquals(1.5, TrackUtils.dateDiff3("2026-12-01 08:00:00", "2026-12-01 09:30:00", f), 0.0)
        } finally {
            Locale.setDefault(locale)
        }
    }
}
