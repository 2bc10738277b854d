/*
 * Shows JieDan records as rows, each with a round head image, a name and a percentage. getView
 * reuses a recycled row or inflates list_item_fajiangjing, then writes the percent and the name. A
 * record with a non-empty image path has its head loaded from the server base URL through xUtils
 * BitmapUtils; other records fall back to the launcher icon.
 */
package cn.com.alrelio.zenmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.JieDan;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.zenmerix.widget.CircleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class FaJiangJingAdapter extends BaseAdapter {
	
	private List<JieDan> jieDanList;
	private Context context;
	private LayoutInflater inflater;
	
	public FaJiangJingAdapter(Context context,List<JieDan> jieDanList){
		this.jieDanList=jieDanList;
		this.context=context;
		inflater=LayoutInflater.from(context); 
	}

	@Override
	public int getCount() {
		return jieDanList.size();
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
		if(convertView==null){
			convertView=inflater.inflate(R.layout.list_item_fajiangjing, null);
		}
		ViewHolder holder=new ViewHolder();
		holder.iv=(CircleImageView)convertView.findViewById(R.id.iv_fajiangjing_head);
		holder.tvName=(TextView)convertView.findViewById(R.id.tv_fajiangjing_name);
		holder.tvPercent=(TextView)convertView.findViewById(R.id.tv_fajiangjing_percent);
		
		// The percent value is written as it is with a "%" suffix, so 45 becomes "45%".
		holder.tvPercent.setText(jieDanList.get(position).getPercent()+"%");
		holder.tvName.setText(jieDanList.get(position).getName());
		// A null or empty image path shows the bundled icon, which also replaces any picture left
		// in a recycled row.
		if(jieDanList.get(position).getImgurl()!=null&&!jieDanList.get(position).getImgurl().equals("")){
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.iv, Constance.HTTP_URL+jieDanList.get(position).getImgurl());
			
		}else{
			holder.iv.setImageResource(R.drawable.ic_launcher);
		}
		
		
		
		return convertView;
	}
	
	class ViewHolder{
		CircleImageView iv;
		TextView tvName;
		TextView tvPercent;
	}

}
