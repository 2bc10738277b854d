/*
 * Builds a full-screen, focusable guide popup from the popwindow_guider layout. It shifts the
 * text, the rl_guider layout and the content image by dip offsets, rotates the iv_guider image and
 * sets the content image's drawable. The layout and the content image are also moved by the raw
 * location values, which are added as pixels without conversion. Tapping the "know" text dismisses
 * the popup and, three seconds later, calls GuiderUtil.showGuider with the same id and activity.
 */
package cn.com.alrelio.zenmerix.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.util.DensityUtil;
import cn.com.alrelio.zenmerix.util.GuiderUtil;

public class GuiderPopWindown extends PopupWindow{
	private View conentView;

	/**
	 * location is read as location[0] for x and location[1] for y, so it needs at least two
	 * entries; pianyi, pianyi2 and pianyi3 are dip offsets for the layout, the text and the
	 * content image.
	 */
	public GuiderPopWindown(final Activity activity, String str,final int id ,int[] location, Point rotations,Point pianyi,Point pianyi2,Point pianyi3,int resources) {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(
				R.layout.popwindow_guider, null);
		TextView tvGuider=(TextView) conentView.findViewById(R.id.tv_guider);
		tvGuider.setText(str);
		// The converted offset is added to the text view's current translation instead of
		// replacing it.
		tvGuider.setTranslationX(tvGuider.getTranslationX()+(DensityUtil.dip2px(activity, pianyi2.x)));
		tvGuider.setTranslationY(tvGuider.getTranslationY()+(DensityUtil.dip2px(activity, pianyi2.y)));
		
		RelativeLayout rl=(RelativeLayout) conentView.findViewById(R.id.rl_guider);
		// The layout's translation is replaced: location in pixels plus pianyi converted from dip,
		// e.g. location[0] = 100 with pianyi.x mapped by dip2px to 20 px gives 120.
		rl.setTranslationX(location[0]+(DensityUtil.dip2px(activity, pianyi.x)));
		rl.setTranslationY(location[1]+(DensityUtil.dip2px(activity, pianyi.y)));
		

		ImageView ivGuider=(ImageView) conentView.findViewById(R.id.iv_guider);
		// rotations holds degrees about the X and Y axes; a y of 180 mirrors the image
		// horizontally.
		ivGuider.setRotationX(rotations.x);
		ivGuider.setRotationY(rotations.y);
		
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体可获取焦点及宽
		this.setFocusable(true);
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		TextView tvKown=(TextView) conentView.findViewById(R.id.tv_guider_know);
		tvKown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				GuiderPopWindown.this.dismiss();
				// The handler belongs to this listener, which the constructor creates, so message
				// 1 is handled on that thread's looper 3000 ms later.
				handler.sendEmptyMessageDelayed(1, 3000);
			}
			private Handler handler=new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					GuiderUtil.showGuider(id, activity);
				}
			};
		});
		ImageView ivContext=(ImageView) conentView.findViewById(R.id.iv_guider_context);
		ivContext.setImageResource(resources);
		// The content image sums location, the converted pianyi3 offset and its own current
		// translation.
		ivContext.setTranslationX(location[0]+(DensityUtil.dip2px(activity, pianyi3.x))+ivContext.getTranslationX());
		ivContext.setTranslationY(location[1]+(DensityUtil.dip2px(activity, pianyi3.y))+ivContext.getTranslationY());
	}
}
