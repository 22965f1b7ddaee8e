/* Stand-in for the Baidu search SDK's forward geocoding result; the stand-in GeoCoder never makes one. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
