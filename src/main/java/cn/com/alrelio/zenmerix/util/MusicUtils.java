/*
 * Broadcast action names and shared playback state, plus a time formatter and a server query.
 * putDowloadUrl sets SystemManger.inDownloadView, then posts the mac and SystemManger.timeid to
 * queryZone. A non-null reply while autoplay is on is parsed as a Zone, and ZoneListActivity is
 * started for result with request code 2 after a toast. A parse error or a network failure clears
 * inDownloadView and broadcasts RESTORE_BLUETOOTH so other components can resume.
 */
package cn.com.alrelio.zenmerix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.ZoneListActivity;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.sys.SystemManger;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicUtils {

	public static final String PAUSE_ACTION = "PLAY_ACTION";
	public static final String NEXT_ACTION = "NEXT_ACTION";
	public static final String TING_SHUO_PLAY = "TING_SHUO_PLAY";
	public static final String ITEM_CLICK_PLAY = "ITEM_CLICK_PLAY";
	public static final String TING_SHUO_STOP = "TING_SHUO_STOP";
	public static final String PLAY_START = "PLAY_START";
	public static final String PLAY_END = "PLAY_END";
	public static final String TING_SHUO_PLAY_START = "TING_SHUO_PLAY_START";
	public static final String TING_SHUO_PLAY_END = "TING_SHUO_PLAY_END";
	public static final String EXIT_ACTION = "EXIT_ACTION";
	public static int playingMusicId = -1;
	public static int PLAY_MODE = 0;

	public static String TING_SHUO_PLAY_STOP = "TING_SHUO_PLAY_STOP";

	/**
	 * Integer division truncates, and minutes are not wrapped into hours. For example, 3725000 ms
	 * gives 3725 s, which is 62 min and 5 s, so the result is "62:05".
	 */
	public static String formatTime(long millSecond) {
		long second = millSecond / 1000;
		long minute = second / 60;
		second = second % 60;
		return String.format("%02d:%02d", minute, second);
	}

	public static List<HashMap<String, Integer>> getLrc(String jieshuoci) {
		jieshuoci.split(",");
		List<HashMap<String, Integer>> listJieshuoci = new ArrayList<HashMap<String, Integer>>();
		return listJieshuoci;
	}

	/**
	 * context must be an Activity for the startActivityForResult cast. isMain decides whether a
	 * failure also shows a toast and broadcasts NOFIRST.
	 */
	public static void putDowloadUrl(String mac, final Context context,
			final boolean isMain) {
		SystemManger.inDownloadView = true;
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("mac", mac);
		params.put("sid", SystemManger.timeid);
		http.post(Constance.HTTP_REQUEST_URL + "queryZone", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						// With a null reply or autoplay off, nothing runs and inDownloadView keeps
						// the true value set before the request.
						if (null != t && SystemManger.autoplay) {
							try {
								Type type = new TypeToken<Zone>() {
								}.getType();
								String str = t.toString();
								Zone zone = (Zone) AppUtil.fromJsonToObject(
										str, type);
								Intent intent = new Intent(context,
										ZoneListActivity.class);
								intent.putExtra("closeAfterDownload", true);
								Toast.makeText(context,
										"未下载" + zone.getName() + "数据,请下载",
										Toast.LENGTH_LONG).show();
								((Activity) context).startActivityForResult(
										intent, 2);
							} catch (Exception e) {
								// Reached on a JSON parse failure, a null Zone from an empty
								// reply, or a context that is not an Activity.
								SystemManger.inDownloadView = false;
								Intent intent = new Intent(
										Constance.RESTORE_BLUETOOTH);
								context.sendBroadcast(intent);
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						SystemManger.inDownloadView = false;
						// inDownloadView is cleared before the superclass handler runs.
						super.onFailure(t, errorNo, strMsg);
						Intent intent = new Intent(Constance.RESTORE_BLUETOOTH);
						context.sendBroadcast(intent);
						if (isMain) {
							AppUtil.showToastMsg(context, "亲，网络连接失败");
							Intent intent1 = new Intent(Constance.NOFIRST);
							context.sendBroadcast(intent1);
						}
					}
				});

	}

}
