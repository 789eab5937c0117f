package com.melleria.driver.utils

import com.google.gson.Gson
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

object TrackUtils {
    var trackMapInfo : TrackMapInfo? = null

    /**
     * 解析轨迹地图信息，解析失败时置为 null
     *
     * @param info 轨迹地图信息的 JSON 字符串
     */
    fun setTrackMapInfo(info : String?){
        try {
            // A null or empty input makes Gson return null rather than throw, so the field also
            // ends up null.
            trackMapInfo = Gson().fromJson(info, TrackMapInfo::class.java)
        } catch (e: java.lang.Exception) {
            trackMapInfo = null
        }
    }

    /**
     * 根据两个时间计算时间差
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param format    时间格式
     * @return 时间差中的分钟部分（不含整小时）
     */
    fun dateDiff(startTime: String, endTime: String, format: String?): Long {
        //按照传入的格式生成一个simpledateformate对象
        val df = SimpleDateFormat(format)
        var days: Long = 0 //天数
        var hours: Long = 0 //小时
        var minutes: Long = 0 //分钟
        var seconds: Long = 0 //秒

        //毫秒ms
        val diff = df.parse(endTime).time - df.parse(startTime).time
        // A negative diff yields negative parts, since % keeps the dividend's sign.
        days = diff / (1000 * 60 * 60 * 24)
        hours = diff % (1000 * 60 * 60 * 24) / (1000 * 60 * 60)
        minutes = diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60)
        seconds = diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60) / 1000
        // Only the minute part within the hour is returned, e.g. 5400000 ms (1h30m) gives 30.
        // Days, hours and seconds are computed but dropped.
        return minutes
    }


    /**
     * 根据两个时间计算时间差，解析失败时返回 "--"
     */
    fun dateDiff2(startTime: String, endTime: String, format: String?): String? {
        //用来保存最后返回的时间差字符串
        var diffTime = "--"
        try {
            //按照传入的格式生成一个simpledateformate对象
            val df = SimpleDateFormat(format)
            var hours: Long = 0 //小时
            var minutes: Long = 0 //分钟
            var seconds: Long = 0 //秒

            //毫秒ms
            val diff = df.parse(endTime).time - df.parse(startTime).time

            //不小于一小时，就用 总小时:分:秒 表示
            if (diff >= 1000 * 60 * 60) {
                // Hours are the total and are not reduced by days, e.g. 90000000 ms gives
                // "25:0:0".
                hours = diff / (1000 * 60 * 60)
                minutes = diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60)
                seconds = diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60) / 1000
                diffTime = "${hours}:${minutes}:${seconds}"
            } else {
                //不到1小时，就用mm:ss表示
                if (diff >= 1000 * 60) {
                    minutes = diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60)
                    seconds = diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60) / 1000
                    diffTime = "$minutes:$seconds"
                } else {
                    //不到1分钟，就用 秒:毫秒 表示
                    if (diff >= 1000) {
                        seconds = diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60) / 1000
                        // Here diff is under 60000, so this is the leftover milliseconds, e.g.
                        // 2500 ms gives "2:500". Values are not zero-padded.
                        diffTime = "$seconds:${diff - seconds * 1000}"
                    }
                }
            }
            // A diff under 1000 ms, including a negative one, falls through every branch and
            // returns "--".
            return diffTime
        } catch (e: java.lang.Exception) {
            return "--"
        }
    }

    /**
     * 根据两个时间计算时间差
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param format    时间格式
     * @return 时间差（小时，保留三位小数）
     */
    fun dateDiff3(startTime: String, endTime: String, format: String?): Double {
        //按照传入的格式生成一个simpledateformate对象
        val df = SimpleDateFormat(format)
        //毫秒ms
        val diff = df.parse(endTime).time - df.parse(startTime).time
        val df1 = DecimalFormat("#.000", DecimalFormatSymbols(Locale.US))
        // The double divisor makes the division fractional, e.g. 5400000 ms gives 1.5. The format
        // always uses a point, so the text parses back under any locale.
        return df1.format(diff / (1000 * 60 * 60 * 1.0)).toDouble()
    }
}
