/*
 * Android service that loops classic Bluetooth discovery and records the signal strength of each
 * unbonded device whose name contains BLUETOTH_NAME in SystemManger. After each discovery round it
 * takes the nearest recorded device. Outside the play view it broadcasts UPDATA with that address;
 * inside it, send looks up the guide entry in the local database and broadcasts DOWNLOAD_ZONE,
 * opens the payment activity, or broadcasts PLAY. The broadcast receiver drives the loop: a
 * finished round triggers update and a new discovery, and Bluetooth turning on starts the first
 * one.
 */
package cn.com.alrelio.zenmerix.service;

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

public class BluetoothServiceImp2 extends BluetoothService {

	private Context context;
	private EasyCache cache;
	/**
	 * Limits the "no guide device found" toast to the first discovery round that ends with no
	 * matching device.
	 */
	private boolean isFirst = true;
	private ScheduledExecutorService executor = Executors
			.newScheduledThreadPool(1);
	private BluetoothAdapter mBluetoothAdapter = null;
	protected String TAG = "BluetoothServiceImp2";
	/**
	 * Created with the service on the main thread, so the receiver can post the toast as message
	 * what=1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				AppUtil.showToastMsg(context, "未定位到您所在的导游位置,请确认是否在服务区后重试！");
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onDestroy() {
		// Pending toast messages are dropped before the executor is shut down and discovery is
		// stopped.
		handler.removeCallbacksAndMessages(null);
		executor.shutdown();
		stop();
		super.onDestroy();
	}

	/**
	 * Returns early while the download or payment screen is open, or when there is no nearest
	 * device; a null address and an empty one are treated the same.
	 */
	public void update() {
		if (SystemManger.inDownloadView || SystemManger.inAipayView)
			return;
		String address = SystemManger.getNearestEqu();
		if (address == null || address.equals(""))
			return;

		// Outside the play view the address is handed on by broadcast; inside it, send decides
		// what to play.
		if (!SystemManger.isInPlayView()) {
			Intent intent = new Intent("UPDATA");
			intent.putExtra("address", address);
			sendBroadcast(intent);
		} else {
			if (address != null) {
				send(address);
			}
		}
	}

	private void send(String address) {
		BaseDao db = BaseDao.create(this);
		List<Payment> listPayment;
		// Only the first guide entry matching the MAC address is used; zoneList stays null when no
		// entry matches.
		List<Jieshuo> listJieshuo = db.findAllByWhere(Jieshuo.class, "mac='"
				+ address + "'");
		Jieshuo jieshuoInfo = null;
		List<Zone> zoneList = null;
		if (listJieshuo.size() != 0) {
			jieshuoInfo = listJieshuo.get(0);
			zoneList = db.findAllByWhere(Zone.class, "zoneid="
					+ listJieshuo.get(0).getZoneid());

		}

		// The entry's zone must exist and be downloaded. Otherwise the address is broadcast so the
		// zone can be fetched, unless the download view is already open. A null jieshuoInfo
		// short-circuits before zoneList is read.
		if ((jieshuoInfo == null || zoneList.isEmpty() || zoneList.get(0).isDownload() == false)
				&& !SystemManger.inDownloadView) {
			Intent intent = new Intent("DOWNLOAD_ZONE");
			intent.putExtra("address", address);
			sendBroadcast(intent);
		} else {
			// Nothing happens when the entry's yuyin already equals SystemManger.yuying, so the
			// same entry is not sent again on every round.
			if (!SystemManger.yuying.equals(jieshuoInfo.getYuyin())) {
				Payment p = null;
				listPayment = db.findAllByWhere(Payment.class, "zoneid="
						+ jieshuoInfo.getZoneid());
				if (listPayment.size() != 0) {
					p = listPayment.get(0);
				}
				// Without a Payment row for the zone, the free-use record decides. On first use a
				// FreeTime holding SystemManger.freecount uses is saved, and once its count is 0
				// the pay screen opens instead of playback.
				if (p == null) {
					List<FreeTime> freeList = db.findAll(FreeTime.class);
					FreeTime freeTime = null;
					if (freeList.size() == 0) {
						freeTime = new FreeTime(1, SystemManger.freecount);
						db.save(freeTime);
					} else {
						freeTime = freeList.get(0);
						if (freeTime.getTimes() == 0) {
							// Set before the activity starts, so update returns early on later
							// rounds while the pay screen is up.
							SystemManger.inAipayView = true;
							AppUtil.showToastMsg(this, SystemManger.freecount
									+ "次试用结束，请支付");
							this.goAipayActivity(address);
							return;
						}
					}
				}

				// PLAY is broadcast only when the file named by yuyin exists in the APK storage
				// folder; the entry is passed as a JSON string in the jieshuo extra.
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
		// NEW_TASK is required because the activity is started from a service context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	@Override
	public void onCreate() {
		// The handler toast and send both read context, so it is set before the receiver is
		// registered.
		context = this;
		cache = EasyCache.get(this);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		IntentFilter mFilter = new IntentFilter(
				BluetoothDevice.ACTION_ACL_CONNECTED);
		mFilter.addAction(BluetoothDevice.ACTION_FOUND);
		mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, mFilter);
		// When Bluetooth is off, enabling it produces STATE_CHANGED, and the receiver begins
		// discovery once the state is ON.
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		} else {
			start();
		}
		super.onCreate();
	}

	@Override
	public void start() {
		// Cancelling first restarts any discovery already in progress instead of leaving it
		// running.
		mBluetoothAdapter.cancelDiscovery();
		mBluetoothAdapter.startDiscovery();
	}

	@Override
	public void stop() {
		unregisterReceiver(mReceiver);
		mBluetoothAdapter.cancelDiscovery();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "--------------onReceive------------");
			String action = intent.getAction();
			Log.e("", action + "ListenService===========");
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null)
					Log.e(TAG, "--------------deviceName-----------:"
							+ device.getName());

				// Bonded devices are skipped. For the rest, RSSI is read from the EXTRA_RSSI short
				// and stored by address so SystemManger can choose the nearest.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					// 获取蓝牙设备的信号强度
					String name = device.getName();
					if (name != null
							&& name.contains(
									Constance.BLUETOTH_NAME)) {
						float val = intent.getExtras().getShort(
								BluetoothDevice.EXTRA_RSSI);
						Log.e(action + "ListenService", "---> name:"
								+ device.getName() + ",address:"
								+ device.getAddress() + ",rssi:" + val);
						System.out.print("address:" + device.getAddress()
								+ ",rssi:" + val);
						SystemManger.setEqus(device.getAddress(), val);
					}
				}
			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				// A size of 0 after a round means no matching device was seen in it.
				if (SystemManger.getEqusSize() == 0 && isFirst) {
					handler.sendEmptyMessage(1);
					isFirst = false;
				}
				Log.e("", "sdg======");
				// The nearest device is handled first, then discovery restarts, then the receiver
				// is unregistered and registered again with the same four actions.
				update();
				start();
				unregisterReceiver(mReceiver);
				IntentFilter mFilter = new IntentFilter(
						BluetoothDevice.ACTION_ACL_CONNECTED);
				mFilter.addAction(BluetoothDevice.ACTION_FOUND);
				mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				registerReceiver(mReceiver, mFilter);
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int state = intent
						.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				// Any state other than ON, including the -1 default, makes it call enable again.
				if (state == BluetoothAdapter.STATE_ON) {
					start();
					unregisterReceiver(mReceiver);
					IntentFilter mFilter = new IntentFilter(
							BluetoothDevice.ACTION_ACL_CONNECTED);
					mFilter.addAction(BluetoothDevice.ACTION_FOUND);
					mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
					mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
					registerReceiver(mReceiver, mFilter);
				} else {
					mBluetoothAdapter.enable();
				}
			}

		}
	};
}
