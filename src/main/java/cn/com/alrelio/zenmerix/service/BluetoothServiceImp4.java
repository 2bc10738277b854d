/*
 * Keeps an LE scan running and stores the RSSI of each device whose name contains BLUETOTH_NAME in
 * SystemManger. A single-thread executor restarts the scan every 2 seconds through EchoServer. The
 * first matching result schedules a repeating handler runnable that every TOTAL_SEC seconds takes
 * the nearest device and either broadcasts UPDATA or, inside the play view, runs send. send picks
 * DOWNLOAD_ZONE, the payment activity or PLAY from the local database. The receiver watches only
 * the adapter state, re-enabling Bluetooth or restarting the scan.
 */
package cn.com.alrelio.zenmerix.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.zenmerix.AipayActivity;
import cn.com.alrelio.zenmerix.po.FreeTime;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.po.Payment;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.FileUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 基于 BLE 扫描定位附近导游设备的蓝牙服务。
 */
@SuppressLint("NewApi")
public class BluetoothServiceImp4 extends BluetoothService {
	private Context context;
	private EasyCache cache;
	private BluetoothAdapter mBluetoothAdapter = null;
	private ScheduledExecutorService executor = Executors
			.newScheduledThreadPool(1);
	/**
	 * Ensures the periodic runnable is scheduled once, on the first matching scan result rather
	 * than on every callback.
	 */
	private boolean isFirst = true;
	protected String TAG = "BluetoothServiceImp4";
	/**
	 * Both the what=1 toast and the periodic runnable go through this handler, so
	 * removeCallbacksAndMessages in onDestroy clears both.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				AppUtil.showToastMsg(context, "未定位到您所在的导游位置,请确认是否在服务区后重试！");
			}
			super.handleMessage(msg);
		};
	};
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			update();
			// Reposts itself after each pass, so the TOTAL_SEC * ONE_SECOND interval is counted
			// from when update finishes; the loop runs until the handler's callbacks are removed.
			handler.postDelayed(this, Constance.TOTAL_SEC * Constance.ONE_SECOND);

		}

		// Skipped while the download or payment screen is open or when there is no nearest device;
		// send here is the enclosing service's method.
		void update() {
			if (SystemManger.inDownloadView || SystemManger.inAipayView)
				return;
			String address = SystemManger.getNearestEqu();
			if (address == null || address.equals(""))
				return;
			if (!SystemManger.isInPlayView()) {
				Intent intent = new Intent("UPDATA");
				intent.putExtra("address", address);
				sendBroadcast(intent);
			} else {
				if (address != null) {
					// 真正发送消息
					send(address);
				}
			}
		}
	};
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Devices with no name, or without BLUETOTH_NAME in it, are ignored; the others update
			// the RSSI stored for their MAC address.
			String name = device.getName();
			if (name != null
					&& device.getName().contains(Constance.BLUETOTH_NAME)) {
				Log.e(TAG, "---> name:" + device.getName() + ",address:"
						+ device.getAddress() + ",rssi:" + rssi);
				SystemManger.setEqus(device.getAddress(), rssi);
				if (isFirst) {
					// The update loop first runs one full TOTAL_SEC interval after the first
					// match, so several scan results are collected before a nearest device is
					// chosen.
					handler.postDelayed(runnable, Constance.TOTAL_SEC * Constance.ONE_SECOND);
					isFirst = false;
				}
			}
		}
	};

	private void send(String address) {
		BaseDao db = BaseDao.create(this);
		List<Payment> listPayment;
		List<Jieshuo> listJieshuo = db.findAllByWhere(Jieshuo.class, "mac='"
				+ address + "'");
		Jieshuo jieshuoInfo = null;
		List<Zone> zoneList = null;
		if (listJieshuo.size() != 0) {
			jieshuoInfo = listJieshuo.get(0);
			zoneList = db.findAllByWhere(Zone.class, "zoneid="
					+ listJieshuo.get(0).getZoneid());

		}

		// The zone must exist and be downloaded. Otherwise the address is broadcast for fetching,
		// unless the download view is already open. A null jieshuoInfo short-circuits before
		// zoneList is read.
		if ((jieshuoInfo == null || zoneList.isEmpty() || zoneList.get(0).isDownload() == false)
				&& !SystemManger.inDownloadView) {
			Intent intent = new Intent("DOWNLOAD_ZONE");
			intent.putExtra("address", address);
			sendBroadcast(intent);
		} else {
			if (!SystemManger.yuying.equals(jieshuoInfo.getYuyin())) {
				Payment p = null;
				listPayment = db.findAllByWhere(Payment.class, "zoneid="
						+ jieshuoInfo.getZoneid());
				if (listPayment.size() != 0) {
					p = listPayment.get(0);
				}
				// Without a Payment row for the zone, a FreeTime with SystemManger.freecount uses
				// is saved on first use, and a count of 0 sends the user to the pay screen instead
				// of playback.
				if (p == null) {
					List<FreeTime> freeList = db.findAll(FreeTime.class);
					FreeTime freeTime = null;
					if (freeList.size() == 0) {
						freeTime = new FreeTime(1, SystemManger.freecount);
						db.save(freeTime);
					} else {
						freeTime = freeList.get(0);
						if (freeTime.getTimes() == 0) {
							// Set first, so the update loop returns early while the pay screen is
							// open.
							SystemManger.inAipayView = true;
							AppUtil.showToastMsg(this, SystemManger.freecount
									+ "次试用结束，请支付");
							this.goAipayActivity(address);
							return;
						}
					}
				}

				if (FileUtil.checkIsExistInLocal(
						FileUtil.getApkStorageFile(context),
						jieshuoInfo.getYuyin())) {
					Intent intent = new Intent("PLAY");
					Type type = new TypeToken<Jieshuo>() {
					}.getType();
					String str = AppUtil.toJsonString(jieshuoInfo, type);
					intent.putExtra("jieshuo", str);
					sendBroadcast(intent);
				}
			}
		}
	}

	private void goAipayActivity(String address) {
		Intent intent = new Intent(this, AipayActivity.class);
		intent.putExtra("address", address);
		// NEW_TASK is required because the activity is started from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	private void executeFixedRate() {
		// EchoServer runs at once and then every 2000 ms on the executor's single thread, so scan
		// restarts continue until shutdownNow in onDestroy.
		executor.scheduleAtFixedRate(new EchoServer(), 0, 2000,
				TimeUnit.MILLISECONDS);
	}

	@Override
	public void onDestroy() {
		stop();
		unregisterReceiver(mReceiver);
		// shutdownNow stops further EchoServer runs; the handler cleanup then drops the update
		// loop and any pending toast.
		executor.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 每 2 秒重启一次扫描；第 4 次执行时若仍未发现设备则提示用户。
	 */
	class EchoServer implements Runnable {
		/**
		 * Changed only on the executor's single thread, where runs of this instance never overlap,
		 * so it needs no synchronisation.
		 */
		private int count = 0;

		@Override
		public void run() {

			// count*2 equals TOTAL_SEC only when count is 4, i.e. about 8 seconds in; the toast is sent
			// once at most.
			if (count * 2 == Constance.TOTAL_SEC && SystemManger.getEqusSize() == 0) {
				handler.sendEmptyMessage(1);
			}
			count++;
			start();
		}
	}

	@Override
	public void start() {
		// Stopping first restarts a scan that already uses this callback instead of starting a
		// second one.
		if (leScanCallback != null) {
			mBluetoothAdapter.stopLeScan(leScanCallback);
			mBluetoothAdapter.startLeScan(leScanCallback);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "--------------onReceive------------");

			// Only STATE_CHANGED is registered here; any state other than ON, including the -1
			// default, makes it call enable again.
			if (intent.getAction().equals(
					BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int state = intent
						.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if (state == BluetoothAdapter.STATE_ON) {
					start();
				} else {
					mBluetoothAdapter.enable();
				}
			}
		}
	};

	@Override
	public void onCreate() {
		context = this;
		cache = EasyCache.get(this);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		executeFixedRate();

		IntentFilter mFilter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, mFilter);
		// When Bluetooth is off, the scan begins once the receiver sees STATE_ON; otherwise it
		// starts at once.
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		} else {
			start();
		}
		super.onCreate();
	}

	@Override
	public void stop() {
		// Only stops the LE scan; onDestroy unregisters the receiver separately.
		if (leScanCallback != null)
			mBluetoothAdapter.stopLeScan(leScanCallback);

	}
}
