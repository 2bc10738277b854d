/*
 * Opens a connection to the URL, decodes the response stream with BitmapFactory, then closes the
 * stream and the connection.
 */
package cn.com.alrelio.zenmerix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

	/**
	 * 从网络加载图片（阻塞），失败返回 null
	 */
	public static Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if any step throws, or if decodeStream cannot decode the bytes.
		return bitmap;
	}
}
