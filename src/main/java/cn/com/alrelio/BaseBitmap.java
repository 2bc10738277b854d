package cn.com.alrelio;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads a picture on a background thread and sets it on the main thread; a failed load leaves the
 * view as it was.
 */
public class BaseBitmap {

	/**
	 * The context is not used; each call gives a new instance.
	 */
	public static BaseBitmap create(Context context) {
		return new BaseBitmap();
	}

	public void display(final ImageView imageView, final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					// decodeStream gives null for data it cannot decode, and the view is then left
					// unchanged.
					if (bitmap != null) {
						// setImageBitmap has to run on the main thread, so the bitmap is posted to
						// the main looper.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
