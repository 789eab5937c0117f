/*
 * Runs one-shot AMap location requests through a single shared client. Each getLocation call first
 * calls onDestroy on any previous client, then builds, configures and starts a new one on the
 * application context, so stopLocation reaches only the latest request.
 */
package com.jwsk.location_report

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

/**
 * 高德单次定位：结果交给调用方的监听，由其调用 stopLocation 停止
 */
object LocationUtils {
    private var client: AMapLocationClient? = null

    fun getLocation(context: Context, listener: AMapLocationListener) {
        client?.onDestroy()
        val option = AMapLocationClientOption()
        option.isOnceLocation = true
        client = AMapLocationClient(context.applicationContext).apply {
            setLocationOption(option)
            setLocationListener(listener)
            startLocation()
        }
    }

    fun stopLocation() {
        client?.stopLocation()
    }
}
