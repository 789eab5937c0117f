/*
 * Holds one trip: truck, start and end addresses, status, times, distance, its stops and its full
 * point list. Every field defaults to an empty string, zero or an empty list.
 */
package com.melleria.driver.utils

/**
 * 轨迹地图信息，由 TrackUtils.setTrackMapInfo 从 JSON 解析
 */
class TrackMapInfo {
    var truckNo: String = ""
    var startAddress: String = ""
    var startAddressDetail: String = ""
    var startCountyCode: String = ""
    var endAddress: String = ""
    var endAddressDetail: String = ""
    var endCountyCode: String = ""
    var status: Int = 0
    var loadTime: String = ""
    var unLoadTime: String = ""
    var distance: Double = 0.0
    var stopListData: List<StopData> = ArrayList()
    var allListData: List<PointData> = ArrayList()

    /**
     * A stop, with its position and its start and end times kept as text.
     */
    class StopData {
        var lat: Double = 0.0
        var lon: Double = 0.0
        var stopStartTime: String = ""
        var stopEndTime: String = ""
    }

    class PointData {
        var lat: Double = 0.0
        var lon: Double = 0.0
    }
}
