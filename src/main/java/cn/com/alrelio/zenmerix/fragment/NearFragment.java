/*
 * Shows the businesses of one type, fetched from the server. The constructor stores the type in
 * the arguments and onCreateView reads it back, measures the screen width and calls loadData.
 * loadData puts up a loading header, posts sid and type, and then either fills the shared list and
 * attaches the adapter, or shows an empty or failed header whose refresh button calls loadData
 * again. A tap turns the chosen Business into JSON and opens DetailActivity with it and the type.
 */
package cn.com.alrelio.zenmerix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.utils.StringUtil;
import cn.com.alrelio.zenmerix.DetailActivity;
import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.adapter.BusinessListAdapter;
import cn.com.alrelio.zenmerix.po.Business;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 附近列表显示Fragment
 * 
 */
public class NearFragment extends Fragment {

	/**
	 * Shared by the adapter and the click handler; it is filled only in the success callback.
	 */
	private List<Business> list = new ArrayList<Business>();
	private int width;

	private String type = null;
	private ListView listView = null;// 列表
	private BusinessListAdapter adapter;
	private View listViewHead = null;// ListView头
	private LayoutInflater inflater = null;

	public NearFragment() {

	}

	public NearFragment(String type) {
		this.type = type;
		// 系统重建时用无参构造，类型从参数取回
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		this.inflater = inflater;
		// Read from the arguments rather than the field, so the type survives a rebuild through
		// the no-argument constructor.
		type = getArguments().getString("type");
		rootView = inflater.inflate(R.layout.fragment_near, container, false);

		listView = (ListView) rootView.findViewById(R.id.listview);

		DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕信息
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;// 宽度

		// The request is sent before the click listener is set; the listener is still in place
		// before any reply arrives on the main thread.
		loadData();// 查询网络，添加到adapter中

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent intent = new Intent(NearFragment.this.getActivity(),
						DetailActivity.class);
				Type type = new TypeToken<Business>() {
				}.getType();
				
				// The header is removed before the adapter is attached, so the tapped position is
				// a direct index into list.
				String str = AppUtil.toJsonString(list.get(arg2), type);
				intent.putExtra("type", NearFragment.this.type);
				intent.putExtra("business", str);
				NearFragment.this.getActivity().startActivity(intent);

			}

		});

		return rootView;
	}

	/*
	 * 设置fragment 的adapter
	 */
	private void setFragmentAdapter() {

		// Built once over list; setting it again makes the ListView reread the list's current
		// contents.
		if (adapter == null) {
			adapter = new BusinessListAdapter(getActivity(), width, list);
		}
		listView.setAdapter(adapter);
	}

	/*
	 * 网络查询数据 然后添加到adapter中
	 */
	private void loadData() {

		// 显示加载提示
		listView.removeHeaderView(listViewHead);
		// The adapter is cleared before addHeaderView, because older Android versions only accept
		// a header while no adapter is set.
		listView.setAdapter(null);
		// The loading header is added as not selectable, so tapping it starts no click.
		listViewHead = inflater
				.inflate(R.layout.head_of_list_view, null);
		listView.addHeaderView(listViewHead, null, false);
		listView.setAdapter(null);

		if (list != null) {
			list.clear();
		}
		
		final BaseHttp http = new BaseHttp();//网络请求

		AjaxParams params = new AjaxParams();
		// The session id from SystemManger.timeid goes with every request, alongside the business
		// type.
		params.put("sid", SystemManger.timeid);
		params.put("type", type);
		http.post(Constance.HTTP_REQUEST_URL+Constance.BUSINESS, params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						// A reply that comes after the screen was rebuilt has no screen to fill.
						if (getActivity() == null) return;
						
						// A null or empty body is shown as a failure, with its retry button.
						if(t==null||"".equals(t)) {
							// Passing a null throwable, 0 and a null message reuses the failure
							// screen and also hands those values to the base onFailure.
							onFailure(null, 0, null);
							return;
						}
						
						list.clear();
						Type types = new TypeToken<List<Business>>() {
						}.getType();
						// The reply is passed through StringUtil.removeNull and then parsed as a
						// JSON array of Business.
						list.addAll((List<Business>)AppUtil.fromJsonToObject(StringUtil.removeNull(t), types));

						// An empty array gets its own header, which differs from the failure
						// header only in its message.
						if (list.size() == 0) {// 提示
							listView.removeHeaderView(listViewHead);
							listView.setAdapter(null);
							listViewHead = inflater
									.inflate(
											R.layout.head_of_list_view1,
											null);
							listView.addHeaderView(listViewHead, null, false);
							listView.setAdapter(null);
							((TextView) listViewHead
									.findViewById(R.id.tv_show_msg))
									.setText("暂无数据");
							TextView tvRefresh = (TextView) listViewHead
									.findViewById(R.id.but_refresh);

							tvRefresh.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Retry runs the whole load again, starting with the loading
									// header.
									loadData();
								}
							});

						} else {
							// The empty-state header is removed first, so list positions and row
							// positions line up.
							listView.removeHeaderView(listViewHead);
							setFragmentAdapter();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						
						// Whatever header is showing, loading or a previous failure, is replaced.
						listView.removeHeaderView(listViewHead);

						listViewHead = inflater
								.inflate(
										R.layout.head_of_list_view1,
										null);
						listView.setAdapter(null);
						listView.addHeaderView(listViewHead, null, false);
						listView.setAdapter(null);
						((TextView) listViewHead
								.findViewById(R.id.tv_show_msg))
								.setText("加载失败");

						TextView tvRefresh = (TextView) listViewHead
								.findViewById(R.id.but_refresh);
						tvRefresh
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										loadData();
									}
								});

						// The base handler runs only after the failure header and its retry button
						// are in place.
						super.onFailure(t, errorNo, strMsg);
					}
				});

	}

}
