/*
 * Lists the zones stored locally as downloaded, read through BaseDao. The list reloads whenever a
 * "ZONE_DOWNLOAD_END" or "ZONE_DELETE" broadcast arrives. With no zones, a header offers a path to
 * ZoneListActivity. Tapping a zone caches it as JSON under "zone" and opens JieshuoListActivity
 * with its id, name, JSON and the whole list. One second after creation a delayed message shows
 * guider step 2.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.zenmerix.adapter.ZoneListAdapter;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.GuiderUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HandNavListActivity extends Activity {
	
	private int width;
	private Context context;
	private ZoneListAdapter adapter ;
	private List<Zone> list = new ArrayList<Zone>();	
	private ListView listView = null;
	private View listViewHead = null;
	private LayoutInflater inflater = null;
	private ImageView ivBack;
	/**
	 * Any message shows guider 2; what and arguments are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GuiderUtil.showGuider(2, HandNavListActivity.this);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hand_nav);
		context = this;
		inflater = LayoutInflater.from(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ZONE_DOWNLOAD_END");
		filter.addAction("ZONE_DELETE");
		// The receiver is registered here and unregistered in onDestroy, and it stays live for the
		// activity's whole lifetime.
		registerReceiver(broadcastReceiver, filter );
		
		
		listView = (ListView)findViewById(R.id.hand_nav_listview);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width in pixels is handed to ZoneListAdapter in initView.
		width = dm.widthPixels;
		// loadData needs listView and inflater already assigned.
		loadData();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Type type = new TypeToken<Zone>() {
				}.getType();
				// position indexes list directly with no header offset; a header exists only when
				// list is empty, and it is added as not selectable.
				Zone info  =  list.get(position);
				// The same JSON is written to the cache and to the "zone" extra.
				EasyCache.get(context).put("zone",AppUtil.toJsonString(info, type) );
				Intent intent = new Intent(context,JieshuoListActivity.class);
				intent.putExtra("zoneid", info.getZoneId());
				intent.putExtra("name", info.getName());
				intent.putExtra("zone",  AppUtil.toJsonString(info, type) );
				
				intent.putExtra("isdownload", true);
				Type types = new TypeToken<List<Zone>>() {
				}.getType();
				String strZoneList =  AppUtil.toJsonString(list, types);
				intent.putExtra("zonelist",  strZoneList);
				context.startActivity(intent);
			}
			
		});
		
		//返回按钮
		ivBack= (ImageView) findViewById(R.id.hand_nav_iv_back);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HandNavListActivity.this.finish();
			}
		});
		
		
		
		// Triggers the guider after 1000ms.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	
	private void initView() {
		// The adapter is created once around the same list object, which loadData clears and
		// refills, so notifyDataSetChanged shows the new rows.
		if(adapter==null){
			adapter = new ZoneListAdapter(this,width,list,"已下载");
		}
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("ZONE_DOWNLOAD_END")||action.equals("ZONE_DELETE")){
				loadData();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver );
	}
	
	/**
	 * Rebuilds the list from storage and switches between the empty-state header and the zone
	 * adapter.
	 */
	private void loadData() {
		if(listView!=null){
			listView.removeHeaderView(listViewHead);
		}
		
		// The adapter is cleared so the empty-state header can be added while no adapter is set,
		// as older platform versions require.
		listView.setAdapter(null);
		listViewHead = inflater.inflate(R.layout.head_of_list_view, null);
		listView.setAdapter(null);
		// Clearing first keeps zones from being duplicated when a broadcast triggers a reload.
		list.clear();
		BaseDao db = BaseDao.create(context);
		// "isDownload" is passed as the where clause, so only zones marked downloaded are loaded.
		list.addAll(db.findAllByWhere(Zone.class, "isDownload"));
		listView.removeHeaderView(listViewHead);
		if (list.size() == 0) {
			listViewHead = (LinearLayout) inflater.inflate(R.layout.head_of_list_view1, null);
			TextView tvMsg = (TextView) listViewHead
					.findViewById(R.id.tv_show_msg);
			TextView butRefresh = (TextView) listViewHead.findViewById(R.id.but_refresh);
			// The refresh control is hidden; the whole header opens the download screen instead.
			butRefresh.setVisibility(View.GONE);
			
			tvMsg.setText("未下载景点数据，去下载");
			listView.setAdapter(null);
			// As a non-selectable header it fires no item click, so its own click listener handles
			// taps.
			listView.addHeaderView(listViewHead, null, false);
			listViewHead.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					download(v);
				}
			});
			listView.setAdapter(null);
		}else {
			// Any earlier header was removed at the top of this method, so the list shows only
			// zones.
			listView.removeHeaderView(listViewHead);
			initView();
		}
	}
	
	/**
	 * Opens the zone list where zones can be downloaded; called from the empty-state header.
	 */
	public void download(View v){
		Intent intent = new Intent(this,ZoneListActivity.class);
		startActivity(intent);
	}
	
}
