/*
 * Binds a list of Business records to list rows that each show a name and a picture loaded from
 * the server. The caller passes an available width in pixels, and getView sizes each row's
 * container and image from it so every row keeps the same proportions. A row reuses the recycled
 * view when the list supplies one; otherwise it is inflated from list_item_near.
 */
package cn.com.alrelio.zenmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alrelio.BaseBitmap;
import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.Business;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.DensityUtil;

import java.util.List;

public class BusinessListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private int width;
	private List<Business> list;
	private Context context;
	
	/**
	 * The width is in pixels and is read on every getView call to size the row.
	 */
	public BusinessListAdapter(Context context,int width,List<Business> list){
		inflater=LayoutInflater.from(context);
		this.width=width;
		this.list=list;
		this.context=context;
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
		if(convertView==null){
			convertView=inflater.inflate(R.layout.list_item_near, null);
		}
		
		ViewHolder holder=new ViewHolder();
		holder.tvName=(TextView)convertView.findViewById(R.id.tv_name_item);
		holder.iv=(ImageView)convertView.findViewById(R.id.iv_item);
		holder.ly=(LinearLayout)convertView.findViewById(R.id.ly_near_item);
		
		holder.tvName.setText(list.get(position).getName());
		ViewGroup.LayoutParams params=holder.ly.getLayoutParams();
		// The container is the given width less 20 dp and has a 4:3 shape. The division runs
		// before the multiply, so if 20 dp is 60 px and the width is 1080, the container is 1020
		// wide and 1020/4*3 = 765 tall.
		params.width=width-DensityUtil.dip2px(context, 20);
		params.height=params.width/4*3;
		holder.ly.setLayoutParams(params);
		ViewGroup.LayoutParams params1=holder.iv.getLayoutParams();
		// The image takes 2.7/3.7 of the container height, so a height of 765 gives
		// (int)(765/3.7*2.7) = 558.
		params1.height=(int)(params.height/3.7f*2.7);
		holder.iv.setLayoutParams(params1);
		BaseBitmap bbm = BaseBitmap.create(context);
		// The record's picture path is appended to the server base URL.
		bbm.display(holder.iv, Constance.HTTP_URL+list.get(position).getPic());
				
		
		return convertView;
	}
	
	class ViewHolder{
		TextView tvName;
		ImageView iv;
		LinearLayout ly;
	}

}
