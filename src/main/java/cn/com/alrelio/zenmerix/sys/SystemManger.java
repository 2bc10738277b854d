/*
 * Keeps app-wide state in static fields that the scan callback and the main thread both use.
 * setEqus stores each beacon's latest signal by mac, and getNearestEqu scans that map for the
 * strongest one.
 */
package cn.com.alrelio.zenmerix.sys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用运行状态，全部为静态成员；扫描回调与主线程共用。
 */
public class SystemManger {

	/** 安装标识，MainActivity 启动时设置 */
	public static String timeid;
	/** 正在播放的语音名 */
	public static String yuying = "";
	/** 蓝牙设备 mac -> 最近一次的信号强度 */
	public static Map<String, Float> equs = new ConcurrentHashMap<String, Float>();
	/** 免费试用次数 */
	public static int freecount = 3;
	public static boolean autoplay;
	public static boolean inDownloadView;
	public static boolean inAipayView;
	public static boolean isInPlayView;

	public static boolean isInPlayView() {
		return isInPlayView;
	}

	public static void setEqus(String mac, float rssi) {
		equs.put(mac, rssi);
	}

	/**
	 * 信号最强的设备 mac，没有设备时为 null
	 */
	public static String getNearestEqu() {
		String mac = null;
		float max = 0;
		for (Map.Entry<String, Float> entry : equs.entrySet()) {
			// The mac == null test lets the first entry win even though RSSI is negative, for
			// example -80 < 0. After that, -60 beats both -80 and -70.
			if (mac == null || entry.getValue() > max) {
				mac = entry.getKey();
				max = entry.getValue();
			}
		}
		return mac;
	}

	public static int getEqusSize() {
		return equs.size();
	}
}
