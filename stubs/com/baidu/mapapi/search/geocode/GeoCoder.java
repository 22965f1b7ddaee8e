/*
 * Stand-in for the Baidu search SDK's geocoder. Reverse geocoding is a server that cannot be had
 * here: the answer is computed from the small data file places.tsv beside this class (name,
 * address, latitude, longitude), the places within MAX_KM of the point, nearest first, delivered
 * on the main thread as the SDK does. No place that near gives RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {
	static final double MAX_KM = 5;
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng at = option.location;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		List<PoiInfo> near = new ArrayList<PoiInfo>();
		try {
			for (PoiInfo p : places()) {
				if (km(at, p.location) <= MAX_KM) {
					near.add(p);
				}
			}
		} catch (IOException e) {
			near.clear();
		}
		Collections.sort(near, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(km(at, a.location), km(at, b.location));
			}
		});
		result.poiList = near;
		result.error = near.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	private static List<PoiInfo> places() throws IOException {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				GeoCoder.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8));
		try {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split("\t");
				if (f.length < 4 || line.startsWith("#")) {
					continue;
				}
				PoiInfo p = new PoiInfo();
				p.name = f[0];
				p.address = f[1];
				p.location = new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3]));
				list.add(p);
			}
		} finally {
			in.close();
		}
		return list;
	}

	/** Great-circle distance in km. */
	static double km(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}
}
