/*
 * Shows a zone's commentary points on an offline MapWidget map with two layers, adding objects
 * only to the first. Entries come from the local database when any match the zone, and otherwise
 * from the server. Each entry becomes a map object whose id is its index in list, which is how a
 * touch finds its entry again. Touching an object opens a JieshuoPopup above the marker; the popup
 * follows map scrolling and hides before a zoom. Its click either plays the entry through the
 * bound PlayService or sends the user to download the zone.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.popwindow.JieshuoPopup;
import cn.com.alrelio.zenmerix.service.PlayService;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.FileUtil;

import com.google.gson.reflect.TypeToken;
import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.config.GPSConfig;
import com.ls.widgets.map.config.MapGraphicsConfig;
import com.ls.widgets.map.config.OfflineMapConfig;
import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.events.ObjectTouchEvent;
import com.ls.widgets.map.interfaces.MapEventsListener;
import com.ls.widgets.map.interfaces.OnLocationChangedListener;
import com.ls.widgets.map.interfaces.OnMapScrollListener;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapLayer;
import com.ls.widgets.map.model.MapObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ZoneMapActivity extends Activity implements OnMapTouchListener,
		MapEventsListener {
	/**
	 * Height of the marker drawable, set in initModel and subtracted from the popup's y so the
	 * popup sits above the marker icon rather than on it.
	 */
	private int offset = 0;

	private Zone zone;
	protected List<Jieshuo> list;
	private Context context;
	private RelativeLayout rlZoneMap;
	private JieshuoPopup jieshuoPopup;

	private static final int MAP_ID = 0;
	private static final long LAYER1_ID = 0;
	private static final long LAYER2_ID = 1;
	private MapWidget mapWidget;
	private BaseDao db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		// The database is opened before initMap because loadJieshuoData queries it from there.
		db = BaseDao.create(context);
		setContentView(R.layout.activity_zone_map);

		// The same layout the map widget is added to; it is also the popup's parent.
		rlZoneMap = (RelativeLayout) findViewById(R.id.rl_zone_map);

		String json = this.getIntent().getStringExtra("zone");
		Type type = new TypeToken<Zone>() {
		}.getType();
		zone = (Zone) AppUtil.fromJsonToObject(json, type);

		// Started and then bound, as in the other map screen; binder stays null until the
		// connection arrives.
		Intent service = new Intent("cn.com.alrelio.zenmerix.service.music");
		service.setPackage(getPackageName());
		startService(service);
		bindService(service, conn, Context.BIND_AUTO_CREATE);

		// initMap must run first, since the listeners are set on the widget it creates.
		initMap(savedInstanceState);
		initMapListeners();
	}

	private void handleOnMapScroll(MapWidget v, MapScrolledEvent e) {

		int dx = e.getDX();
		int dy = e.getDY();

		// The visible popup is shifted by the scroll delta so it stays over its marker.
		if (jieshuoPopup.isVisible()) {
			jieshuoPopup.moveBy(dx, dy);
		}
	}

	private void initMap(Bundle savedInstanceState) {
		mapWidget = new MapWidget(savedInstanceState, this, "map", 10);
		mapWidget.setId(MAP_ID);

		OfflineMapConfig config = mapWidget.getConfig();

		config.setPinchZoomEnabled(true);
		config.setFlingEnabled(true);
		// Zoom is capped at level 20.
		config.setMaxZoomLevelLimit(20);
		config.setZoomBtnsVisible(true);

		GPSConfig gpsConfig = config.getGpsConfig();
		gpsConfig.setPassiveMode(false);
		gpsConfig.setGPSUpdateInterval(500, 5);

		MapGraphicsConfig graphicsConfig = config.getGraphicsConfig();
		graphicsConfig.setAccuracyAreaColor(0x550000FF);
		graphicsConfig.setAccuracyAreaBorderColor(0xFF0000FF);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_zone_map);

		// Index 0 places the map beneath the layout's other children, so the popup is drawn on
		// top.
		layout.addView(mapWidget, 0);

		layout.setBackgroundColor(Color.parseColor("#0049FF"));

		mapWidget.createLayer(LAYER1_ID);
		mapWidget.createLayer(LAYER2_ID);

		// The popup is created before any listener that shows, moves or hides it is set.
		jieshuoPopup = new JieshuoPopup(context, rlZoneMap);

		loadJieshuoData();
	}

	private void initMapListeners() {
		mapWidget.setOnMapTouchListener(this);

		mapWidget.addMapEventsListener(this);

		mapWidget.setOnMapScrolledListener(new OnMapScrollListener() {

			@Override
			public void onScrolledEvent(MapWidget v, MapScrolledEvent e) {
				handleOnMapScroll(v, e);
			}
		});

		mapWidget.setOnLocationChangedListener(new OnLocationChangedListener() {

			@Override
			public void onLocationChanged(MapWidget v, Location l) {
			}
		});
	}

	// 加载解说：优先读本地数据库，没有再从服务器获取
	private void loadJieshuoData() {

		// Local rows are limited to this zone, active entries and a nonzero quanju; the server
		// list below is used as returned.
		list = db.findAllByWhere(
				Jieshuo.class,
				"zoneid=" + zone.getId()
						+ " and active=1 and quanju!=0");
		// Only an empty local result falls back to the server.
		if(list.size()!=0){
			initModel();
		}
		else{
			BaseHttp http = new BaseHttp();
			AjaxParams params = new AjaxParams();
			params.put("id", ""+zone.getId());
			params.put("sid", SystemManger.timeid);
	
			http.post(Constance.HTTP_REQUEST_URL + "jieshuolist",
					params, new AjaxCallBack<Object>() {
	
						@Override
						public void onSuccess(Object t) {
							if (t != null && !"".equals(t)) {
								try {
									Type type = new TypeToken<List<Jieshuo>>() {
									}.getType();
									list = (List<Jieshuo>) AppUtil
											.fromJsonToObject(t.toString(), type);
	
									initModel();
								} catch (Exception e) {
									e.printStackTrace();
									AppUtil.showToastMsg(context, "亲，加载失败");
								}
							}
						}
					});
		}
	}

	protected void initModel() {
		MapLayer layer = mapWidget.getLayerById(LAYER1_ID);
		mapWidget.getLayerById(LAYER2_ID);
		Drawable d = getResources().getDrawable(R.drawable.map_marker);
		// The marker's intrinsic height is taken from the same drawable used for every object.
		offset = d.getIntrinsicHeight();

		for (int i = 0; i < list.size(); i++) {
			Jieshuo js = list.get(i);
			// Object id i equals the entry's index in list; latitude is used as x and longitude as
			// y in map coordinates, truncated, e.g. "120.7" gives 120.
			layer.addMapObject(new MapObject(i, d, new Point(Double.valueOf(js.getLatitude()).intValue(), Double.valueOf(js.getLongitude()).intValue())));
		}
	}

	protected PlayService.MyBinder binder;
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (PlayService.MyBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		mapWidget.saveState(out);
	}

	@Override
	public void onTouch(MapWidget v, final MapTouchedEvent e) {
		// This local list shadows the field; the entry is read from this.list below.
		ArrayList<ObjectTouchEvent> list = e.getTouchedObjectIds();

		if (list.size() > 0) {
			// When objects overlap, only the first touched one is used.
			ObjectTouchEvent objTouchEvent = e.getTouchedObjectIds().get(0);
			Integer poiPos = (Integer) objTouchEvent.getObjectId();
			final Jieshuo jieshuo = this.list.get(poiPos);
			jieshuoPopup.setJieshuo(jieshuo);
			jieshuoPopup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (FileUtil.checkIsExistInLocal(
							FileUtil.getApkStorageFile(context),
							jieshuo.getYuyin())) {
						Intent act = new Intent(context,
								PlayVoiceActivity.class);
						act.putExtra("isauto", false);
						context.startActivity(act);
						binder.play(jieshuo, true);

					} else {
						AppUtil.showToastMsg(context, "未下载"
								+ zone.getName() + "数据,请下载");
						Intent act = new Intent(context,
								ZoneListActivity.class);
						act.putExtra("closeAfterDownload", true);
						startActivity(act);
					}
				}
			});
			// The popup anchor is the object's map point converted to screen pixels.
			int x = xToScreenCoords(Double.valueOf(jieshuo.getLatitude()).intValue());
			int y = yToScreenCoords(Double.valueOf(jieshuo.getLongitude()).intValue()) - offset;

			jieshuoPopup.show(rlZoneMap, x, y);
		}
	}

	private int xToScreenCoords(int mapCoord) {
		// Screen x = map x × scale − horizontal scroll, e.g. 200 × 1.5 − 100 = 200.
		return (int) (mapCoord * mapWidget.getScale() - mapWidget.getScrollX());
	}

	private int yToScreenCoords(int mapCoord) {
		return (int) (mapCoord * mapWidget.getScale() - mapWidget.getScrollY());
	}
	
	@Override
	public void onPostZoomIn() {

	}

	@Override
	public void onPostZoomOut() {

	}

	@Override
	public void onPreZoomIn() {
		// The popup is hidden before a zoom because its screen position was computed at the old
		// scale and would no longer match the marker.
		if (jieshuoPopup != null) {
			jieshuoPopup.hide();
		}
	}

	@Override
	public void onPreZoomOut() {
		if (jieshuoPopup != null) {
			jieshuoPopup.hide();
		}
	}

	@Override
	protected void onDestroy() {
		// Playback is stopped only after a successful connection; the service is unbound either way.
		if(binder!=null){
			binder.stop();
			binder=null;
		}
		unbindService(conn);
		super.onDestroy();
	}
}
