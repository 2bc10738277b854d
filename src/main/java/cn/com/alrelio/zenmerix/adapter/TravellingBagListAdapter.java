/*
 * Lists TravellingBag records. Position 0 is drawn as a header from travelling_bag_title with a
 * large picture, and every later position is a compact row from travelling_bag_list_item. Each row
 * shows a title, a description, a picture and a play/stop button. The button sends a
 * "TING_SHUO_PLAY" broadcast that carries the record's luyin URL, or a "TING_SHUO_STOP" broadcast.
 * Which of the two the button does depends on whether the record's luyin matches the "luyin" entry
 * of the map given to the constructor. The map is held by reference, so changes to it take effect
 * the next time rows are built.
 */
package cn.com.alrelio.zenmerix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.TravellingBag;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.zenmerix.widget.CircleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class TravellingBagListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<TravellingBag> list;
	private int width;
	@SuppressWarnings("unused")
	private int height;
	/**
	 * Only the "luyin" key is read. The record whose luyin equals that key's value is the one
	 * drawn with the stop icon.
	 */
	private Map<String,String> luyin;
	
	/**
	 * The context must be an Activity because of the cast below. It is also the context used to
	 * send the play and stop broadcasts.
	 */
	public TravellingBagListAdapter(Context context,List<TravellingBag> list,Map<String,String> luyin){
		inflater=LayoutInflater.from(context);
		this.context=context;
		this.list=list;
		this.luyin=luyin;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TravellingBag travellingBag=list.get(position);
		// Each call inflates a fresh view and ignores convertView, so a header layout never ends
		// up at a later position and an item layout never ends up at position 0.
		View view=null;
		if(position==0){
			view=inflater.inflate(R.layout.travelling_bag_title, null);
		}else{
			view=inflater.inflate(R.layout.travelling_bag_list_item, null);
		}
		
		ViewHolder holder=new ViewHolder();
		if(position==0){
			holder.tvTitle=(TextView)view.findViewById(R.id.tv_travelling_bag_title_name);
			holder.ivPic=(ImageView)view.findViewById(R.id.iv_travelling_bag_title);
			holder.tvMemo=(TextView)view.findViewById(R.id.tv_travelling_bag_title_memo);
			holder.ivPlay=(ImageView)view.findViewById(R.id.iv_travelling_bag_title_play);
			RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)holder.ivPic.getLayoutParams();
			// The header picture is width/5*2.5 tall, and the integer division runs first. Widths
			// of 1080 and 1084 both give 216*2.5 = 540.
			layoutParams.height=(int)(width/5*2.5);
			holder.ivPic.setLayoutParams(layoutParams);
			
		}else{
			RelativeLayout.LayoutParams layoutParams=null;
			RelativeLayout rl=(RelativeLayout)view.findViewById(R.id.rl_travelling_bag_list_item);
			layoutParams=(RelativeLayout.LayoutParams)rl.getLayoutParams();
			// Item rows are width/5*1.5 tall, so a width of 1080 gives 216*1.5 = 324.
			layoutParams.height=(int)(width/5*1.5);
			rl.setLayoutParams(layoutParams);
			
			holder.tvTitle=(TextView)view.findViewById(R.id.tv_travelling_bag_list_item_title);
			holder.ivPic=(CircleImageView)view.findViewById(R.id.iv_travelling_bag_list_item_pic);
			holder.tvMemo=(TextView)view.findViewById(R.id.tv_travelling_bag_list_item_memo);
			holder.ivPlay=(ImageView)view.findViewById(R.id.iv_travelling_bag_play);
		}
		
		// The listener reads the tag when the button is clicked, not when the row is bound, so it
		// follows the tag set just below.
		holder.ivPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or "no" tag means this record is not the one playing, so play is
				// requested with its URL. A "yes" tag requests a stop.
				if(v.getTag()==null||v.getTag().equals("no")){
					Intent intent=new Intent("TING_SHUO_PLAY");
					intent.putExtra("url", travellingBag.getLuyin());
					context.sendBroadcast(intent);
					
				}else{
					Intent intent=new Intent("TING_SHUO_STOP");
					context.sendBroadcast(intent);
				}
				
				
				
				
			}
		});
		// The empty check comes first, so a record with no recording always shows play, even when
		// the map's "luyin" entry is also empty.
		if(travellingBag.getLuyin().equals("")||!travellingBag.getLuyin().equals(luyin.get("luyin"))){
			holder.ivPlay.setTag("no");
			holder.ivPlay.setImageResource(R.drawable.iv_tingshuo_play);
			
		}else{
			holder.ivPlay.setImageResource(R.drawable.iv_tingshuo_stop);
			holder.ivPlay.setTag("yes");
		}
		
		
		holder.tvTitle.setText(travellingBag.getTitle());
		holder.tvMemo.setText(travellingBag.getDesc_());
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		// The relative picture path is appended to the server base URL. The header and the items
		// both load the picture this way.
		bitmapUtils.display(holder.ivPic, Constance.HTTP_URL+travellingBag.getPic());
		
				
		return view;
	}
	
	class ViewHolder{
		TextView tvTitle;
		ImageView ivPic;
		TextView tvMemo;
		ImageView ivPlay;
	}

}
