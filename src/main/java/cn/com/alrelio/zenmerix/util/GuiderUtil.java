/*
 * Shows one-time guide popups over on-screen controls. Row code of each parallel array describes a
 * screen, and each column is one guide step on it. showGuider reads the next step index from
 * EasyCache under "jiemian" plus code, builds a GuiderPopWindown anchored at that view's screen
 * location, then stores index + 1. A step that has been shown is therefore never shown again, and
 * calls after the last step do nothing.
 */
package cn.com.alrelio.zenmerix.util;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;

import cn.com.alrelio.EasyCache;
import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.popwindow.GuiderPopWindown;

public class GuiderUtil {

	/**
	 * Every array below must have the same row count and the same column count per row as this
	 * one; code 0 has two steps and codes 1 to 3 have one each.
	 */
	private static String steps[][] = new String[][] {
			{ "自动导览", "手动导览" }, { "分享应用" }, { "离线下载" }, { "发布求助" } };

	private static int views[][] = new int[][] {
			{ R.id.main_iv_auto_navi, R.id.main_iv_hand_navi },
			{ R.id.iv_play_share }, { R.id.iv_open_download_list },
			{ R.id.iv_publish_help } };

	private static Point rotations[][] = new Point[][] {
			{ new Point(180, 0), new Point(180, 0) }, { new Point(0, 180) },
			{ new Point(0, 180) }, { new Point(0, 180) } };
	private static Point offsets[][] = new Point[][] {
			{ new Point(15, 60), new Point(15, 60) }, { new Point(-20, -5) },
			{ new Point(-20, -5) }, { new Point(-20, -5) } };

	private static Point offsets1[][] = new Point[][] {
			{ new Point(-5, 5), new Point(-5, 5) }, { new Point(5, -5) },
			{ new Point(5, -5) }, { new Point(5, -5) } };

	private static int[][] resources = new int[][] {
			{ R.drawable.iv_guider1, R.drawable.iv_guider2 },
			{ R.drawable.iv_guider5 }, { R.drawable.iv_guider6 },
			{ R.drawable.iv_guider3 } };

	private static Point offsets2[][] = new Point[][] {
			{ new Point(20, -90), new Point(0, -90) }, { new Point(-140, 0) },
			{ new Point(-160, 0) }, { new Point(-140, 0) } };

	public static void showGuider(int code, Activity activity) {

		EasyCache cache = EasyCache.get(activity);
		// The first call for a code seeds its counter at 0.
		if (null == cache.getAsObject("jiemian" + code))
			cache.put("jiemian" + code, 0);

		Integer indexs = (Integer) cache.getAsObject("jiemian" + code);

		// For code 0, the first call shows step 0 and stores 1, the second shows step 1 and stores
		// 2, and later calls skip. A code outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		if (indexs < steps[code].length) {
			String step = steps[code][indexs];
			// The view must be in the activity's current layout, otherwise view is null and
			// getLocationOnScreen throws.
			View view = activity.findViewById(views[code][indexs]);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			GuiderPopWindown pop = new GuiderPopWindown(activity, step, code,
					location, rotations[code][indexs], offsets[code][indexs],
					offsets1[code][indexs], offsets2[code][indexs],
					resources[code][indexs]);
			pop.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
			cache.put("jiemian" + code, indexs + 1);
		}

	}
}
