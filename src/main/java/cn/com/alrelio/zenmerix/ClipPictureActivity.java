/*
 * Decodes the picture from the path extra once in onCreate and keeps it in bitmap for clip. Back
 * cancels; confirm crops the picture and returns it.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.alrelio.zenmerix.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：取图片居中的正方形，存入缓存目录后返回其路径
 */
public class ClipPictureActivity extends Activity implements OnClickListener {

	private ImageView ivClipPic;
	private ImageView ivBack;
	private Button butConfirm;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clip_picture);
		findViews();
		addListeners();
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		ivClipPic.setImageBitmap(bitmap);
	}

	private void findViews() {
		ivClipPic = (ImageView) findViewById(R.id.iv_clip_pic);
		ivBack = (ImageView) findViewById(R.id.clip_picture_iv_back);
		butConfirm = (Button) findViewById(R.id.but_clip_confirm);
	}

	private void addListeners() {
		ivBack.setOnClickListener(this);
		butConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clip_picture_iv_back:
			// Cancelled explicitly so the caller can tell it apart from a finished clip.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.but_clip_confirm:
			clip();
			break;
		}
	}

	private void clip() {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The square side is the shorter edge, centred on the longer one: an 800×600 picture gives
		// side 600 at x 100, y 0.
		int size = Math.min(w, h);
		Bitmap square = Bitmap.createBitmap(bitmap, (w - size) / 2, (h - size) / 2, size, size);
		// The same file name is reused, so each crop overwrites the last.
		File file = new File(getCacheDir(), "head.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 100, the highest setting.
			square.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			// On a write error the screen stays open and no result is set.
			AppUtil.showToastMsg(this, "保存图片失败");
			return;
		}
		// The launching intent is reused as result data, so its extras return alongside res.
		Intent data = getIntent();
		data.putExtra("res", file.getPath());
		// PersonInfoActivity 以此 id 识别裁剪结果并上传
		setResult(R.id.clip_picture_iv_back, data);
		finish();
	}
}
