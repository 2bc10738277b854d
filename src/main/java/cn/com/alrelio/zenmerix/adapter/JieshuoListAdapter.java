/*
 * Lists Jieshuo records as rows with a name, a memo rendered from HTML and a picture scaled to the
 * screen width. The constructor reads the display width once from the Activity's window. getView
 * then uses that width to size each row's image before the image is loaded from the server base
 * URL. A recycled row is reused when given; otherwise jieshuo_item is inflated.
 */
package cn.com.alrelio.zenmerix.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alrelio.BaseBitmap;
import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.util.Constance;

import java.util.List;

public class JieshuoListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<Jieshuo> list;
	private int width;
	@SuppressWarnings("unused")
	private int height;
	
	/**
	 * The context must be an Activity, because the constructor casts it to read the display
	 * metrics. The width is the full screen width in pixels and is taken once, so a later rotation
	 * does not change it.
	 */
	public JieshuoListAdapter(Context context,List<Jieshuo> list){
		inflater=LayoutInflater.from(context);
		this.context=context;
		this.list=list;
		DisplayMetrics dm = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    width = dm.widthPixels;
	    height = dm.heightPixels;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Jieshuo jieshuo=list.get(position);
		if(convertView==null){
			convertView=inflater.inflate(R.layout.jieshuo_item, null);
		}
		ViewHolder holder=new ViewHolder();
		holder.nameTv=(TextView)convertView.findViewById(R.id.jieshuo_tv_name);
		holder.memoTv=(TextView)convertView.findViewById(R.id.jieshuo_tv_memo);
		holder.iv=(ImageView)convertView.findViewById(R.id.jieshuo_iv);
		// The cast requires the image's parent in jieshuo_item to be a RelativeLayout.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)holder.iv.getLayoutParams();
		// The image is the screen width divided by 2.5, with a 5:3 shape whose division truncates
		// first. A width of 1080 gives 432 wide and 432/5*3 = 86*3 = 258 tall.
		params.width=(int)(width/2.5);
		params.height=params.width/5*3;
		holder.iv.setLayoutParams(params);
		holder.ibListen=(ImageView)convertView.findViewById(R.id.jieshuo_item_ib_listen);
		
		holder.nameTv.setText(jieshuo.getName());
		// The memo is HTML turned into styled text. No image getter or tag handler is passed, so
		// only the tags Html handles by itself take effect.
		holder.memoTv.setText(Html.fromHtml(jieshuo.getMemo(),null,null));
		BaseBitmap bbp = BaseBitmap.create(context);
		bbp.display(holder.iv, Constance.HTTP_URL+jieshuo.getPic());
		
		return convertView;
	}
	
	class ViewHolder{
		TextView nameTv;
		TextView memoTv;
		ImageView iv;
		ImageView ibListen;
	}

}
