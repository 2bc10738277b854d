/*
 * Shows one picture full screen inside a ViewFlipper, taking its URL from the "path" extra.
 * onCreate uses the injected flipper right after setContentView, relying on the base activity to
 * have filled it by then. Every gesture callback either does nothing or returns false.
 */
package cn.com.alrelio.zenmerix;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import cn.com.alrelio.BaseActivity;
import cn.com.alrelio.BaseBitmap;
import cn.com.alrelio.annotation.view.SettingInject;
import cn.com.alrelio.zenmerix.util.Constance;

public class PicFlipperActivity extends BaseActivity implements GestureDetector.OnGestureListener{
	
	@SettingInject(id = R.id.ViewFlipper1)
	ViewFlipper flipper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title request comes before setContentView, since window features must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_flipper);
		
		String path = this.getIntent().getStringExtra("path");
		flipper.addView(addPicView(path));
	}


	/**
	 * Builds a centred full-size layout holding one ImageView loaded from path; when path is just
	 * the base URL, or the base URL with "null" appended (as string concatenation gives for a null
	 * image name), the launcher icon is set instead.
	 */
	@SuppressWarnings("deprecation")
	private View addPicView(String path) {
		// 切换的区域
		LinearLayout loginLayout = new LinearLayout(this);
		loginLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		BaseBitmap bbm = BaseBitmap.create(this);
		bbm.display(iv, path);
		if(path.equals(Constance.HTTP_URL)||path.equals(Constance.HTTP_URL+"null")){
			iv.setImageResource(R.drawable.ic_launcher);
		}
		loginLayout.addView(iv);
		loginLayout.setGravity(Gravity.CENTER);
		return loginLayout;
	}


	/**
	 * Returning false here, as in the other callbacks, means no gesture is consumed.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	
}
