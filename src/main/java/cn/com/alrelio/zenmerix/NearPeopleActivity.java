/*
 * Shows a list of businesses fetched from the server, filtered by a fixed type value and the
 * session id. onCreate wires the back button and row clicks, then calls loadData. loadData clears
 * the list, shows a loading header and posts the request. A non-empty response is parsed into
 * Business objects and bound through the adapter. An empty result or a failed request swaps in a
 * message header whose refresh button runs loadData again.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.utils.StringUtil;
import cn.com.alrelio.zenmerix.adapter.NearPeopleListAdapter;
import cn.com.alrelio.zenmerix.po.Business;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NearPeopleActivity extends Activity {
	private NearPeopleActivity context;
	private NearPeopleListAdapter adapter;
	/**
	 * Each successful response replaces this object with a newly parsed list instead of filling
	 * it.
	 */
	private List<Business> list = new ArrayList<Business>();
	private ListView listView = null;
	private View listViewHead = null;
	private LayoutInflater inflater = null;
	private ImageView ivBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_near_people);
		context = this;
		inflater = LayoutInflater.from(context);
		listView = (ListView) findViewById(R.id.near_people_listview);
		ivBack = (ImageView) findViewById(R.id.near_people_iv_back);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Every row click opens the same detail screen, and no extras are put on the intent.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(context, DetailInfoActivity.class);
				context.startActivity(intent);
			}
		});
		loadData();
	}
	
	/**
	 * The adapter is built once and reused on later loads; setAdapter is still called each time so
	 * the view is rebound after its header has been removed.
	 */
	private void setFragmentAdapter() {
		if (adapter == null) {
			adapter = new NearPeopleListAdapter(this, list);
		}
		listView.setAdapter(adapter);
	}
	/**
	 * Can be re-entered from the refresh button, so it first removes any header left over from the
	 * previous attempt.
	 */
	private void loadData() {
		if (list != null) {
			list.clear();
		}
		if (listViewHead != null) {
			listView.removeHeaderView(listViewHead);
		}
		// The adapter is cleared before addHeaderView because older Android versions reject adding
		// a header once an adapter is set.
		listView.setAdapter(null);
		listViewHead = inflater.inflate(R.layout.head_of_list_view, null);
		// Passing false for isSelectable keeps the header row from reaching the item click
		// listener.
		listView.addHeaderView(listViewHead, null, false);
		listView.setAdapter(null);
		
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("type","酒店");
		params.put("sid",SystemManger.timeid);
		
		http.post(Constance.HTTP_REQUEST_URL + Constance.BUSINESS, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						// A null or empty body is ignored, so the loading header stays in place.
						if (t != null && !"".equals(t)) {
							Type types = new TypeToken<List<Business>>() {
							}.getType();
							list = (List<Business>) AppUtil.fromJsonToObject(StringUtil.removeNull(t), types);
							// An empty array replaces the loading header with the message header,
							// which carries the empty-result text and a refresh button.
							if(list.size()==0){
								listView.setAdapter(null);
								listView.removeHeaderView(listViewHead);
								listViewHead = inflater.inflate(
										R.layout.head_of_list_view1, null);
								listView.addHeaderView(listViewHead, null, false);
								listView.setAdapter(null);
								((TextView) listViewHead
										.findViewById(R.id.tv_show_msg))
										.setText("暂无数据");
								TextView tvRefresh = (TextView) listViewHead
										.findViewById(R.id.but_refresh);
								tvRefresh.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										loadData();
									}
								});
							}else{
								listView.removeHeaderView(listViewHead);
								setFragmentAdapter();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {

						// On failure the same message header is installed with the failure text,
						// so the user can retry.
						listView.removeHeaderView(listViewHead);
						listViewHead = inflater.inflate(
								R.layout.head_of_list_view1, null);
						listView.addHeaderView(listViewHead, null, false);
						listView.setAdapter(null);
						((TextView) listViewHead
								.findViewById(R.id.tv_show_msg))
								.setText("加载失败");
						TextView tvRefresh = (TextView) listViewHead
								.findViewById(R.id.but_refresh);
						tvRefresh.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								loadData();
							}
						});
						super.onFailure(t, errorNo, strMsg);
					}
				});

	}
}
