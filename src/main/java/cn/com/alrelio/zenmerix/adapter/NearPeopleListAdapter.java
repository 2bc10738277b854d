/*
 * Shows Business records as rows of nearby people, each with a head picture, a name and the
 * record's memo as a signature line. getView reuses a recycled row or inflates
 * near_people_list_item, looks up the row's views and fills them from the record at that position.
 * The picture is loaded through BaseBitmap from the server base URL joined to the record's
 * relative path.
 */
package cn.com.alrelio.zenmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alrelio.BaseBitmap;
import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.Business;
import cn.com.alrelio.zenmerix.util.Constance;

import java.util.List;

public class NearPeopleListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<Business> list;
	private Context context;
	
	public NearPeopleListAdapter(Context context,List<Business> list){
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
			convertView=inflater.inflate(R.layout.near_people_list_item, null);
		}
		ViewHolder holder=new ViewHolder();
		holder.iv=(ImageView)convertView.findViewById(R.id.iv_near_head_pic);
		holder.tvSignature=(TextView)convertView.findViewById(R.id.tv_near_signature);
		holder.tvName=(TextView)convertView.findViewById(R.id.tv_near_name);
		holder.tvDistance=(TextView)convertView.findViewById(R.id.tv_near_distance);
		
		// The memo field is shown as the signature text.
		holder.tvSignature.setText(list.get(position).getMemo());
		holder.tvName.setText(list.get(position).getName());
		BaseBitmap bbm = BaseBitmap.create(context);
		// The relative picture path is appended to the server base URL before loading.
		bbm.display(holder.iv, Constance.HTTP_URL+list.get(position).getPic());
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv;
		TextView tvSignature;
		TextView tvName;
		@SuppressWarnings("unused")
		TextView tvDistance;
	}

}
