/*
 * Shows one zone on an AMap 2D map. When the zone has a base-map picture, the camera is centred
 * between the zone's two corner coordinates. The picture is downloaded on a worker thread and laid
 * over those corners through mHandler, and the zone's commentary entries are fetched from the
 * server and placed as markers. Without a picture, the map view is hidden and a header layout is
 * shown instead. Camera moves are kept inside the corners and close to the zone's zoom level. Each
 * marker's info window can play its entry's audio through the bound PlayService.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.service.PlayService;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.FileUtil;
import cn.com.zenmerix.widget.CircleImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.GroundOverlayOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ZoneMap1Activity extends Activity implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener{

	private MapView mapview;
	private AMap amap;
	private LayoutInflater inflater;

	private Zone zone;
	protected List<Jieshuo> list;
	private Context context;

	/**
	 * Rectangle spanned by the zone's two corner points; it is read by the picture overlay and by
	 * the camera limit in onCameraChange, and stays null when the zone has no picture.
	 */
	private LatLngBounds bounds;
	/**
	 * mZoom and mTarget hold the last camera position that passed the limit in onCameraChange; a
	 * rejected move jumps back to them.
	 */
	private float mZoom;
	private LatLng mTarget;
	private UiSettings mUiSettings;
	/**
	 * Decoded on the worker thread in getBitmapFromServer and recycled in onDestroy.
	 */
	private Bitmap pic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zone_map1);
		mapview=(MapView) findViewById(R.id.zone_map);
		// MapView needs the activity's lifecycle calls forwarded (here and in onResume, onPause,
		// onSaveInstanceState and onDestroy), starting with the saved state.
		mapview.onCreate(savedInstanceState);		
		
		String json=this.getIntent().getStringExtra("zone");
		Type type = new TypeToken<Zone>() {}.getType();
		// The "zone" extra is required, since init reads the zone at once.
		zone=(Zone) AppUtil.fromJsonToObject(json, type);
		inflater=LayoutInflater.from(this);
		context=this;
		
		// Starting the service before binding keeps it running apart from this binding; the binder
		// arrives later through conn, so it may still be null while the map is in use.
		Intent service=new Intent("cn.com.alrelio.zenmerix.service.music");
		service.setPackage(getPackageName());
		startService(service);
		bindService(service, conn, Context.BIND_AUTO_CREATE);
		
		init();
	}
	
	private void init() {
		if(amap==null){
			amap=mapview.getMap();
			//设置了底图则显示地图模式
			if(!zone.getMappic().equals("")){
				
				amap.setOnMarkerClickListener(this);
				amap.setInfoWindowAdapter(this);
				amap.setOnCameraChangeListener(this);
				
				mUiSettings=amap.getUiSettings();
				mUiSettings.setZoomControlsEnabled(false);
				
				//计算中心点坐标
				double latitude=(Double.parseDouble(zone.getLatitude())+Double.parseDouble(zone.getLatitude1()))/2;
				double longitude=(Double.parseDouble(zone.getLongitude())+Double.parseDouble(zone.getLongitude1()))/2;
				amap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), zone.getMultiple()));
				// The starting camera is read back so the first rejected move in onCameraChange
				// has a position to return to.
				mZoom=amap.getCameraPosition().zoom;
				mTarget=amap.getCameraPosition().target;
				
				// The handler message that adds the overlay runs on the main thread only after
				// this method returns, so bounds, assigned below, is set before the overlay uses
				// it.
				getBitmapFromServer();
				
				loadJieshuoData();
				
				// The builder takes both corners whichever way round they are given.
				bounds = new LatLngBounds.Builder()
				.include(new LatLng(Double.parseDouble(zone.getLatitude()),Double.parseDouble(zone.getLongitude())))
				.include(new LatLng(Double.parseDouble(zone.getLatitude1()),Double.parseDouble(zone.getLongitude1()))).build();
			}
			else{
				mapview.setVisibility(View.GONE);				
				inflater=LayoutInflater.from(context);
				View head= inflater.inflate(R.layout.head_of_list_view1, null);
				LinearLayout ly=(LinearLayout) findViewById(R.id.ly_zone_map);
				ly.addView(head);
			}
		}
	}
	
	// 加载解说
	private void loadJieshuoData() {
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("id", ""+zone.getId());
		params.put("sid", SystemManger.timeid);

		http.post(Constance.HTTP_REQUEST_URL + "jieshuolist",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						// A null or empty answer is ignored without a message; only a parse
						// failure shows the toast.
						if (t != null && !"".equals(t)) {
							try {
								Type type = new TypeToken<List<Jieshuo>>() {
								}.getType();
								// Each successful answer replaces the whole list, and one marker
								// is added per entry.
								list = (List<Jieshuo>) AppUtil.fromJsonToObject(t.toString(), type);
								
								addMarkerToMap();
							} catch (Exception e) {
								e.printStackTrace();
								AppUtil.showToastMsg(context, "亲，加载失败");
							}
						}
					}
				});
	}

	/**
	 * Runs the HTTP fetch on a worker thread and hands the bitmap to mHandler with what=1. On an
	 * HTTP or IO error it only logs, and an answer that is no picture is not handed on; either way
	 * no overlay is added. The client is shut down after each fetch.
	 */
	public void getBitmapFromServer() { 
		   new Thread(new Runnable(){ 

		     @Override 
		     public void run() {    
		    	 if(!zone.getMappic().equals("")){
		    		 HttpClient client = new DefaultHttpClient(); 
		    		 try { 
		    			 HttpGet get = new HttpGet(Constance.HTTP_URL+zone.getMappic()); 
		    			 HttpResponse response; 
		    			 response = client .execute(get); 
		    			 HttpEntity entity = response.getEntity(); 
		    			 InputStream is = entity.getContent(); 
		    			 pic = BitmapFactory.decodeStream(is); 
		    			 Message msg=mHandler.obtainMessage();
		    			 msg.obj=pic;
		    			 msg.what=1;
		    			 if(pic!=null)
		    				 mHandler.sendMessage(msg);
		    		 } catch (ClientProtocolException e) { 
		    			 e.printStackTrace(); 
		    		 } catch (IOException e) { 
		    			 e.printStackTrace(); 
		    		 } finally {
		    			 client.getConnectionManager().shutdown();
		    		 }
		         } 
		       } 
		     }).start();   
	  } 
	
	protected PlayService.MyBinder binder;
	private ServiceConnection conn=new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder=(PlayService.MyBinder)service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	};

	// 底图下载完成后叠加到地图上
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only messages with what 1, carrying the decoded picture, are handled.
			if(msg.what==1){
				Bitmap bitmap=(Bitmap) msg.obj;
				// 添加自定义图层
				amap.addGroundOverlay(new GroundOverlayOptions()
						.anchor(0.5f, 0.5f)
						.transparency(0.1f)
						.image(BitmapDescriptorFactory.fromBitmap(bitmap))
						.positionFromBounds(bounds));			
			}
		}
	};	
	
	@Override 
	protected void onResume() {
		super.onResume();
		mapview.onResume(); 
	}

	protected void addMarkerToMap() {
		// Latitude and longitude are stored as strings and parsed per entry.
		for(Jieshuo jieshuo:list){
			Marker marker=amap.addMarker(new MarkerOptions().draggable(true)
					.title("").snippet("")
					.position(new LatLng(Double.valueOf(jieshuo.getLatitude()), Double.valueOf(jieshuo.getLongitude())))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
			// The entry is attached to its marker so onMarkerClick and getInfoWindow can read it
			// back.
			marker.setObject(jieshuo);
		}
	}

	@Override 
	protected void onPause() {
		super.onPause();
		mapview.onPause(); 
	}

	@Override  
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapview.onSaveInstanceState(outState);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Jieshuo jieshuo =(Jieshuo) marker.getObject();
			
		
		// Returning false leaves the map to its default handling of the tap.
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated for every info window, filled from the marker's entry.
		View infoWindow=getLayoutInflater().inflate(R.layout.jieshuo_window, null);

		final Jieshuo jieshuo =(Jieshuo) marker.getObject();		
		CircleImageView pic=(CircleImageView) infoWindow.findViewById(R.id.iv_jieshuo_window_pic);
		TextView tvName=(TextView) infoWindow.findViewById(R.id.tv_jieshuo_window_name);
		ImageView ivPlay=(ImageView) infoWindow.findViewById(R.id.but_jieshuo_window_play);
		// The picture is loaded from the server URL into the round image view by BitmapUtils.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(pic , Constance.HTTP_URL+jieshuo.getPic());
		
		tvName.setText(jieshuo.getName());
		
		ivPlay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Audio is played only when the entry's voice file is already in the app's storage
				// folder.
				if (FileUtil.checkIsExistInLocal(
						FileUtil.getApkStorageFile(context),
						jieshuo.getYuyin())) {
					Intent act = new Intent(context,
							PlayVoiceActivity.class);
					// The "isauto" flag is set to false for the player screen started by this tap.
					act.putExtra("isauto", false);
					context.startActivity(act);
					binder.play(jieshuo, true);
					
				} else {
					// Without the file, the zone list opens with "closeAfterDownload" set so it
					// can return here after the download.
					AppUtil.showToastMsg(context, "未下载"
							+ zone.getName() + "数据,请下载");
					Intent act = new Intent(context,ZoneListActivity.class);				
					act.putExtra("closeAfterDownload", true);					
					startActivity(act);
				}
			}

		});
		
		return infoWindow;
	}

	@Override
	public void onCameraChange(CameraPosition pos) {
		float zoom=pos.zoom;
		LatLng target =pos.target;
		
		// A move is undone when it zooms more than one level out from the zone's level or its
		// centre leaves the bounds; e.g. with a level of 16, zoom 14.5 gives -1.5 and is undone,
		// while zoom 15 gives -1 and is kept.
		if(zoom-zone.getMultiple()<-1 || !bounds.contains(target)){
			amap.moveCamera(CameraUpdateFactory.newLatLngZoom(mTarget, mZoom));
		}
		else{
			// The accepted position becomes the new fallback.
			mZoom=zoom;
			mTarget=target;
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition pos) {
		
	}
	
	@Override
	protected void onDestroy() {
		if(pic!=null)
			pic.recycle();
		// Playback is stopped only if the connection was made; the service is unbound either way.
		if(binder!=null){
			binder.stop();
			binder=null;
		}
		unbindService(conn);
		super.onDestroy();
		// The map view is destroyed after the activity's own teardown.
		mapview.onDestroy();
	}
}
