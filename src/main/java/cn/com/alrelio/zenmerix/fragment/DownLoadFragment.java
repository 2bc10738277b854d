/*
 * Shows a list of download progress that refreshes once a second while the view exists.
 * onCreateView measures the screen width, binds the download service and starts a handler loop.
 * Each tick copies the values of the binder's progress map into zoneList and tells the adapter to
 * redraw. onDestroyView stops the loop and unbinds. Until the service connects, ticks only
 * reschedule themselves.
 */
package cn.com.alrelio.zenmerix.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.adapter.DownloadListAdapter;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.service.DownloadService;
import cn.com.alrelio.zenmerix.util.Constance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载进度列表显示Fragment
 * 
 */
public class DownLoadFragment extends Fragment {

	/**
	 * Screen width in pixels, handed to the adapter when it is first built.
	 */
	private int width;
	private String type = null;
	private ListView listView = null;// 列表
	private DownloadListAdapter adapter;
	private View listViewHead = null;// ListView头
	private LayoutInflater inflater = null;
	/**
	 * The adapter is built over this same list object, so clearing and refilling it and then
	 * calling notifyDataSetChanged updates the rows without a new adapter.
	 */
	private List<Zone> zoneList = new ArrayList<Zone>();
	private RadioButton rbDownload;

	public DownLoadFragment() {

	}

	public DownLoadFragment(String type, RadioButton rbDownload) {
		this.type = type;
		this.rbDownload=rbDownload;
	}

	/**
	 * Bound while this fragment's view exists; it stays null until onServiceConnected runs.
	 */
	private DownloadService.MyBinder binder = null;
	/**
	 * The same connection object is used to bind and to unbind; a disconnect leaves binder as it
	 * is.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.MyBinder) service;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;

		rootView = inflater.inflate(R.layout.fragment_download, container,
				false);

		listView = (ListView) rootView
				.findViewById(R.id.donload_listview);
		
		DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕信息
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;// 宽度
		
		// Binds only when no binder is held; onDestroyView clears binder, so a rebuilt view binds
		// again.
		if (binder == null) {// 启动download Service
			Intent intent = new Intent("cn.com.alrelio.zenmerix.service.download");
			// Limits the implicit service action to this app's own package.
			intent.setPackage(getActivity().getPackageName());
			getActivity().bindService(intent, conn,
					Context.BIND_AUTO_CREATE);
		}
		
		// Starts the refresh loop; each handled message posts the next one.
		mHandler.sendEmptyMessage(1);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the pending message ends the loop, so no refresh touches the list after the
		// view is gone.
		mHandler.removeMessages(1);
		getActivity().unbindService(conn);
		binder = null;
	}

	// 每秒刷新一次下载进度
	private Handler mHandler = new Handler() {
		// Reschedules itself on every message until onDestroyView removes pending messages.
		public void handleMessage(Message msg) {
			setFragmentAdapter();
			mHandler.sendEmptyMessageDelayed(1, Constance.ONE_SECOND);
		};
	};

	/*
	 * 设置fragment 的adapter
	 */
	private void setFragmentAdapter() {

		// Before the service connects this does nothing and the loop just waits for the next tick.
		if (binder != null) {
			zoneList.clear();
			for (Map.Entry<String, Zone> entry : binder
					.getDownLoadProgress().entrySet()) {
				zoneList.add(entry.getValue());
			}
			// The adapter is made once and kept across view rebuilds.
			if(this.adapter==null){
				this.adapter = new DownloadListAdapter(getActivity(),
						zoneList, width);
				listView.setAdapter(adapter);
			}
			
			// After a rebuild listView is a new view while adapter survives, so the existing
			// adapter is attached to it here.
			if (listView.getAdapter() != adapter)
				listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

}
