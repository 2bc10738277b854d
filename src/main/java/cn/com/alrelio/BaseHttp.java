/*
 * Each post runs on its own new thread and writes the encoded params as the request body. It then
 * reads the status, and either the whole body or the status message, and hands the result to
 * success or failure. Both post back to the main looper, so callbacks may touch views.
 */
package cn.com.alrelio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import cn.com.alrelio.exception.HttpException;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;

/**
 * Posts a form (UTF-8) on a background thread and gives the answer's body text to the callback on
 * the main thread: onSuccess for a 2xx status, otherwise onFailure with an HttpException and the
 * status, or with the IOException and 0.
 */
public class BaseHttp {

	public <T> void post(String url, AjaxCallBack<T> callBack) {
		post(url, new AjaxParams(), callBack);
	}

	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					// Request method, output flag and header must be set before getOutputStream,
					// which opens the connection.
					OutputStream out = conn.getOutputStream();
					out.write(params.getParamString().getBytes("UTF-8"));
					out.close();
					int status = conn.getResponseCode();
					// Integer division picks the status class: 204 / 100 is 2 and succeeds, while
					// 302 or 404 gives 3 or 4 and fails with that status.
					if (status / 100 == 2) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							body.write(buffer, 0, len);
						}
						in.close();
						success(callBack, body.toString("UTF-8"));
					} else {
						failure(callBack, new HttpException(), status, conn.getResponseMessage());
					}
					conn.disconnect();
				} catch (IOException e) {
					failure(callBack, e, 0, e.getMessage());
				}
			}
		}.start();
	}

	private <T> void success(final AjaxCallBack<T> callBack, final String body) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// The unchecked cast is erased at runtime; callbacks typed for String or Object
				// receive the body text.
				callBack.onSuccess((T) body);
			}
		});
	}

	private <T> void failure(final AjaxCallBack<T> callBack, final Throwable t, final int errorNo,
			final String strMsg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
