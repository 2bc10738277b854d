/*
 * Shows zones on an AMap map and lets the user search and open them. On creation it requests
 * location updates and posts to the zonelist endpoint. The JSON reply becomes the Zone list, and
 * each zone gets a marker with the Zone attached as the marker's object. The first location fix
 * centres the camera at zoom 10 and shuts the location proxy down. Tapping a marker shows a window
 * built by getInfoWindow, and tapping that window opens ZoneMapActivity with the zone as JSON.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.zenmerix.widget.CircleImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RoutePlanActivity extends Activity implements AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, View.OnClickListener {

	/**
	 * The map view needs this activity's onCreate, onResume, onPause, onSaveInstanceState and
	 * onDestroy forwarded to it, as the overrides below do.
	 */
	private MapView mapview;
	private ImageView ivBack;
	private ImageView ivFind;
	private EditText etFind;
	/**
	 * Markers are kept in the order they were added, and find() stops at the first name match in
	 * this order.
	 */
	private List<Marker> markersList = new ArrayList<Marker>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_route_plan);
		mapview = (MapView) findViewById(R.id.map);
		mapview.onCreate(savedInstanceState);
		ivBack = (ImageView) findViewById(R.id.route_plan_iv_back);
		ivFind = (ImageView) findViewById(R.id.route_plan_iv_find);
		etFind = (EditText) findViewById(R.id.et_route_plan_find);
		ivBack.setOnClickListener(this);
		ivFind.setOnClickListener(this);
		etFind.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		init();// 初始化地图相关参数和方法
	}

	private AMap amap;
	private UiSettings mUiSettings;
	private LocationManagerProxy locationManager;
	private AMapLocation location;

	private void init() {
		// This guard means the map listeners, the location request and the zone load are set up
		// once per map instance.
		if (amap == null) {
			amap = mapview.getMap();
			mUiSettings = amap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			amap.setOnMarkerClickListener(this);
			amap.setInfoWindowAdapter(this);
			amap.setOnInfoWindowClickListener(this);
			locationManager = LocationManagerProxy.getInstance(this);
			// 定位更新：间隔 10000 毫秒，最小距离 20 米
			locationManager.requestLocationUpdates("lbs", 10000, 20, this);
			loadZoneListInfo();
		}
	}

	private void addMarkerToMap() {
		for (Zone z : list) {
			// A marker sits at the midpoint of the zone's two corner points, e.g. latitudes 30.0
			// and 30.2 give 30.1. A zone with a value that does not parse as a number gets no marker
			// and a toast; the others still get theirs.
			double lat, lon;
			try {
				lat = (Double.parseDouble(z.getLatitude()) + Double.parseDouble(z.getLatitude1())) / 2;
				lon = (Double.parseDouble(z.getLongitude()) + Double.parseDouble(z.getLongitude1())) / 2;
			} catch (NumberFormatException e) {
				AppUtil.showToastMsg(this, "亲，加载失败");
				continue;
			}
			// Title and snippet are left empty because the window content comes from
			// getInfoWindow. setObject lets the marker and window callbacks recover the Zone.
			Marker marker = amap.addMarker(new MarkerOptions().draggable(true).title("").snippet("")
					.position(new LatLng(lat, lon))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
			marker.setObject(z);
			markersList.add(marker);
		}
	}

	/**
	 * Stays null until a non-empty zonelist reply parses, and addMarkerToMap iterates it, so it is
	 * only called after this is assigned.
	 */
	protected List<Zone> list;

	private void loadZoneListInfo() {
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("sid", SystemManger.timeid);
		http.post(Constance.HTTP_REQUEST_URL + "zonelist", new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				// A null or empty reply leaves the list null and the map without markers.
				if (o != null && !"".equals(o)) {
					try {
						Type t = new TypeToken<List<Zone>>() {
						}.getType();
						list = (List<Zone>) AppUtil.fromJsonToObject(o.toString(), t);
						// Copies each zone's id into its zoneId field before the markers are
						// built.
						for (Zone z : list) {
							z.setZoneId(z.getId());
						}
						addMarkerToMap();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("", (e.getCause() != null ? e.getCause().getMessage() : e.getMessage())
								+ "======");
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapview.onPause();
		// Updates are removed here, and onResume does not request them again, because init only
		// runs from onCreate.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapview.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapview.onDestroy();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}

	/**
	 * These plain Android location callbacks are left empty, and only the AMapLocation overload
	 * below acts.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// The first non-null fix is stored and centres the camera. The proxy is then destroyed, so
		// later movement does not recentre the map.
		if (aMapLocation != null) {
			location = aMapLocation;
			amap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location
					.getLongitude()), 10));
			locationManager.destory();
		}
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null here leaves the whole window to the view from getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated for every window shown. The picture is loaded from
		// Constance.HTTP_URL followed by the zone's pic path.
		View view = getLayoutInflater().inflate(R.layout.zone_window, null);
		Zone zone = (Zone) marker.getObject();
		CircleImageView pic = (CircleImageView) view.findViewById(R.id.iv_zone_window_pic);
		TextView tvName = (TextView) view.findViewById(R.id.tv_zone_window_name);
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(pic, Constance.HTTP_URL + zone.getPic());
		tvName.setText(zone.getName());
		return view;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Zone zone = (Zone) marker.getObject();
		Intent intent = new Intent(RoutePlanActivity.this, ZoneMapActivity.class);
		Type t = new TypeToken<Zone>() {
		}.getType();
		intent.putExtra("zone", AppUtil.toJsonString(zone, t));
		startActivity(intent);
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false keeps the map's default marker handling, which opens the info window.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.route_plan_iv_back:
			finish();
			break;
		case R.id.route_plan_iv_find:
			find();
			break;
		}
	}

	private void find() {
		String search = etFind.getText().toString();
		// Empty input gets a prompt toast and no search is made.
		if (search == null || search.equals("")) {
			AppUtil.showToastMsg(this, "亲，请输入景点名称");
		} else {
			boolean isHave = false;
			if (markersList.size() != 0) {
				for (Marker m : markersList) {
					Zone zone = (Zone) m.getObject();
					// This is a case-sensitive substring match, so typing "Lake" finds a zone
					// named "West Lake".
					if (zone.getName().contains(search)) {
						isHave = true;
						m.showInfoWindow();
						// These parses do not throw, because markers exist only for zones whose
						// four coordinates parsed in addMarkerToMap.
						double lat = (Double.parseDouble(zone.getLatitude()) + Double.parseDouble(zone
								.getLatitude1())) / 2;
						double lng = (Double.parseDouble(zone.getLongitude()) + Double.parseDouble(zone
								.getLongitude1())) / 2;
						amap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10));
						// The keyboard is hidden only when a match was found.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etFind.getWindowToken(), 0);
						break;
					}
				}
			}
			if (!isHave) {
				AppUtil.showToastMsg(this, "亲，未搜索到任何景点");
			}
		}
	}
}
