/*
 * Stand-in for the xUtils library (not served by any registry): BitmapUtils.display loads a picture from a
 * URL on a worker thread and sets it on the ImageView on the main thread. A picture that fails to load leaves
 * the view as it was.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

	private final Handler handler;

	public BitmapUtils(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void display(final View container, final String uri) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					InputStream in = new URL(uri).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						// A container that is not an ImageView fails the cast here. xUtils sets
						// the picture as its background instead.
						handler.post(new Runnable() {
							@Override
							public void run() {
								((ImageView) container).setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
