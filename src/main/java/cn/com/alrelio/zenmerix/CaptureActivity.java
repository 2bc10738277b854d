/*
 * Holds the camera only while resumed: it opens in onResume and is released in onPause. The
 * preview starts once both camera and surface exist, from whichever of onResume or surfaceCreated
 * comes last.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫: reads a QR code from the camera preview and returns its text as "erweima" with result 1.
 * Back leaves the default result, 0.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView svPreview;
	private Camera camera;
	/**
	 * Set and cleared by the surface callbacks so that onResume knows whether it must start the
	 * preview itself.
	 */
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		svPreview = (SurfaceView) findViewById(R.id.preview_view);
		svPreview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Rotation affects only the shown preview; frames handed to onPreviewFrame keep the
		// sensor's orientation.
		camera.setDisplayOrientation(90);
		// after a pause the surface may still be there, and surfaceCreated does not come again
		if (hasSurface) {
			startPreview(svPreview.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		camera.stopPreview();
		camera.release();
		// Nulled so the released camera is not used again; onResume opens a fresh one.
		camera = null;
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		// A one-shot callback delivers a single frame, so scanning continues only while each
		// failed decode re-arms it.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Takes the luminance plane of the full frame at the preview size, uncropped and not
		// mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("erweima", result.getText());
			// Result code 1 with the decoded text is what AipayActivity treats as a scan to
			// activate.
			setResult(1, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
			camera.setOneShotPreviewCallback(this);
		}
	}
}
