package com.melleria.driver.utils

/**
 * 地图标记附带的信息：time 为 "开始时间,结束时间"，status 为标记类型（如 "停车点"）
 */
class MarkerInfo(var time: String, var status: String)
