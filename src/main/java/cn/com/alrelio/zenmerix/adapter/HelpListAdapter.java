/*
 * Shows Help records as rows with a round image, a title, a name and a whole-number money amount.
 * getView reuses a recycled row or inflates list_item_help, then fills each text view from the
 * record at that position. A non-empty image path is loaded from the server base URL through
 * xUtils BitmapUtils; otherwise the launcher icon is shown. getItem returns the record and
 * getItemId returns the position.
 */
package cn.com.alrelio.zenmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.Help;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.zenmerix.widget.CircleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class HelpListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<Help> list;
	private Context context;
	
	public HelpListAdapter(Context context,List<Help> list){
		inflater=LayoutInflater.from(context);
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
			convertView=inflater.inflate(R.layout.list_item_help, null);
		}
		ViewHolder holder=new ViewHolder();
		holder.iv=(CircleImageView)convertView.findViewById(R.id.iv_pic);
		holder.tvMemo=(TextView)convertView.findViewById(R.id.tv_help_memo);
		holder.tvName=(TextView)convertView.findViewById(R.id.tv_help_name);
		holder.tvMoney=(TextView)convertView.findViewById(R.id.tv_help_money);
		
		// The record's title goes into the memo view, and its name into the name view.
		holder.tvMemo.setText(list.get(position).getTitle());
		holder.tvName.setText(list.get(position).getName());
		// The amount goes through Float.valueOf and then intValue, which cuts off the fraction
		// toward zero: 12.7 shows as "12" and -3.9 as "-3".
		holder.tvMoney.setText(Float.valueOf(list.get(position).getTmoney()).intValue()+"");
		// Null and empty image paths both use the bundled icon, so a recycled row never keeps an
		// old picture.
		if(list.get(position).getImgurl()!=null&&!list.get(position).getImgurl().equals("")){
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.iv, Constance.HTTP_URL+list.get(position).getImgurl());
		}else{
			holder.iv.setImageResource(R.drawable.ic_launcher);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView tvName;
		CircleImageView iv;
		TextView tvMoney;
		TextView tvMemo;
	}

}
