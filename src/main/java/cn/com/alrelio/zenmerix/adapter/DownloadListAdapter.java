/*
 * Lists Zone records as rows, each with a thumbnail, a name and a numbered horizontal progress bar
 * filled from the zone's percent. The caller's width in pixels fixes the thumbnail size on every
 * row. A recycled row is reused when one is given, and every field is set again on each call, so
 * no data from an earlier zone remains.
 */
package cn.com.alrelio.zenmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alrelio.BaseBitmap;
import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.zenmerix.widget.HorizontalProgressBarWithNumber;

import java.util.List;

public class DownloadListAdapter extends BaseAdapter {
	
	private List<Zone> zoneList;
	private LayoutInflater inflater;
	private Context context;
	private int width;
	
	/**
	 * The width is in pixels and is used only to size the thumbnail.
	 */
	public DownloadListAdapter(Context context,List<Zone> list,int width){
		this.context=context;
		this.width=width;
		inflater=LayoutInflater.from(context);
		zoneList=list;
	}
	
	@Override
	public int getCount() {
		return zoneList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Zone zone=zoneList.get(position);
		if(convertView==null){
			convertView=inflater.inflate(R.layout.list_download_tem, null);
		}
		ViewHolder holder=new ViewHolder();
		holder.hp=(HorizontalProgressBarWithNumber)convertView.findViewById(R.id.download_item_progressbar);
		holder.tvName=(TextView)convertView.findViewById(R.id.tv_download_item_name);
		holder.ivPic=(ImageView)convertView.findViewById(R.id.iv_download_pic);
		
		// The cast requires the thumbnail's parent in list_download_tem to be a RelativeLayout.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)holder.ivPic.getLayoutParams();
		// The thumbnail is a quarter of the width wide and 3/16 of it tall, and integer division
		// truncates before the multiply. A width of 1080 gives 270 by 1080/16*3 = 67*3 = 201.
		params.width=width/4;
		params.height=width/16*3;
		holder.ivPic.setLayoutParams(params);
		BaseBitmap bbp = BaseBitmap.create(context);
		bbp.display(holder.ivPic, Constance.HTTP_URL+zone.getPic());
		
		// The progress is set on every call, so a recycled row shows this zone's percent and not
		// the previous one.
		holder.hp.setProgress(zone.getPercent());
		holder.tvName.setText(zone.getName());
		
		return convertView;
	}

	class ViewHolder{
		TextView tvName;
		ImageView ivPic;
		HorizontalProgressBarWithNumber hp;
	}
}
