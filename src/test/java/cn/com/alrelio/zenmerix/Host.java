package cn.com.alrelio.zenmerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.com.alrelio.zenmerix.service.BluetoothServiceImp2;
import cn.com.alrelio.zenmerix.service.BluetoothServiceImp4;
import cn.com.alrelio.zenmerix.service.DownloadService;
import cn.com.alrelio.zenmerix.service.PlayService;
import cn.com.alrelio.zenmerix.service.TingShuoPlayService;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.Constance;

import com.alipay.sdk.Alipay;

import guide.GuideServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the host's part for the app under Robolectric, which creates no service on bind or start:
 * the guide server from stubs/ on loopback, one real instance per declared service, started and
 * stopped services run, started activities followed, media given a duration, beacons delivered.
 */
public class Host {
	public static GuideServer server;
	private static final Map<String, Class<? extends Service>> SERVICES = new HashMap<>();
	private static final Map<String, Service> running = new HashMap<>();

	static {
		SERVICES.put("music", PlayService.class);
		SERVICES.put("download", DownloadService.class);
		SERVICES.put("tingshuoPlay", TingShuoPlayService.class);
		SERVICES.put("BluetoothImp4", BluetoothServiceImp4.class);
		SERVICES.put("BluetoothImp2", BluetoothServiceImp2.class);
	}

	/**
	 * Starts the guide server, points the app at it and binds the app's services to real instances. The
	 * app's run state starts as in a new process, and the billing stand-in answers unpaid.
	 */
	public static void start() {
		SystemManger.equs.clear();
		SystemManger.yuying = "";
		SystemManger.autoplay = false;
		SystemManger.inDownloadView = false;
		SystemManger.inAipayView = false;
		SystemManger.isInPlayView = false;
		Alipay.setAnswer(false);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// a device answers 0 for a new player's duration; the shadow has no media info before a source
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("idle"), new ShadowMediaPlayer.MediaInfo(0, 0));
		ShadowMediaPlayer.setCreateListener((player, media) -> {
			media.doSetDataSource(DataSource.toDataSource("idle"));
			media.setState(ShadowMediaPlayer.State.IDLE);
		});
		try {
			server = GuideServer.start(0);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		Constance.HTTP_URL = server.baseUrl();
		Constance.HTTP_REQUEST_URL = Constance.HTTP_URL + "request/";
		running.clear();
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = shadowOf(app);
		for (String name : new String[] { "music", "download", "tingshuoPlay" }) {
			Intent intent = intent(name);
			Service service = Robolectric.buildService(SERVICES.get(name), intent).create().get();
			running.put(name, service);
			shadow.setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(app, service.getClass()), service.onBind(intent));
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Stops the guide server and the Bluetooth services, whose scan timers run on threads of their own. */
	public static void stop() {
		if (server != null) {
			server.stop();
		}
		for (String name : new String[] { "BluetoothImp4", "BluetoothImp2" }) {
			if (running.containsKey(name)) {
				running.remove(name).onDestroy();
			}
		}
	}

	public static Intent intent(String name) {
		return new Intent("cn.com.alrelio.zenmerix.service." + name)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	public static Service service(String name) {
		return running.get(name);
	}

	/** Runs the main looper and the started and stopped services until background work has answered. */
	public static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		int quiet = 0;
		for (int i = 0; i < 600 && quiet < 8; i++) {
			main.idle();
			boolean worked = runServices();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			quiet = (worked || !main.isIdle() || server.busy() || appThreadRunning()) ? 0 : quiet + 1;
		}
	}

	/** True while a thread other than this one runs the app's code (a request, a download, a loader). */
	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("cn.com.alrelio") || frame.getClassName().startsWith("com.lidroid")) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean runServices() {
		ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
		boolean worked = false;
		Intent intent;
		while ((intent = shadow.getNextStartedService()) != null) {
			worked = true;
			String name = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
			Service service = running.get(name);
			if (service == null) {
				running.put(name, Robolectric.buildService(SERVICES.get(name), intent).create().get());
			} else {
				service.onStartCommand(intent, 0, 1);
			}
		}
		while ((intent = shadow.getNextStoppedService()) != null) {
			worked = true;
			String name = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
			if (name.startsWith("Bluetooth") && running.containsKey(name)) {
				running.remove(name).onDestroy();
			}
		}
		return worked;
	}

	/** Builds and shows an activity as the system would, then lets its requests answer. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** Follows the activity the app started last: creates and shows it. Null when none was started. */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** A beacon seen by every running LE scan, then the 8 seconds the scanners wait before routing. */
	public static void beacon(String mac, int rssi) {
		BluetoothDevice device = org.robolectric.shadows.ShadowBluetoothDevice.newInstance(mac);
		shadowOf(device).setName(Constance.BLUETOTH_NAME + "-" + mac.substring(mac.length() - 2));
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter())
				.getLeScanCallbacks()) {
			callback.onLeScan(device, rssi, new byte[0]);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		settle();
	}
}
