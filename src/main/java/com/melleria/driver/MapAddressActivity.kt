/*
 * Lets the user pick an address on an AMap map and posts the chosen one on the LiveEventBus
 * channel "event_info". The activity locates the device once, and onLocationChanged runs a keyword
 * POI search around that fix. onPoiSearched keeps only the answer to the latest query and hands it
 * to poiResultSuccess, which fills the list, selects the first item and centres the map on it with
 * a marker. Tapping a list item moves the selection and the marker, and each keystroke starts a
 * new search. lat/lng, query, listInfo and currInfo are shared between these steps, and mMapView
 * must be given every lifecycle event.
 */
package com.melleria.driver

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jwsk.location_report.LocationUtils
import com.melleria.driver.adapter.AddressAdapter
import com.melleria.driver.utils.Logger
import com.melleria.driver.utils.MapAddressInfo
import com.melleria.driver.utils.StatusBarUtil
import com.melleria.driver.utils.StringUtils

import kotlinx.android.synthetic.main.activity_map.*

class MapAddressActivity : AppCompatActivity(), PoiSearch.OnPoiSearchListener,
    AddressAdapter.AddressCallback, Inputtips.InputtipsListener, AMapLocationListener {
    // Copied onto the selected MapAddressInfo at submit so receivers of "event_info" can tell
    // which request the address answers.
    var tag = ""
    var method = ""
    var addressAdapter: AddressAdapter? = null
    var aMap: AMap? = null
    var mUiSettings: UiSettings? = null
    // Current centre. It biases every POI search and positions the marker.
    var lat = 0.0
    var lng = 0.0
    // One list that is cleared and refilled in place on each search, then handed to the adapter.
    var listInfo: java.util.ArrayList<MapAddressInfo> = java.util.ArrayList()
    // The latest search. onPoiSearched compares each response with it to drop stale ones.
    var query: PoiSearch.Query? = null
    var poiSearch: PoiSearch? = null
    var snippet: String? = null
    var lp: LatLonPoint? = null
    // Used only as the city for input-tip queries.
    var currCity: String = "北京"
    var viewMapTag: View? = null
    var bitmapDescriptor: BitmapDescriptor? = null
    var tvMapName: TextView? = null
    var curPoiName: String = ""
    // The selected address, or null when the keyword was cleared. It is what gets posted at
    // submit.
    var currInfo: MapAddressInfo? = null
    var isMove: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        StatusBarUtil.transparencyBar(this)
        // The string template turns a missing extra into the text "null", so tag is never Kotlin
        // null.
        tag = "${intent.getStringExtra("tag")}"
        method = "${intent.getStringExtra("method")}"
        lat = intent.getDoubleExtra("lat", 0.0)
        lng = intent.getDoubleExtra("lng", 0.0)
        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.StatusBarLightMode(this)
        // The MapView gets onCreate before initMapView reads its map.
        mMapView.onCreate(savedInstanceState)
        initMapView()
        initRcyc()
        listener()
        // The fix arrives in onLocationChanged, which starts the first search.
        LocationUtils.getLocation(this, this)
    }

    private fun initRcyc() {
        addressAdapter = AddressAdapter(this, this)
        recycler.setLayoutManager(LinearLayoutManager(this))
        recycler.adapter = addressAdapter
    }

    // This override and the three after it forward the activity lifecycle to mMapView, as the AMap
    // MapView requires.
    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    private fun initMapView() {
        // The map and its UiSettings are fetched once. Every later aMap!! and mUiSettings!! relies
        // on this having run in onCreate.
        if (aMap == null) {
            aMap = mMapView.getMap()
            mUiSettings = aMap!!.getUiSettings()// 实例化UiSettings类对象
        }
        // 通过aMap对象设置一系列属性
        mUiSettings!!.isScaleControlsEnabled = false//比例尺
        mUiSettings!!.isCompassEnabled = false//指南针
        mUiSettings!!.isRotateGesturesEnabled = false//zuoyou旋转
        mUiSettings!!.isTiltGesturesEnabled = false//上下旋转
        mUiSettings!!.isZoomControlsEnabled = false//+-
    }

    private fun listener() {
        // When an item is selected, tag and method are written into it before it is posted. When
        // nothing is selected, null is posted and the screen still closes.
        tvSubmit.setOnClickListener {
            val intent = Intent()
            val info=currInfo
            if(info!=null){
                info.tag=tag
                info.method=method
                intent.putExtra("info",info)
            }
            LiveEventBus.get<MapAddressInfo>("event_info").post(currInfo)
            finish()
        }
        ivBack.setOnClickListener {
            finish()
        }
        // Asks for a fresh fix, whose result runs another search by the POI name found there.
        rlLocation.setOnClickListener {
            LocationUtils.getLocation(this, this)
        }

        etKeyWord.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Every keystroke starts a new asynchronous POI search without cancelling the previous
            // one; onPoiSearched drops the answers to any but the latest query.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                poiSearch(StringUtils.checkEditText(etKeyWord))
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    fun poiSearch(keyWord: String) {
        Logger.e("jrq","====keyWord======"+keyWord)
        // An empty keyword clears the list and selection. Setting query to null means any late
        // response no longer matches and is ignored.
        if ("" == keyWord) {
            listInfo.clear()
            currInfo=null
            query = null
            addressAdapter!!.setDataList(listInfo)
        } else {
            // Keyword only, with empty type and city. Results come back as page 1 with at most 10
            // items.
            query = PoiSearch.Query(keyWord, "", "")
            query!!.setPageSize(10)// 设置每页最多返回多少条poiitem
            query!!.pageNum = 1//设置查询页码
            query!!.extensions = "all"//返回基础+详细信息
            query!!.requireSubPois(true)//是否返回子节点数据
            // The search is biased around the current lat/lng. These start as the intent extras
            // (0.0 when absent) and change with each location fix and each item centred.
            query!!.location = LatLonPoint(lat, lng)//中心点

            poiSearch = PoiSearch(this, query)
            poiSearch!!.setOnPoiSearchListener(this)
            poiSearch!!.searchPOIAsyn()
        }
    }

    override fun onPoiSearched(result: PoiResult?, rcode: Int) {
        try {
            if (rcode == AMapException.CODE_AMAP_SUCCESS) {
                // A null result on success throws here, and the exception is caught and only
                // printed.
                if (result!!.query == query) poiResultSuccess(result)
            }else{
                Log.e("jrq", "===错误==$rcode")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, rcode: Int) {
    }

    // Builds one MapAddressInfo per POI and skips POIs without coordinates. The first entry is
    // then selected and centred.
    private fun poiResultSuccess(result: PoiResult) {
        listInfo.clear()
        val poiItems = result.pois// 取得第一页的poiitem数据
        for (item in poiItems) {
            if (item.latLonPoint != null) {
                snippet = ""
                // The stored snippet is the POI's snippet followed by its title.
                snippet = item.snippet + item.title
                var adcode = "0"
                if (item.adCode != null && item.adCode.isNotEmpty()) {
                    // Replaces the last two digits with "00". For example, adCode "110105" gives
                    // "1101" + "00" = "110100". Without an adCode the value stays "0".
                    adcode = item.adCode.substring(0, item.adCode.length - 2) + "00"
                }
                val info = MapAddressInfo(
                    item.latLonPoint.latitude,
                    item.latLonPoint.longitude,
                    item.title,
                    item.provinceName,
                    item.cityName,
                    item.adName,
                    item.provinceCode,
                    adcode,
                    item.adCode,
                    snippet
                )
                listInfo.add(info)
            }
        }
        // With no usable POIs, nothing is centred and currInfo is left as it was.
        if (listInfo.size > 0) {
            listInfo[0].isSelect = true
            setCentre(listInfo[0])
            currInfo=listInfo[0]
        }

        addressAdapter!!.setDataList(listInfo)
        recycler.scrollToPosition(0)
    }


    // Moving lat/lng here also shifts the centre of the next keyword search. title!! throws if the
    // POI had no title.
    fun setCentre(addressInfo: MapAddressInfo) {
        lat = addressInfo.lat
        lng = addressInfo.lon
        curPoiName = addressInfo.title!!
        setMapTag()
        aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))
    }


    // Recentres at zoom 15 on the current lat/lng without redrawing the marker.
    fun moveCamera() {
        aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))
    }

    fun setMapTag() {
        // Clearing every overlay keeps a single marker on the map.
        aMap!!.clear()
        if (bitmapDescriptor != null) {
            bitmapDescriptor = null
        }
        viewMapTag = View.inflate(this, R.layout.map_address_tag, null)
        tvMapName = viewMapTag!!.findViewById(R.id.tvMapName)
        tvMapName!!.text = curPoiName
        // The icon is rendered from an inflated layout that shows the POI name. Anchor (0.5, 0.5)
        // puts the view's centre on the point.
        bitmapDescriptor = BitmapDescriptorFactory.fromView(viewMapTag)
        val markerOption = MarkerOptions()
            .icon(bitmapDescriptor)
            .position(LatLng(lat, lng))
            .anchor(0.5f, 0.5f)
            .draggable(false)
        aMap!!.addMarker(markerOption)
    }

    // Selection flags are swapped only when a previous item was selected. In every case the tapped
    // item becomes currInfo, the list is redrawn and the map centres on it.
    override fun itemOnClick(info: MapAddressInfo?) {
        if(currInfo!=null){
            currInfo!!.isSelect=false
            info!!.isSelect=true
        }
        currInfo=info
        addressAdapter!!.notifyDataSetChanged()
        setCentre(currInfo!!)
    }

    fun inputtipsQuerySearch(keyWord: String) {
        if(currInfo!=null){
            currInfo=null
        }
        // An empty keyword only empties the list. A non-empty one asks for input tips around
        // currCity without restricting results to it.
        if ("" == keyWord) {
            listInfo.clear()
            addressAdapter!!.setDataList(listInfo)
        } else {
            isMove = false
            val query = InputtipsQuery(keyWord, currCity)
            query.cityLimit = false//限定城市
            val inputquery = Inputtips(this, query)
            inputquery.setInputtipsListener(this)
            inputquery.requestInputtipsAsyn()
        }
    }

    // Only reacts to failure, with a short "no matching data" toast. tipList is not read.
    override fun onGetInputtips(tipList: MutableList<Tip>?, rCode: Int) {
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            Toast.makeText(this, "无匹配数据", Toast.LENGTH_SHORT).show()
        }
    }

    // Each outcome stops location updates, so every request yields at most one fix and one search.
    override fun onLocationChanged(location: AMapLocation?) {
        var poiName = "天安门"
        try {
            if (location == null) {
                Logger.e("高德定位", "===null")
                LocationUtils.stopLocation()
            } else if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                Logger.e("高德定位", "===高德定位失误" + location.getErrorCode())
                LocationUtils.stopLocation()
            } else {
                poiName = location.poiName
                lat = location.latitude
                lng = location.longitude
                Log.e(
                    "jrq",
                    location.poiName + "==高德sdk定位===onSuccess====" + location.latitude + "\n" + location.longitude
                )
                LocationUtils.stopLocation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs on every outcome. When location is null, has an error code or throws, the
        // search falls back to the default "天安门". On success it searches the POI name around
        // the fix.
        poiSearch(poiName)
    }
}
