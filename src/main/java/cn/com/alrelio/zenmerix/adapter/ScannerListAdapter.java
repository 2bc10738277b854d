/*
 * Lists narrations for a list view in the reverse order of the caller's list. The adapter keeps
 * the list object it was given rather than a copy. Its size and entries are read on each call, so
 * items the caller appends appear at the top when the list view next asks for its rows.
 */
package cn.com.alrelio.zenmerix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.Jieshuo;

import java.util.List;

/**
 * Adapter for the narrations played so far, newest first: row p shows entry size()-1-p.
 */
public class ScannerListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Jieshuo> list;

	public ScannerListAdapter(Context context,List<Jieshuo> list){
		inflater=LayoutInflater.from(context);
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Uses the same reversal as getView: with 5 entries, position 0 gives index 4 and position
		// 4 gives index 0. getItemId still returns the row position, not the list index.
		return list.get(list.size()-1-position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Jieshuo jieshuo=list.get(list.size()-1-position);
		if(convertView==null){
			convertView=inflater.inflate(R.layout.list_item_scanner, null);
		}
		ViewHolder holder=new ViewHolder();
		holder.tvName=(TextView)convertView.findViewById(R.id.tv_scanner_name);
		holder.tvMemo=(TextView)convertView.findViewById(R.id.tv_scanner_memo);

		holder.tvName.setText(jieshuo.getName());
		// The memo is HTML, as in JieshuoListAdapter.
		holder.tvMemo.setText(Html.fromHtml(jieshuo.getMemo()));

		return convertView;
	}

	class ViewHolder{
		TextView tvName;
		TextView tvMemo;
	}

}
