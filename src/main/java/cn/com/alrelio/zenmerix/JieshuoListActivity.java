/*
 * Shows the commentary entries of one zone picked from a spinner, and lets the user download that
 * zone or play an entry. onCreate binds the download and play services, then builds the spinner
 * from the zone list passed as JSON in the intent. Each spinner selection starts a
 * JieshuoListAsyncTask that gets the ListView and the shared jieshuoList. A row click reads that
 * list by position, checks that the voice file is stored locally and hands the entry to the play
 * service binder. Both binders stay null until their connections fire, so the click handlers check
 * them first.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import cn.com.alrelio.zenmerix.asynctask.JieshuoListAsyncTask;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.service.DownloadService;
import cn.com.alrelio.zenmerix.service.PlayService;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.FileUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 景点解说列表
 */
public class JieshuoListActivity extends Activity {

	protected DownloadService.MyBinder binder;
	protected PlayService.MyBinder binder1;
	private int id;
	private boolean isDownload;
	private Spinner spZone;
	private List<Zone> list;
	/**
	 * Zone selected in the spinner; it stays null until onItemSelected first runs, and the
	 * download button reads it.
	 */
	private Zone zone;
	private ImageView ivBack;
	private ImageView ivDownload;
	private ListView listView;
	private JieshuoListAsyncTask task;
	/**
	 * Shared with every JieshuoListAsyncTask; row clicks index it by list position, so its order
	 * must match the rows shown.
	 */
	private List<Jieshuo> jieshuoList = new ArrayList<Jieshuo>();
	private ServiceConnection conn1 = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder1 = (PlayService.MyBinder) service;
		}
	};
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.MyBinder) service;
		}
	};
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jieshuo_list);
		context = this;
		// -1 when no zone id was passed; initView then matches no zone and selects the first one.
		id = getIntent().getIntExtra("zoneid", -1);
		isDownload = getIntent().getBooleanExtra("isdownload", false);
		Intent intent = new Intent("cn.com.alrelio.zenmerix.service.download");
		// Setting the package makes the implicit service intent explicit, which bindService
		// requires on newer Android versions.
		intent.setPackage(getPackageName());
		bindService(intent, conn, Service.BIND_AUTO_CREATE);
		Intent intent1 = new Intent("cn.com.alrelio.zenmerix.service.music");
		intent1.setPackage(getPackageName());
		bindService(intent1, conn1, Service.BIND_AUTO_CREATE);
		findViews();
		initView();
		addListeners();
	}

	@Override
	protected void onDestroy() {
		// Both services were bound in onCreate, so both are unbound whether or not a binder came.
		unbindService(conn);
		if (binder1 != null) {
			binder1.stop();
			// Playback is stopped, and the service's list and current entry are cleared, before
			// unbinding.
			binder1.getJieshuoList().clear();
			binder1.setJieshuo(null);
		}
		unbindService(conn1);
		super.onDestroy();
	}

	private void initView() {
		Type listT = new TypeToken<List<Zone>>() {
		}.getType();
		String zoneListJson = getIntent().getStringExtra("zonelist");
		list = (List<Zone>) AppUtil.fromJsonToObject(zoneListJson, listT);

		String[] namelist = new String[list.size()];
		int slt = 0;
		int pos = 0;
		// One spinner entry per zone, so positions line up with list indexes in onItemSelected.
		for (Zone zone : list) {
			namelist[pos] = zone.getName();
			if (zone.getId() == id) {
				slt = pos;
			}
			pos++;
		}

		// 建立数据源
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
				R.layout.zone_spinner_item, namelist);
		// 设置下拉风格（样式）
		mAdapter.setDropDownViewResource(R.layout.zone_spinner_drop_item);
		// 加载适配器
		spZone.setAdapter(mAdapter);

		// Example: if the zone whose getId equals "zoneid" is third in the list, slt is 2; with no
		// match it stays 0.
		spZone.setSelection(slt);
		spZone.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				zone = list.get(arg2);
				// A new task is made for each selection because an AsyncTask instance can run only
				// once; it gets getZoneId, not the getId used to pick slt.
				task = new JieshuoListAsyncTask(JieshuoListActivity.this,
						listView, list.get(arg2).getZoneId(), jieshuoList,
						isDownload);
				task.execute("");

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.vl_listview);
		ivBack = (ImageView) findViewById(R.id.vl_iv_back);
		ivDownload = (ImageView) findViewById(R.id.zone_item_iv_download);
		spZone = (Spinner) findViewById(R.id.sp_zone);
	}

	private void addListeners() {
		ivDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A zone already stored locally is not sent again; otherwise it is serialized to
				// JSON and broadcast as ZONE_DOWNLOAD, but only once the download binder exists.
				if (AppUtil.zoneIsDownload(context, zone.getZoneId())) {
					AppUtil.showToastMsg(context, "该资源已下载");
				} else {
					if (binder != null) {
						Intent intent = new Intent("ZONE_DOWNLOAD");
						Type type = new TypeToken<Zone>() {
						}.getType();
						intent.putExtra(
								"zone",
								AppUtil.toJsonString(
										zone, type));
						context.sendBroadcast(intent);
					}
				}
			}
		});
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Jieshuo jieshuo = jieshuoList.get(arg2);
				// Playback needs the entry's getYuyin file in the app storage folder; without it
				// only a toast is shown.
				if (!FileUtil.checkIsExistInLocal(
						FileUtil.getApkStorageFile(context),
						jieshuo.getYuyin())) {
					AppUtil.showToastMsg(context, "未下载景点数据");
				} else {
					if (binder1 != null) {
						FileUtil.getLocalFile(
								FileUtil.getApkStorageFile(context),
								jieshuo.getYuyin()).getAbsolutePath();
						// Starts playback in the service, then opens PlayVoiceActivity with isauto
						// false to show it.
						binder1.play(jieshuo, true);
						Intent intent = new Intent(context,
								PlayVoiceActivity.class);
						intent.putExtra("isauto", false);
						context.startActivity(intent);
					}
				}
			}
		});

	}
}
