/*
 * Acts as the home screen. It makes sure a device id and a FreeTime row exist, starts and binds
 * the music and download services, and shows a download prompt when no Zone rows are stored. It
 * sends the six navigation buttons to other screens. An "UPDATA" broadcast carries an address to
 * goPlayActivity, which finds the matching Jieshuo, checks that its zone is downloaded, uses up a
 * free trial unless a Payment exists, then vibrates and plays through the PlayService binder. Once
 * the download service connects, the installed version name is compared with the server's.
 * onDestroy stops the Bluetooth, music and download services, then kills the process.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.po.FreeTime;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.po.Payment;
import cn.com.alrelio.zenmerix.po.SystemId;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.popwindow.UpdatePopWindow;
import cn.com.alrelio.zenmerix.service.DownloadService;
import cn.com.alrelio.zenmerix.service.PlayService;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.GuiderUtil;
import cn.com.alrelio.zenmerix.util.MusicUtils;

import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {

	private ImageButton ivAutoNavi; // 自动导航
	private ImageButton ivHandNavi; // 手动导航
	private ImageButton ivRoutePlan; // 路线规划
	private ImageButton ivNear; // 身边
	private ImageButton ivSpecial; // 特色
	private ImageButton ivOther; // 其他
	private TextView tvAutonavi;
	private DownloadService.MyBinder binder2;
	private BaseDao db;
	/**
	 * Stays true until a NOFIRST broadcast arrives, and is passed to MusicUtils.putDowloadUrl when
	 * an address's zone is not downloaded.
	 */
	private boolean isFirst = true;

	private UpdatePopWindow updateWindow;
	private String version;
	protected String newVersion;
	private EasyCache cache;
	private Context context = null;

	/**
	 * Receives a single message, sent one second after onCreate, and shows the first guider page;
	 * the message's what value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GuiderUtil.showGuider(0, MainActivity.this);
		}
	};

	/**
	 * The version check runs only after this connection delivers binder2, so showDownloadWindow
	 * always has a binder to hand to UpdatePopWindow.
	 */
	private ServiceConnection conn2 = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			binder2 = (DownloadService.MyBinder) service;
			version = loadVersion();
			updateVersion();// 检查版本更新
		}
	};

	private Vibrator vibrator; // 振动器

	/**
	 * Registered in onCreate for three actions; "RESTORE_BLUETOOTH" matches neither branch, so
	 * nothing is done for it.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constance.NOFIRST)) { // 将是否首次播放标志设置为false
				isFirst = false;
			} else if (action.equals("UPDATA")) {// 不在播放界面时播放语音
				// A play request that arrives while the play screen is showing is dropped here.
				if (!SystemManger.isInPlayView()) {
					String address = intent.getStringExtra("address");
					goPlayActivity(address, context);
				}
			}
		}
	};

	protected PlayService.MyBinder binder1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// When no id is stored, the current time in milliseconds becomes the id and is saved as a
		// SystemId; later HTTP calls send it as "sid".
		SystemManger.timeid = AppUtil.getTimeId(context);
		if (SystemManger.timeid == null) {
			SystemManger.timeid = System.currentTimeMillis() + "";
			AppUtil.savaSystemId(context, new SystemId(0, SystemManger.timeid));
		}
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constance.NOFIRST); // 设置为非首次播放
		filter.addAction("UPDATA"); // 如果不在播放界面则播放语音
		filter.addAction("RESTORE_BLUETOOTH");
		registerReceiver(broadcastReceiver, filter);
		setContentView(R.layout.main);
		cache = EasyCache.get(this);

		db = BaseDao.create(context);
		List<FreeTime> freeList = db.findAll(FreeTime.class);
		// Seeds the single FreeTime row with id 1 and SystemManger.freecount trials;
		// goPlayActivity always reads the first row.
		if (freeList.size() == 0) { // 第一次安装
			FreeTime freeTime = new FreeTime(1, SystemManger.freecount);
			db.save(freeTime);
		}

		this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		startMusicAndDownloadService();
		findViews();
		addListeners();
		showTishi();
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	/*
	 * 提示没有离线数据
	 */
	private void showTishi() {
		boolean isHaveData = HavaData();
		if (!isHaveData) {
			// The dialog's content view and window size are set after show(), once its window
			// exists; the size is the full display, and setCancelable(false) stops the back key
			// from closing it.
			final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
			dialog.show();
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.ti_shi_dialog);
			WindowManager windowManager = getWindowManager();
			Display d = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = d.getWidth();
			lp.height = d.getHeight();
			dialog.getWindow().setAttributes(lp);

			Window w = dialog.getWindow();
			TextView tvMsg = (TextView) w.findViewById(R.id.tv_ti_shi_msg);
			tvMsg.setText("亲爱的，你需要先下载景点离线数据，下载后可以零流量使用哦");
			TextView title = (TextView) w.findViewById(R.id.tv_ti_shi_title);
			title.setText("没有离线的景点数据");
			Button cancel = (Button) w.findViewById(R.id.ib_ti_shi_cancel);
			Button confirm = (Button) w.findViewById(R.id.ib_ti_shi_confirm);
			cancel.setText("先看看");
			confirm.setText("0流量使用(下载)");

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			// Confirm opens the zone list to download data, then closes the prompt.
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, ZoneListActivity.class);
					startActivity(intent);
					dialog.cancel();
				}
			});
		}
	}

	/**
	 * Returns true when at least one Zone row is stored.
	 */
	private boolean HavaData() {
		BaseDao db = BaseDao.create(context);
		List<Zone> list = db.findAll(Zone.class);
		return list.size() == 0 ? false : true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		stopServices();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the update notification posted under DownloadService.UPDATEVERSION.
		manager.cancel(DownloadService.UPDATEVERSION);
		// Killing the process right after stopping services also discards all static SystemManger
		// state.
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid); // 终止进程

	}

	/* 初始化控件 */
	private void findViews() {
		ivAutoNavi = (ImageButton) findViewById(R.id.main_iv_auto_navi);
		ivHandNavi = (ImageButton) findViewById(R.id.main_iv_hand_navi);
		ivRoutePlan = (ImageButton) findViewById(R.id.main_iv_route_plan);
		ivNear = (ImageButton) findViewById(R.id.main_iv_near);
		ivSpecial = (ImageButton) findViewById(R.id.main_iv_travelling_bag);
		ivOther = (ImageButton) findViewById(R.id.main_iv_other);
		tvAutonavi = (TextView) findViewById(R.id.main_tv_auto_navi);
	}

	/* 初始化监听器 */
	private void addListeners() {
		ivAutoNavi.setOnClickListener(this);
		ivHandNavi.setOnClickListener(this);
		ivRoutePlan.setOnClickListener(this);
		ivNear.setOnClickListener(this);
		ivSpecial.setOnClickListener(this);
		ivOther.setOnClickListener(this);
	}

	/**
	 * 启动音乐和下载服务
	 */
	private void startMusicAndDownloadService() {
		// Each service is both started and bound: starting keeps it running apart from the
		// binding, and binding delivers its binder through conn1 or conn2. conn1 is a field
		// initialised before onCreate runs, so it is set here even though it is declared lower
		// down.
		Intent intent = new Intent("cn.com.alrelio.zenmerix.service.music");
		intent.setPackage(getPackageName());
		startService(intent);
		bindService(intent, conn1, Context.BIND_AUTO_CREATE);
		Intent intent2 = new Intent("cn.com.alrelio.zenmerix.service.download");
		intent2.setPackage(getPackageName());
		startService(intent2);
		bindService(intent2, conn2, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 关闭软件的时候清空静态变量并停止服务
	 */
	private void stopServices() {
		SystemManger.yuying = "";
		SystemManger.equs.clear();
		Intent intent;
		// The Bluetooth service action depends on API level: JELLY_BEAN_MR2 and above use
		// BluetoothImp4, older versions BluetoothImp2. startBluetoothService and
		// stopBluetoothService make the same choice, so a stop targets the service that was
		// started.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			intent = new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp4");
		} else {
			intent = new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp2");
		}
		intent.setPackage(getPackageName());
		stopService(intent);
		// The music service is stopped, unbound and stopped only once conn1 has delivered binder1.
		if (binder1 != null) {
			binder1.stop();
			unbindService(conn1);
			Intent intent1 = new Intent("cn.com.alrelio.zenmerix.service.music");
			intent1.setPackage(getPackageName());
			stopService(intent1);
			binder1 = null;
		}

		Intent intent2 = new Intent("cn.com.alrelio.zenmerix.service.download");
		intent2.setPackage(getPackageName());
		stopService(intent2);
	}

	/**
	 * Stops only the Bluetooth service and clears the current voice and equs list; music and
	 * download keep running.
	 */
	private void stopBluetoothService() {
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			intent = new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp4");
		} else {
			intent = new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp2");
		}
		intent.setPackage(getPackageName());
		stopService(intent);

		SystemManger.yuying = "";
		SystemManger.equs.clear();
	}

	private ServiceConnection conn1 = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// do nothing

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			binder1 = (PlayService.MyBinder) service;
		}
	};

	/**
	 * Only the first Jieshuo for the address is used. Example: with no Payment and a FreeTime
	 * count of 1, a new voice passes the trial gate, the count drops to 0 and it plays; the next
	 * different voice finds 0, shows the toast, opens AipayActivity and returns without playing.
	 */
	public void goPlayActivity(String address, Context context) {
		BaseDao db = BaseDao.create(this);
		// Single quotes in the address are doubled, so a null address becomes the text mac='null'.
		List<Jieshuo> listJieshuo = db.findAllByWhere(Jieshuo.class, "mac='" + escapeSqlLiteral(address) + "'");
		Jieshuo jieshuoInfo = null;
		List<Zone> zoneList = null;
		if (listJieshuo.size() != 0) {
			jieshuoInfo = listJieshuo.get(0);
			zoneList = db.findAllByWhere(Zone.class, "zoneid=" + listJieshuo.get(0).getZoneid());
		}

		// Playback runs when the zone is marked downloaded, or whenever
		// SystemManger.inDownloadView is set; in the second case jieshuoInfo may be null and the
		// next check skips. zoneList is read only after jieshuoInfo proved non-null.
		if ((jieshuoInfo != null && !zoneList.isEmpty() && zoneList.get(0).isDownload()) || SystemManger.inDownloadView) {// 如果下载到相应景点
			// A voice equal to the one in SystemManger.yuying is not played again.
			if (jieshuoInfo != null && !SystemManger.yuying.equals(jieshuoInfo.getYuyin())) { // 同个语音相对不可以播放
				List<Payment> listPayment = null;
				Payment payment = null;
				listPayment = db.findAllByWhere(Payment.class, "zoneid=" + jieshuoInfo.getZoneid());
				if (listPayment.size() != 0) {
					payment = listPayment.get(0);
				}
				// The free-trial gate applies only to zones with no stored Payment.
				if (payment == null) {// 没有购买这个付费景点
					List<FreeTime> freeList = db.findAll(FreeTime.class);
					// With no FreeTime row, the row is reseeded and playback goes on, using up one
					// trial below.
					if (freeList.size() == 0) {// 第一次安装
						FreeTime freeTime = new FreeTime(1, SystemManger.freecount);
						db.save(freeTime);
					} else {
						FreeTime freeTime = freeList.get(0);
						if (freeTime.getTimes() == 0) { // 如果试用次数用完
							SystemManger.inAipayView = true;
							AppUtil.showToastMsg(this, SystemManger.freecount + "次试用结束，请支付");
							goAipayActivity(address); // 支付
							return;
						}
					}
				}

				if (!jieshuoInfo.getYuyin().equals(SystemManger.yuying)) {
					// 扣减一次试用次数
					FreeTime freeTime = db.findAll(FreeTime.class).get(0);
					if (freeTime.getTimes() != 0) {
						freeTime.setTimes(freeTime.getTimes() - 1);
						db.update(freeTime);
					}

					// Values alternate between off and on in milliseconds, giving 1000 ms in all;
					// a repeat index of -1 plays the pattern once.
					long[] pattern = { 100, 400, 100, 400 }; // 停止 开启 停止 开启
					vibrator.vibrate(pattern, -1);
					// Relies on conn1 having set binder1; the prompt tone is queued before the
					// guide voice, which is then played.
					binder1.playTishi("tishi.mp3");
					binder1.play(jieshuoInfo, true);

				}
			}
		} else {
			// Hands the address to MusicUtils.putDowloadUrl, together with isFirst, when the zone
			// is not downloaded.
			MusicUtils.putDowloadUrl(address, context, isFirst);
		}
	}

	/**
	 * Doubles single quotes so the value fits inside a SQL string literal; for example, a'b
	 * becomes a''b.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? "null" : value.replace("'", "''");
	}

	/**
	 * Starts through the context field with FLAG_ACTIVITY_NEW_TASK, then turns on
	 * SystemManger.autoplay.
	 */
	public void goAutoNavActivity() {
		Intent intent = new Intent(context, PlayVoiceActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		SystemManger.autoplay = true;
	}

	/**
	 * 身边
	 */
	private void goNearActivity() {
		Intent intent = new Intent(this, NearActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Every button except auto navigation first stops Bluetooth scanning and playback, clears
		// the player's Jieshuo list and current item, and resets the label and autoplay flag.
		if (v.getId() != R.id.main_iv_auto_navi) { // 1、停止蓝牙服务 2、关闭音乐 释放资源
			stopBluetoothService();
			if (binder1 != null) {
				binder1.stop();
				binder1.getJieshuoList().clear();
				binder1.setJieshuo(null);
			}
			tvAutonavi.setText("自动导航");
			SystemManger.autoplay = false;
		}
		switch (v.getId()) {
		case R.id.main_iv_auto_navi:
			startScanner(v);
			break;
		case R.id.main_iv_hand_navi:
			goHandNavListActivity();
			break;
		case R.id.main_iv_route_plan:
			goHelpActivity();
			break;
		case R.id.main_iv_near:
			goNearActivity();
			break;
		case R.id.main_iv_travelling_bag:
			goTravellingBagActivity();
			break;
		case R.id.main_iv_other:
			goPersonCenterActivity();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 2 starts the Bluetooth service whatever the result code is.
		if (requestCode == 2) {
			startBluetoothService();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startBluetoothService() {
		// 自动导航设置开始
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			intent = new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp4");
		} else {
			intent = new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp2");
		}
		intent.setPackage(getPackageName());

		startService(intent);
	}

	private void goAipayActivity(String address) {
		Intent intent = new Intent(this, AipayActivity.class);
		intent.putExtra("address", address);
		startActivity(intent);
	}

	private void goTravellingBagActivity() {
		Intent intent = new Intent(this, TravellingBagActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AppUtil.toQuitTheApp(this);
			break;
		}
		// The back key is always consumed after AppUtil.toQuitTheApp; other keys go to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 个人中心
	 */
	private void goPersonCenterActivity() {
		Intent intent = new Intent(this, PersonalCenterActivity.class);
		startActivity(intent);
	}

	/**
	 * 手动导航
	 */
	private void goHandNavListActivity() {
		Intent intent = new Intent(this, HandNavListActivity.class);
		startActivity(intent);
	}

	/**
	 * 帮助
	 */
	private void goHelpActivity() {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	/**
	 * 扫描
	 * 
	 * @param v
	 */
	private void startScanner(View v) {
		goAutoNavActivity();
	}

	/**
	 * Returns an empty string if the package lookup fails.
	 */
	private String loadVersion() {
		PackageManager pm = this.getPackageManager();
		String versionName = "";
		try {
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	private void certificationWifi() {
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("href", "df");
		params.put("id", "12");
		params.put("sid", SystemManger.timeid);
		http.post("http://203.0.113.1/wx.html", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	/**
	 * Posts key=version; the reply text and the installed version name are parsed as doubles and
	 * compared, so "1.2" against "1.1" opens the update window. A failure does nothing beyond the
	 * default callback.
	 */
	private void updateVersion() {
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("key", "version");
		params.put("sid", SystemManger.timeid);
		http.post(Constance.HTTP_REQUEST_URL + "getSysConfig", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				newVersion = t.toString();
				if (Double.valueOf(newVersion) > Double.valueOf(version)) {
					showDownloadWindow();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Centres the update window over ly_main and passes it the new version and the download
	 * binder.
	 */
	protected void showDownloadWindow() {
		updateWindow = new UpdatePopWindow(this, newVersion, binder2);
		updateWindow.showAtLocation((View) findViewById(R.id.ly_main), Gravity.CENTER, 0, 0);
	}
}
