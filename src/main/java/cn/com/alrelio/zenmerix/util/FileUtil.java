/*
 * Builds the app's storage locations and checks for files by name inside a directory.
 */
package cn.com.alrelio.zenmerix.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

	/**
	 * 景区数据（解压后的解说语音）存放目录
	 */
	public static File getApkStorageFile(Context context) {
		return new File(context.getFilesDir(), "zenmerix");
	}

	/**
	 * 软件更新包存放目录
	 */
	public static File getExternalApkStorageFile(Context context) {
		// Android returns null here when external storage is not available.
		return context.getExternalFilesDir(null);
	}

	public static void CreateDir(File dir) {
		if (!dir.exists()) {
			// mkdirs also creates any missing parents; its boolean result is not checked.
			dir.mkdirs();
		}
	}

	public static File getLocalFile(File dir, String name) {
		return new File(dir, name);
	}

	public static boolean checkIsExistInLocal(File dir, String name) {
		return new File(dir, name).exists();
	}
}
