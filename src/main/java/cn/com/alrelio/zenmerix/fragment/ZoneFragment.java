/*
 * Lists scenic zones for one of two tabs, chosen by the type string. The downloaded tab reads the
 * zones marked as downloaded from the local database. The other tab fetches the full zone list
 * from the server and removes the zones already downloaded. Both tabs write their count into the
 * tab's RadioButton. The constructor stores the type and the button's view id in the arguments,
 * and onCreateView finds the button again in the activity. A tap sends the whole list as JSON,
 * plus the chosen zone id, to JieshuoListActivity.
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
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.utils.StringUtil;
import cn.com.alrelio.zenmerix.JieshuoListActivity;
import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.adapter.ZoneListAdapter;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 景点列表显示Fragment（已下载、未下载共用这个类）
 * 
 */
public class ZoneFragment extends Fragment {

	private List<Zone> list = new ArrayList<Zone>();
	private int width;

	private String type = null;// 已下载、未下载
	private ListView listView = null;// 列表
	private ZoneListAdapter adapter;
	private View listViewHead = null;// ListView头
	private LayoutInflater inflater = null;
	/**
	 * Label of the tab whose text shows the count, for example "未下载(12)".
	 */
	private RadioButton rbDownload;

	public ZoneFragment() {

	}

	public ZoneFragment(String type, RadioButton rbDownload) {
		this.type = type;
		this.rbDownload = rbDownload;
		// 系统重建时用无参构造，类型和标签按钮的 id 从参数取回
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putInt("rbDownload", rbDownload.getId());
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		this.inflater = inflater;
		type = getArguments().getString("type");
		// The button is looked up by id in the activity's views, so it must be in the activity
		// layout and not in this fragment's layout.
		rbDownload = (RadioButton) getActivity().findViewById(getArguments().getInt("rbDownload"));

		rootView = inflater.inflate(R.layout.fragment_zone, container,
				false);

		listView = (ListView) rootView.findViewById(R.id.zone_listview);

		DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕信息
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;// 宽度

		loadData();// 查询网络，添加到adapter中

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The loading header is not selectable and is removed before the adapter is set,
				// so position indexes list directly.
				Zone info = list.get(position);
				Intent intent;
				Type types = new TypeToken<List<Zone>>() {
				}.getType();
				
				// The whole list is serialized, not only the tapped zone, and zoneid marks which
				// one was chosen.
				String str = AppUtil.toJsonString(list, types);
				intent = new Intent(ZoneFragment.this.getActivity(),
						JieshuoListActivity.class);
				intent.putExtra("zonelist", str);
				intent.putExtra("zoneid", info.getZoneId());
				// Only the exact string "已下载" adds the isdownload extra; on the other tab the
				// extra is left out.
				if (type.equals("已下载"))
					intent.putExtra("isdownload", true);
				ZoneFragment.this.getActivity().startActivity(intent);
			}

		});

		return rootView;
	}

	/*
	 * 设置fragment 的adapter
	 */
	private void setFragmentAdapter() {

		// Created once with the tab type, then reattached whenever data is shown again.
		if (adapter == null) {
			adapter = new ZoneListAdapter(getActivity(), width, list,type);
		}
		listView.setAdapter(adapter);
	}

	/*
	 * 网络查询数据 然后添加到adapter中
	 */
	private void loadData() {

		// 显示加载提示
		listView.setAdapter(null);
		// On the first load there is no header yet to remove.
		if (listViewHead != null) {
			listView.removeHeaderView(listViewHead);
		}
		listViewHead = inflater
				.inflate(R.layout.head_of_list_view, null);
		listView.addHeaderView(listViewHead, null, false);
		listView.setAdapter(null);

		if (list != null) {
			list.clear();
		}

		BaseDao db = BaseDao.create(getActivity());// 本地数据库查询
		// Read before branching, because both tabs need it; it is final so the network callback
		// can use it to filter.
		final List<Zone> downloadList = db.findAll(Zone.class);
		// Any type other than "未下载" takes the downloaded branch.
		if (!type.equals("未下载")) {// 已下载
			for (Zone info : downloadList) {
				if (info.isDownload())
					list.add(info);
			}
			// The local read finishes at once, so the loading header comes off in the same call.
			listView.removeHeaderView(listViewHead);// 移除提示
			// For example, three rows flagged isDownload give the label "已下载(3)".
			rbDownload.setText("已下载(" + list.size() + ")");
			if (list.size() == 0) {// 提示
				listView.removeHeaderView(listViewHead);
				listViewHead = inflater.inflate(
						R.layout.head_of_list_view1, null);
				listView.addHeaderView(listViewHead, null, false);
				((TextView) listViewHead.findViewById(R.id.tv_show_msg))
						.setText("未下载景点数据，请下载");
				TextView tvRefresh = (TextView) listViewHead
						.findViewById(R.id.but_refresh);
				// Refresh is hidden here, since reloading would read the same local rows.
				tvRefresh.setVisibility(View.GONE);  
			} else {
				setFragmentAdapter();
			}
		} else {// 未下载

			final BaseHttp http = new BaseHttp();// 网络请求

			AjaxParams params = new AjaxParams();
			params.put("sid", SystemManger.timeid);

			http.post(Constance.HTTP_REQUEST_URL + "zonelist", params,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							// A reply that comes after the screen was rebuilt has no screen to fill.
							if (getActivity() == null) return;
							if (t == null || "".equals(t)) {
								// An empty body is shown as a failure, with its retry button.
								onFailure(null, 0, null);
								return;
							}

							list.clear();
							Type types = new TypeToken<List<Zone>>() {
							}.getType();
							// The reply is passed through StringUtil.removeNull and then parsed as
							// a JSON array of Zone.
							list.addAll((List<Zone>)AppUtil.fromJsonToObject(StringUtil.removeNull(t), types));
							
							for (Zone info : list) {
								// The server's id is copied into zoneId, so both the filter below
								// and the click handler can read one field for every zone.
								info.setZoneId(info.getId());
							}

							// 去掉本地已下载的景点
							for (Zone downloaded : downloadList) {
								// For each local zone flagged as downloaded, every server zone
								// with the same id is removed. After a removal the scan restarts
								// from the start of the list, so with server ids [5, 7, 5] and a
								// downloaded zone 5 the result is [7].
								for (Iterator<Zone> iter = list.iterator(); iter
										.hasNext();) {
									Zone element = iter.next();
									if (downloaded.getZoneId() == element.getId()
											&& downloaded.isDownload()) {
										iter.remove();
										iter = list.iterator();
									}
								}
							}
							// The count is taken after filtering, so it covers only the zones
							// still to download.
							rbDownload.setText("未下载(" + list.size() + ")");
							if (list.size() == 0) {// 提示
								listView.removeHeaderView(listViewHead);
								listViewHead = inflater
										.inflate(
												R.layout.head_of_list_view1,
												null);
								listView.addHeaderView(listViewHead, null,
										false);
								listView.setAdapter(null);
								((TextView) listViewHead
										.findViewById(R.id.tv_show_msg))
										.setText("暂无数据");
								TextView tvRefresh = (TextView) listViewHead
										.findViewById(R.id.but_refresh);

								tvRefresh
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												loadData();
											}
										});

							} else {
								// The loading header is removed before the adapter is set, so
								// positions match list indexes.
								listView.removeHeaderView(listViewHead);
								setFragmentAdapter();
							}

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// The adapter is cleared before the header is swapped, as in loadData,
							// so addHeaderView is allowed.
							listView.setAdapter(null);
							listView.removeHeaderView(listViewHead);
							listViewHead = inflater
									.inflate(
											R.layout.head_of_list_view1,
											null);
							listView.addHeaderView(listViewHead, null, false);
							listView.setAdapter(null);
							// The base handler runs here before the message and retry button are
							// set, unlike the success path.
							super.onFailure(t, errorNo, strMsg);
							((TextView) listViewHead
									.findViewById(R.id.tv_show_msg))
									.setText("加载失败");

							TextView tvRefresh = (TextView) listViewHead
									.findViewById(R.id.but_refresh);
							tvRefresh
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Retry starts loadData again, including a fresh read
											// of the local database.
											loadData();

										}
									});

						}
					});

		}

	}

}
