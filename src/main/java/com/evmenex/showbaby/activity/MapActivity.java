/*
 * Address picker: it starts a location client, turns each fix into a reverse-geocoding request and
 * lists the nearby points of interest from the reply. Tapping a list entry returns its address and
 * name to the caller with result code 102 and closes the screen. The right-hand toggle hides the
 * list and switches type to "2", in which case the back arrow also returns 102 with an empty
 * address. With type "1", back closes the screen without setting a result.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.MapAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends Activity implements View.OnClickListener,OnGetGeoCoderResultListener{

	ImageView hjr_left_imag;//返回键
	TextView hjr_center_text;//中间的标题
	
	TextView map_text;
	
	ImageView map_right;
	
	ListView map_list;
	MapAdapter adapter;
	/**
	 * True while the list is shown; the toggle flips it together with type.
	 */
	boolean isture=true;
	
	String type="1";
	/**
	 * Rows built from the latest reverse-geocode reply, each map holding name and address; null
	 * until the first successful reply.
	 */
	List<Map<String, Object>> list;
	
	LocationClient mLocClient;
	LocationClientOption option;// 定位参数对象，用来设置定位sdk的各种参数属性
	
	GeoCoder mSearch = null; //创建地址检索对象
	//创建poi检索对象
	PoiSearch mPoiSearch;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		init();
		map();
	}
 
	public void init()
	{
		hjr_center_text=(TextView)findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("选择地址");
		
		hjr_left_imag=(ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		
		map_text=(TextView)findViewById(R.id.map_text);
		
		map_right=(ImageView)findViewById(R.id.map_right);
		
		map_right.setOnClickListener(this);
	
		map_list=(ListView) findViewById(R.id.map_list);
		
		map_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				
				Intent intent=new Intent();
				// Address and name are joined with no separator, and the leading empty string
				// makes a null value appear as the text null instead of failing.
				intent.putExtra("address", ""+list.get(position).get("address")+list.get(position).get("name"));
				setResult(102, intent);
				finish();
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.hjr_left_imag) {
			
			if (type.equals("2")) {
				
				Intent intent=new Intent();
				intent.putExtra("address", "");
				setResult(102, intent);
			}
			finish();
			
		}else if (v.getId()==R.id.map_right) {
			
			if (isture) {
				
				map_right.setBackgroundResource(R.drawable.xuanzef);
				isture=false;
				map_list.setVisibility(View.GONE);
				
				type="2";
				
			}else {
				map_right.setBackgroundResource(R.drawable.xuanzet);
				isture=true;
				map_list.setVisibility(View.VISIBLE);
				type="1";
			}
			
		}
	}
	
	public void map () {
		mLocClient = new LocationClient(this); 
		
		option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// Requests a new fix, and with it a new reverse lookup, every 100 seconds while the client
		// runs.
		option.setScanSpan(100000);// 设置发起定位请求的间隔时间为100000ms
 
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				
				Log.i("位置", ""+location.getLatitude());
				
				// Each fix creates a new GeoCoder and replaces mSearch; this activity receives the
				// reply through onGetReverseGeoCodeResult.
				LatLng ptCenter = new LatLng(location.getLatitude(),
						location.getLongitude());
				// 反Geo搜索
				mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(MapActivity.this);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ptCenter));
 
			}
		});
		
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
		
		
	}
 
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null && result.getPoiList() != null) {
			Log.i("onGetReverseGeoCodeResult--->", ""+result.getPoiList().size());
		}
		
		// On success the whole list and adapter are rebuilt, so each new fix replaces the rows; an
		// error or a null result only shows a failure toast.
		if (result != null&&result.error == SearchResult.ERRORNO.NO_ERROR) {  
			list=new ArrayList<Map<String,Object>>();
			// Relies on getPoiList being non-null whenever error is NO_ERROR.
			for (int i = 0; i <result.getPoiList().size(); i++) {
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("name", result.getPoiList().get(i).name);
				map.put("address", result.getPoiList().get(i).address);
				list.add(map);
			}
			
			adapter=new MapAdapter(this, list);
			if (!list.isEmpty()) {
				Log.i("size=", ""+list.get(0).get("name")+list.size());
			}
			map_list.setAdapter(adapter);
			
		}
		else {  
			
			Toast.makeText(MapActivity.this, "获取地址失败", Toast.LENGTH_LONG).show();
		}
		
	}
}
