/*
 * Holds one picked map point: coordinates, a title, and province, city and county names and codes
 * with a detail line, all set by the constructor. The coordinates, title, tag, method and isSelect
 * fields are public and can be changed after construction. tag, method and isSelect are not
 * constructor arguments, so they start as null, null and false.
 */
package com.melleria.driver.utils;

import java.io.Serializable;

/**
 * 地图选点的地址信息，选中后通过 LiveEventBus 的 "event_info" 发出
 */
public class MapAddressInfo implements Serializable {
    public double lat;
    public double lon;
    public String title;
    public String tag;
    public String method;
    public boolean isSelect;
    /**
     * The region names, codes and detail are final and fixed at construction. Only the names and
     * the detail have getters; the three codes have none.
     */
    private final String provinceName;
    private final String cityName;
    private final String countyName;
    private final String provinceCode;
    private final String cityCode;
    private final String countyCode;
    private final String addressDetail;

    public MapAddressInfo(double lat, double lon, String title, String provinceName, String cityName,
                          String countyName, String provinceCode, String cityCode, String countyCode,
                          String addressDetail) {
        this.lat = lat;
        this.lon = lon;
        this.title = title;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.countyName = countyName;
        this.provinceCode = provinceCode;
        this.cityCode = cityCode;
        this.countyCode = countyCode;
        this.addressDetail = addressDetail;
    }

    public String getTitle() {
        return title;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    /**
     * Reads isSelect under the name getSelect, although the field itself is also public.
     */
    public boolean getSelect() {
        return isSelect;
    }
}
