/*
 * Map info window built on MapPopupBase: it inflates jieshuo_window into the inherited container
 * and fills it with a Jieshuo's picture and name. It follows the map by changing the container's
 * padding, and clicks on the whole window go to the listener given to setOnClickListener.
 */
package cn.com.alrelio.zenmerix.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.zenmerix.widget.CircleImageView;

import com.lidroid.xutils.BitmapUtils;

public class JieshuoPopup extends MapPopupBase {
	private View infoWindow;
	private Context context;
	public JieshuoPopup(Context context, ViewGroup viewGroup) {
		super(context, viewGroup);
		this.context = context;
		infoWindow=LayoutInflater.from(context).inflate(R.layout.jieshuo_window, null);
		container.addView(infoWindow);
		infoWindow.setFocusable(true); 
		infoWindow.setClickable(true);
	}
	public void setJieshuo(Jieshuo jieshuo) {
		CircleImageView pic = (CircleImageView)infoWindow.findViewById(R.id.iv_jieshuo_window_pic);
		TextView tvName = (TextView)infoWindow.findViewById(R.id.tv_jieshuo_window_name);
		ImageView view = (ImageView)infoWindow.findViewById(R.id.but_jieshuo_window_play);
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		// The image URL is Constance.HTTP_URL followed by the item's pic path; a new BitmapUtils
		// is made on every call.
		bitmapUtils.display(pic, Constance.HTTP_URL + jieshuo.getPic());
		
		tvName.setText(jieshuo.getName());
	}
	/**
	 * Does nothing while lastX or lastY from MapPopupBase is -1. Left and top padding move by dx
	 * and dy; right and bottom padding become 0 unless the window is within its size plus 3 px of
	 * that screen edge, where they shrink by dx or dy.
	 */
	public void moveBy(int dx, int dy) {
		if(lastX == -1 || lastY == -1){
			return;
		}
		int paddingRight = 0;
		int paddingBottom = 0;
		if(container.getPaddingTop() > screenHeight - (infoWindow.getHeight() + 3) ){
			paddingBottom = container.getPaddingBottom() - dy;
		}
		if(container.getPaddingLeft() > screenWidth - (infoWindow.getWidth() + 3) ){
			paddingRight = container.getPaddingRight() - dx;
		}
		container.setPadding(container.getPaddingLeft() + dx, container.getPaddingTop() + dy, paddingRight, paddingBottom);
	}
	public void setOnClickListener(View.OnClickListener listener) {
		if(infoWindow != null){
			infoWindow.setOnClickListener(listener);
		}
	}
}
