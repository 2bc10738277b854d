/*
 * Feeds a list of Comment objects to a list view. Each row shows the commenter's name and text,
 * plus a round head image loaded from the server path in imgurl. The launcher icon is used when
 * there is no path. A row view is reused when the list view offers one, but its child views are
 * looked up again on every call.
 */
package cn.com.alrelio.zenmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.Comment;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.zenmerix.widget.CircleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Adapter for Comment entries, each shown as a round head image, a name and the comment text.
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<Comment> list;
	private LayoutInflater inflater;

	public CommentAdapter(Context context,List<Comment> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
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
			convertView=inflater.inflate(R.layout.list_item_coment, null);
		}
		ViewHolder holder=new ViewHolder();
		holder.iv=(CircleImageView)convertView.findViewById(R.id.iv_commnt_head);
		holder.tvName=(TextView)convertView.findViewById(R.id.tv_comment_name);
		holder.tvMemo=(TextView)convertView.findViewById(R.id.tv_comment_memo);

		holder.tvName.setText(list.get(position).getName());
		holder.tvMemo.setText(list.get(position).getDesc());
		// A null path and an empty path both fall back to the launcher icon. Setting the icon
		// explicitly also replaces the picture a reused row showed for its previous comment.
		if(list.get(position).getImgurl()!=null&&!list.get(position).getImgurl().equals("")){
			// A new BitmapUtils is built for each row drawn with a picture, and the path is joined
			// to Constance.HTTP_URL.
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.iv, Constance.HTTP_URL+list.get(position).getImgurl());
		}else{
			holder.iv.setImageResource(R.drawable.ic_launcher);
		}

		return convertView;
	}

	class ViewHolder{
		CircleImageView iv;
		TextView tvName;
		TextView tvMemo;
	}

}
