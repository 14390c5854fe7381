package com.bridevia.classes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

/**
 * Coordinate conversion and the navigation intents of the Baidu, Gaode and Tencent map apps.
 */
public class Native {

	static String tag = "Native";

	/**
	 * Semi-major axis in metres of the Krasovsky 1940 ellipsoid that GCJ-02 is based on.
	 */
	static final double A = 6378245.0;
	/**
	 * First eccentricity squared of the same ellipsoid.
	 */
	static final double EE = 0.00669342162296594323;

	/**
	 * WGS-84 to GCJ-02 ({lat, lon}); points outside China are returned unchanged.
	 */
	public static double[] gps84_to_gcj02(double lat, double lon) {
		// A rough longitude/latitude box around China; points inside the box but outside China are
		// still shifted.
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[]{lat, lon};
		}
		// Offsets in metres, from the point's distance to 105°E, 35°N.
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Metres to degrees of latitude: divided by the meridian radius A(1−EE)/(1−EE·sin²φ)^1.5
		// times π/180.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		// Metres to degrees of longitude: divided by the parallel's radius A/√(1−EE·sin²φ)·cosφ
		// times π/180.
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[]{lat + dLat, lon + dLon};
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}

	public static void toBaiDu(Context context, String origin, String destination, String mode, String region,
							   String origin_region, String destination_region, String sy, String index,
							   String target, String coord_type) {
		// Arguments after the address are name, value pairs in order.
		open(context, "baidumap://map/direction?", "origin", origin, "destination", destination, "mode", mode,
				"region", region, "origin_region", origin_region, "destination_region", destination_region,
				"sy", sy, "index", index, "target", target, "coord_type", coord_type);
	}

	public static void toTencent(Context context, String type, String from, String fromcoord, String to,
								 String tocoord) {
		open(context, "qqmap://map/routeplan?", "type", type, "from", from, "fromcoord", fromcoord,
				"to", to, "tocoord", tocoord);
	}

	public static void toGaoDe(Context context, String sourceApplication, String sid, String slat, String slon,
							   String sname, String did, String dlat, String dlon, String dname, String dev,
							   String t) {
		open(context, "amapuri://route/plan/?", "sourceApplication", sourceApplication, "sid", sid,
				"slat", slat, "slon", slon, "sname", sname, "did", did, "dlat", dlat, "dlon", dlon,
				"dname", dname, "dev", dev, "t", t);
	}

	/**
	 * Starts a VIEW intent on the address with the name/value pairs, values URL-encoded.
	 */
	private static void open(Context context, String address, String... pairs) {
		try {
			StringBuilder sb = new StringBuilder(address);
			// Needs an even count of name, value pairs; an odd count or a null value throws, is
			// logged, and nothing is opened.
			for (int i = 0; i < pairs.length; i += 2) {
				// The first pair follows the address directly, so the address ends with '?'. Only
				// values are encoded; names go in as written.
				sb.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
			// With no app for the scheme this throws; it is only logged.
			context.startActivity(intent);
		} catch (Exception e) {
			Logs.add(tag, e);
		}
	}
}
