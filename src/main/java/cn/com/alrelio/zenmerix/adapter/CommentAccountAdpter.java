/*
 * Shows JieDan records as rows, each with a round head image and a name. getView reuses a recycled
 * row when it gets one and inflates list_item_coment_account otherwise, then fills in the name and
 * chooses the picture. A record with a non-empty image path has its image loaded from the server
 * base URL through xUtils BitmapUtils; any other record shows the launcher icon.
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

public class CommentAccountAdpter extends BaseAdapter {
	
	private Context context;
	private List<JieDan> list;
	private LayoutInflater inflater;
	
	public CommentAccountAdpter(Context context,List<JieDan> listJiedan){
		this.context=context;
		this.list=listJiedan;
		inflater     =    LayoutInflater.from(context);
	}

	@Override
	public int getCount() { 
		return list.size();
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
			convertView=inflater.inflate(R.layout.list_item_coment_account, null);
		}
		ViewHolder holder=new ViewHolder();
		holder.iv=(CircleImageView)convertView.findViewById(R.id.iv_commnt_head);
		holder.tvName=(TextView)convertView.findViewById(R.id.tv_comment_name);
		
		holder.tvName.setText(list.get(position).getName());
		// Null and empty paths both fall back to the bundled icon. The else branch also resets a
		// recycled row, which would otherwise keep the image of the record it showed before.
		if(list.get(position).getImgurl()!=null&&!list.get(position).getImgurl().equals("")){
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			// The path is relative and is joined to the server base URL.
			bitmapUtils.display(holder.iv, Constance.HTTP_URL+list.get(position).getImgurl());
			
		}else{
			holder.iv.setImageResource(R.drawable.ic_launcher);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView tvName;
		CircleImageView iv;
	}

}
