/*
 * Computes the great-circle distance in metres between two Baidu fixes with the spherical law of
 * cosines.
 */
package com.sydanix.location.utils;

import com.baidu.location.BDLocation;

import java.util.Locale;

/**
 * 地图工具类
 */
public class MapUtils {

    public static Double getDistance(BDLocation location1, BDLocation location2) {

        double lat1 = location1.getLatitude() * (Math.PI / 180.0);//纬度1
        double lat2 = location2.getLatitude() * (Math.PI / 180.0);//纬度2
        double lon1 = location1.getLongitude() * (Math.PI / 180.0);//经度1
        double lon2 = location2.getLongitude() * (Math.PI / 180.0);//经度2

        final double EARTH_RADIUS = 6378.137;//地球近似半径，单位km
        // Math.min caps the cosine at 1 so rounding on identical points can't make acos return
        // NaN.
        double distance = Math.acos(Math.min(1.0, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1))) * EARTH_RADIUS;
        // Below 1 km the metres come back unrounded; from 1 km up they're rounded to 2 decimals,
        // e.g. 1.234567 km gives 1234.57.
        if (distance < 1) {
            //返回的是m
            return distance * 1000;
        } else {
            //返回的是m，保留2位小数
            return Double.valueOf(String.format(Locale.US, "%.2f", distance * 1000));
        }
    }
}
