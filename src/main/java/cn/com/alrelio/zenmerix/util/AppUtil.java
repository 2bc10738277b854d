/*
 * Static helpers used across the app: short toasts, Gson conversion, local-database lookups for
 * Zone download flags and the stored SystemId, and a two-press exit guard. The exit guard shares
 * isExit with mHandler: the first call sets it and posts message 0 three seconds later, which
 * clears it, so the activity finishes only on a second call within that window.
 */
package cn.com.alrelio.zenmerix.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.zenmerix.po.SystemId;
import cn.com.alrelio.zenmerix.po.Zone;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class AppUtil {

	/** 是否已按过一次退出，延时后由 mHandler 复位 */
	private static boolean isExit = false;

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that initialises
	 * this class; only message code 0 is acted on.
	 */
	static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isExit = false;
				break;
			}
		}

	};

	public static void showToastMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * True when at least one Zone row matches the clause; an empty result gives false.
	 */
	public static boolean zoneIsDownload(Context context, int zoneId) {

		BaseDao db = BaseDao.create(context);
		List<Zone> list = db.findAllByWhere(Zone.class, "isDownload and zoneid="
				+ zoneId);
		if (list.size() == 0) {
			return false;
		}
		return true;
	}

	public static boolean zoneHavaDownload(Context context, int zoneid) {
		BaseDao db = BaseDao.create(context);
		List<Zone> list = db.findAllByWhere(Zone.class,
				"~isDownload and zoneid=" + zoneid);
		if (list.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	public static Object fromJsonToObject(String json, Type type) {
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}

	public static String toJsonString(Object object, Type type) {
		Gson gson = new Gson();
		return gson.toJson(object, type);
	}

	/**
	 * The context must be an Activity, or the cast on the second press throws ClassCastException.
	 */
	public static void toQuitTheApp(Context context) {
		if (isExit) {
			((Activity) context).finish();
		} else {
			isExit = true;
			AppUtil.showToastMsg(context, "再按一次退出小鹿智游");
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	public static String getTimeId(Context context) {
		BaseDao db = BaseDao.create(context);
		List<SystemId> list = db.findAll(SystemId.class);
		// Reads only the first row findAll returns; an empty table gives null.
		return (list.size() == 0) ? null : list.get(0).getTimeid();
	}

	public static void savaSystemId(Context context, SystemId systemId) {
		BaseDao db = BaseDao.create(context);
		db.save(systemId);
	}

}
