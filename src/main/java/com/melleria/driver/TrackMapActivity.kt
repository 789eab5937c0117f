/*
 * Shows one recorded truck trip on an AMap map, reading it from TrackUtils.trackMapInfo: the track
 * becomes a textured polyline, each stop becomes a marker, and the summary text views are filled
 * according to the trip status. Start and end markers come from two chained asynchronous geocode
 * lookups, and isStartAddress tells the shared callback which of the two has answered. Tapping a
 * stop marker highlights it, switches the panel to stop details and reverse-geocodes the stop's
 * position; the close button switches the panel back. The play button drives a MovingPointOverlay
 * car along pointsList, with isStart and isMove tracking the run. The activity forwards its
 * lifecycle calls to mMapView.
 */
package com.melleria.driver

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.AMapPara
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.utils.SpatialRelationUtil
import com.amap.api.maps.utils.overlay.MovingPointOverlay
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.melleria.driver.utils.Logger
import com.melleria.driver.utils.MarkerInfo
import com.melleria.driver.utils.StatusBarUtil
import com.melleria.driver.utils.TrackUtils
import kotlinx.android.synthetic.main.activity_trackmap.*
import java.text.DecimalFormat
import java.text.SimpleDateFormat

/**
 * The activity is its own marker-click and geocode listener; listener() registers it with both
 * aMap and geocoderSearch.
 */
class TrackMapActivity : AppCompatActivity(), AMap.OnMarkerClickListener,
        GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Null until initMapView reads it from mMapView; many methods dereference it with !!, so they
     * must only run after onCreate has called initMapView.
     */
    var aMap: AMap? = null

    var mUiSettings: UiSettings? = null//定义一个UiSettings对象

    private var mPolyline: Polyline? = null
    /**
     * isStart is true from the first play press until the move listener reports the end of the
     * run; isMove tells pause from resume within a run.
     */
    private var isMove = false
    private var isStart = false
    private var markerStart: Marker? = null
    private var markerEnd: Marker? = null
    /**
     * The stop marker currently highlighted with icon_map4 swapped for icon_map3; it is restored
     * when another stop is tapped or the panel is closed, but the reference stays set.
     */
    private var markerCurrStop: Marker? = null
    private var marker: Marker? = null
    private var smoothMarker: MovingPointOverlay? = null
    /**
     * Filled once by readLatLngs; startMove overwrites one element in place and hands a subList
     * view of this same list to the overlay.
     */
    var pointsList: MutableList<LatLng> = ArrayList()
    private var geocoderSearch: GeocodeSearch? = null
    var stopAddress = ""
    /**
     * True until the first usable geocode result arrives; if the start lookup fails or finds
     * nothing, the end lookup is never sent.
     */
    var isStartAddress = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trackmap)

        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.StatusBarLightMode(this)


        // The MapView must receive onCreate before initMapView asks it for the map.
        mMapView.onCreate(savedInstanceState)

        // Order matters: initMapView sets aMap, listener creates geocoderSearch and registers
        // callbacks, and setMapData then uses both.
        initMapView()
        listener()
        setMapData()
    }

    private fun initMapView() {

        // The map and its UiSettings are fetched once; the settings below are applied on every
        // call.
        if (aMap == null) {
            aMap = mMapView.getMap()
            mUiSettings = aMap!!.getUiSettings()
        }

        mUiSettings!!.setScaleControlsEnabled(false)
        mUiSettings!!.setCompassEnabled(false)
        mUiSettings!!.setRotateGesturesEnabled(false)
        mUiSettings!!.setTiltGesturesEnabled(false)
        mUiSettings!!.setZoomControlsEnabled(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        smoothMarker?.setMoveListener(null)
        smoothMarker?.destroy()
        mMapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume()
    }

    private fun listener() {
        // setAddressGeoCode and setStopMarker both use this instance, so listener() must run
        // before setMapData.
        geocoderSearch = GeocodeSearch(this)
        geocoderSearch!!.setOnGeocodeSearchListener(this)
        aMap!!.setOnMarkerClickListener(this)
        ivPlay.setOnClickListener {
            startMove()
        }
        ivBack.setOnClickListener {
            finish()
        }
        // Reverses the visibility swap done by setStopMarker and restores the normal icon on the
        // highlighted stop.
        ivClose.setOnClickListener {
            if (markerCurrStop != null) {
                markerCurrStop!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map4))
            }
            ivClose.visibility = View.GONE
            tvStopInfo.visibility = View.GONE
            llStopTime.visibility = View.GONE
            llTime.visibility = View.VISIBLE
            tvStart.visibility = View.VISIBLE
            tvEnd.visibility = View.VISIBLE
            llInfo.visibility = View.VISIBLE
        }
    }

    private fun addPolylineInPlayGround() {
        // With fewer than two points nothing is drawn and mPolyline stays null, which makes
        // startMove show its error toast and lets changeCamera move the camera.
        if (pointsList.size < 2) {
            return
        }
        mPolyline = aMap!!.addPolyline(PolylineOptions()
                .setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.custtexture))
                .addAll(pointsList)
                .useGradient(true)
                .width(18f))

        // Only the first and last points go into the bounds, not every track point, and the
        // framing uses 100 pixels of padding.
        val latLngBounds = LatLngBounds.Builder()
        latLngBounds.include(pointsList[0])
        latLngBounds.include(pointsList[pointsList.size - 1])
        aMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 100))
    }

    private fun setMapData() {
        // When no trip info is set, the screen keeps its layout defaults and nothing is drawn.
        if (TrackUtils.trackMapInfo != null) {
            tvTitle.setText(TrackUtils.trackMapInfo!!.truckNo)
            tvStart.setText(TrackUtils.trackMapInfo!!.startAddress + TrackUtils.trackMapInfo!!.startAddressDetail)
            tvEnd.setText(TrackUtils.trackMapInfo!!.endAddress + TrackUtils.trackMapInfo!!.endAddressDetail)

            // Any status not listed in these branches leaves the time, mileage and speed views as
            // they are in the layout.
            when (TrackUtils.trackMapInfo!!.status) {
                1 -> {
                    tvTime.setText("--")
                    tvMileage.setText("--")
                    tvTime3.setText("--")
                    tvTime2.setText("--")
                }
                2 -> {
                    val currDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())//当前日期
                    tvTime.setText(TrackUtils.trackMapInfo!!.loadTime + "-" + currDate)
                    tvMileage.setText("" + TrackUtils.trackMapInfo!!.distance)
                    tvMileage.setText("--")
                    tvTime3.setText("--")
                    tvTime2.setText("--")
                }
                3,4,7,9,10,11 -> {
                    tvTime.setText(TrackUtils.trackMapInfo!!.loadTime + "-" + TrackUtils.trackMapInfo!!.unLoadTime)
                    tvMileage.setText("" + TrackUtils.trackMapInfo!!.distance)
                    tvTime2.setText(TrackUtils.dateDiff2(TrackUtils.trackMapInfo!!.loadTime, TrackUtils.trackMapInfo!!.unLoadTime, "yyyy-MM-dd HH:mm:ss"))
                    // The speed is distance divided by this length, formatted with two decimals:
                    // for example 120 over 2.5 gives "48.00", and 0.5 would show as ".50" because
                    // the pattern has no required integer digit.
                    val timeLength = TrackUtils.dateDiff3(TrackUtils.trackMapInfo!!.loadTime, TrackUtils.trackMapInfo!!.unLoadTime, "yyyy-MM-dd HH:mm:ss")
                    Logger.e("时间", "timeLength:"+timeLength)
                    var speed = TrackUtils.trackMapInfo!!.distance / timeLength
                    val df = DecimalFormat("#.00")
                    tvTime3.setText("" + df.format(speed))
                }
            }
            // readLatLngs must fill pointsList before the polyline is drawn; the start-address
            // geocode then begins the chain that also places the end marker.
            readLatLngs()
            addPolylineInPlayGround()
            setMarker()
            setAddressGeoCode(TrackUtils.trackMapInfo!!.startAddress + TrackUtils.trackMapInfo!!.startAddressDetail, TrackUtils.trackMapInfo!!.startCountyCode)
        }
    }

    /**
     * The result is delivered asynchronously to onGeocodeSearched; the second argument is passed a
     * county code.
     */
    private fun setAddressGeoCode(addressName: String, cityName: String) {
        // 第一个参数表示地址，第二个参数表示查询的区域编码
        val query = GeocodeQuery(addressName, cityName)
        geocoderSearch!!.getFromLocationNameAsyn(query)// 设置异步地理编码请求
    }

    private fun setMarker() {
        // Each stop gets an icon_map4 marker whose object holds "startTime,endTime" and the status
        // "停车点"; onMarkerClick checks that status and setStopTime splits on that comma.
        for (bean in TrackUtils.trackMapInfo!!.stopListData) {
            aMap!!.addMarker(MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map4))
                    .position(LatLng(bean.lat, bean.lon))
                    .draggable(true)).`object` = MarkerInfo(bean.stopStartTime + "," + bean.stopEndTime, "停车点")
        }
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        // Only stop markers carry a MarkerInfo; a click on the start, end or car marker is
        // consumed and changes nothing.
        val markerInfo = marker!!.`object` as? MarkerInfo ?: return true
        // Unhighlights the previous stop, highlights this one and records it before the details
        // are shown; returning true tells the map the click is handled.
        if ("停车点" == markerInfo.status) {
            if (markerCurrStop != null) {
                markerCurrStop!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map4))
            }
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map3))
            markerCurrStop = marker
            setStopMarker(markerInfo.time)
        }
        return true
    }

    /**
     * Switches the bottom panel to stop details; the stop time is written right away, while the
     * address arrives later in onRegeocodeSearched.
     */
    private fun setStopMarker(time: String) {
        ivClose.visibility = View.VISIBLE
        tvStopInfo.visibility = View.VISIBLE
        llStopTime.visibility = View.VISIBLE
        llTime.visibility = View.GONE
        tvStart.visibility = View.GONE
        tvEnd.visibility = View.GONE
        llInfo.visibility = View.GONE

        if (markerCurrStop != null) {
            val options: MarkerOptions = markerCurrStop!!.getOptions()!!
            var lat: Double = options.getPosition().latitude
            var lon: Double = options.getPosition().longitude
            val query = RegeocodeQuery(LatLonPoint(lat, lon), 200f,
                    GeocodeSearch.AMAP)// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            geocoderSearch!!.getFromLocationAsyn(query)
            setStopTime(time)
        }
    }

    private fun setStopTime(time: String) {
        // The string must contain a comma, as setMarker builds it, or split[1] throws; the text
        // reads "停车", then the minutes from dateDiff, then the stop start time.
        val split = time.split(",")
        val dateDiff = TrackUtils.dateDiff(split[0], split[1], "yyyy-MM-dd HH:mm:ss")
        tvStopTime.setText("停车" + dateDiff + " 分钟 | " + split[0] + "停车")
    }

    /**
     * Draws a circle with a 25000-metre radius and a translucent red dotted outline; used at both
     * the geocoded start and end points.
     */
    private fun setCircle(latLng: LatLng) {
        aMap!!.addCircle(CircleOptions()
                .center(latLng)
                .setStrokeDottedLineType(AMapPara.DOTTEDLINE_TYPE_SQUARE)
                .radius(25000.0)
                .strokeColor(Color.argb(100, 255, 1, 1))
                .strokeWidth(10f))
    }

    /**
     * A press while a run exists toggles pause and resume; otherwise it starts a new run from the
     * track's first point.
     */
    fun startMove() {

        // mPolyline is only set when pointsList has at least two points, which also keeps the
        // index accesses below in range.
        if (mPolyline == null) {
            Toast.makeText(this, "路线错误", Toast.LENGTH_SHORT).show()
            return
        }
        val latLngBounds = LatLngBounds.Builder()
        latLngBounds.include(pointsList[0])
        latLngBounds.include(pointsList[pointsList.size - 1])
        aMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 50))

        if (isStart) {
            if (isMove) {
                isMove = false
                smoothMarker!!.stopMove()
                ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_play))
            } else {
                isMove = true
                smoothMarker!!.startSmoothMove()
                ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_stop2))
            }
            return
        }

        // Starting a new run: both flags go true before the overlay is created or shown again.
        ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_stop2))
        isStart = true
        isMove = true

        // The overlay and its car marker are built once; later runs reuse them and only make the
        // car visible again.
        if (smoothMarker == null) {
            marker = aMap!!.addMarker(MarkerOptions().icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_car)).anchor(0.5f, 0.5f))
            smoothMarker = MovingPointOverlay(aMap, marker)

            // The callback receives the remaining distance and switches to the UI thread before
            // touching views; once that distance drops below 1 the car is hidden and both flags
            // are cleared, so the next press starts a fresh run.
            smoothMarker!!.setMoveListener {
                try {
                    this@TrackMapActivity.runOnUiThread {
                        if (it < 1) {
                            smoothMarker!!.setVisible(false)
                            ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_play))
                            isStart = false
                            isMove = false
                        }
                    }
                } catch (e: Throwable) {
                    (e as java.lang.Throwable).printStackTrace()
                }
            }
        } else {
            smoothMarker!!.setVisible(true)
        }

        // The nearest track index to the first point is normally 0, so the whole track plays; that
        // element is set to the reference point, and subList is a live view from that index to the
        // end.
        val latLng = pointsList.get(0)
        val pair = SpatialRelationUtil.calShortestDistancePoint(pointsList, latLng)
        pointsList.set(pair.first, latLng)
        val startList = pointsList.subList(pair.first, pointsList.size)

        smoothMarker!!.setPoints(startList)
        // The total duration is fixed, so a longer track makes the car move faster.
        smoothMarker!!.setTotalDuration(80)
        smoothMarker!!.startSmoothMove()
    }

    /**
     * This appends without clearing, so it relies on being called only once, from setMapData.
     */
    private fun readLatLngs() {
        for (i in 0 until TrackUtils.trackMapInfo!!.allListData.size) {
            pointsList.add(LatLng(TrackUtils.trackMapInfo!!.allListData[i].lat, TrackUtils.trackMapInfo!!.allListData[i].lon))
        }
    }

    /**
     * On success the stop address, or a placeholder if none was found, is shown in tvStopInfo; on
     * failure the code only logs, and the earlier text stays.
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                stopAddress = result.getRegeocodeAddress().getFormatAddress()
                tvStopInfo.setText("停靠点: " + stopAddress)
            } else {
                stopAddress = "暂时没搜到相关数据"
                tvStopInfo.setText("停靠点: " + stopAddress)
            }
        } else {
            Logger.e("map", "你地理编码错误" + rCode)
        }
    }

    /**
     * Serves both forward lookups: the first usable result places the start, and every later one
     * places the end.
     */
    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size > 0) {
                val address = result.getGeocodeAddressList().get(0)
                if (address != null) {
                    // The flag is cleared before the end-address lookup is sent, so its answer
                    // takes the else branch; icon_map1 and icon_map5 markers are stacked at the
                    // same point.
                    if (isStartAddress) {
                        isStartAddress = false
                        val latLng = LatLng(address.latLonPoint.latitude, address.latLonPoint.longitude)
                        markerStart = aMap!!.addMarker(MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map1))
                                .position(latLng)
                                .draggable(true))
                        aMap!!.addMarker(MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map5))
                                .position(latLng)
                                .draggable(true))

                        setCircle(latLng)
                        setAddressGeoCode(TrackUtils.trackMapInfo!!.endAddress + TrackUtils.trackMapInfo!!.endAddressDetail, TrackUtils.trackMapInfo!!.endCountyCode)
                        // Zoom 7, tilt 30 and bearing 0 around the start point; changeCamera
                        // applies it only when there is no track to frame.
                        val update = CameraUpdateFactory.newCameraPosition(CameraPosition(
                                latLng, 7f, 30f, 0f))
                        changeCamera(update)
                    } else {
                        // The end point gets icon_map2 and icon_map5 markers and the same circle
                        // as the start, but the camera is left unchanged.
                        val latLng = LatLng(address.latLonPoint.latitude, address.latLonPoint.longitude)
                        markerEnd = aMap!!.addMarker(MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map2))
                                .position(LatLng(address.latLonPoint.latitude, address.latLonPoint.longitude))
                                .draggable(true))
                        aMap!!.addMarker(MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map5))
                                .position(latLng)
                                .draggable(true))
                        setCircle(latLng)
                    }
                }
            }
        }
    }

    private fun changeCamera(update: CameraUpdate) {
        // With two or more points, addPolylineInPlayGround has already animated the camera to the
        // track, and that framing is kept.
        if (pointsList.size < 2) {
            aMap!!.moveCamera(update)
        }
    }
}
