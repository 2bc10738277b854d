/*
 * Lists travel-bag entries and drives a bound audio playback service through a floating control
 * panel. onCreate wires the views, starts an async load that fills the shared list through the
 * adapter, registers a receiver for play broadcasts, then starts and binds the service. The luyin
 * map holds the current recording URL under the single key "luyin". It is shared with the adapter
 * and the task, so clearing it and calling notifyDataSetChanged re-renders the list without a
 * current URL. Most play actions go through the stPlay checkbox listener. A handler loop started
 * in onCreate polls the service progress every 500 ms until onDestroy removes it.
 */
package cn.com.alrelio.zenmerix;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.alrelio.zenmerix.adapter.TravellingBagListAdapter;
import cn.com.alrelio.zenmerix.asynctask.TravellingBagAsyncTask;
import cn.com.alrelio.zenmerix.po.TravellingBag;
import cn.com.alrelio.zenmerix.service.TingShuoPlayService;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.DensityUtil;
import cn.com.alrelio.zenmerix.util.MusicUtils;
import cn.com.zenmerix.widget.CircleProgressBar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravellingBagActivity extends Activity implements View.OnClickListener {
	private ListView listView;
	private TravellingBagAsyncTask task;
	private TravellingBagListAdapter adapter;
	protected Context context;
	/**
	 * Filled by TravellingBagAsyncTask, and onItemClick indexes it by list position.
	 */
	private List<TravellingBag> list = new ArrayList<TravellingBag>();
	private ImageView ivBack, ivClose, ivRestart;
	private Map<String, String> luyin = new HashMap<String, String>();
	private CircleProgressBar stControl;
	private CheckBox stPlay;
	private RelativeLayout rlControl;
	// 播放服务控制类
	private TingShuoPlayService.TingShuoBind binder;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_travelling_bag);
		context = this;
		// The adapter must exist before loadTravellingBagListInfo, which hands it to the task.
		adapter = new TravellingBagListAdapter(context, list, luyin);
		// Starts the progress loop right away; each message reschedules the next in handleMessage.
		mHandler.sendEmptyMessage(1);
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("TING_SHUO_PLAY");// 播放
		intentfilter.addAction("TING_SHUO_PLAY_END");// 播放结束
		intentfilter.addAction("TING_SHUO_STOP");// 暂停
		intentfilter.addAction("TING_SHUO_PLAY_START");// 继续
		intentfilter.addAction(MusicUtils.TING_SHUO_PLAY_STOP);
		// Only TING_SHUO_PLAY and TING_SHUO_STOP have branches in onReceive; the other registered
		// actions arrive and do nothing.
		registerReceiver(broadcastReceiver, intentfilter);
		findView();
		addListener();
		loadTravellingBagListInfo();
		Intent intent = new Intent("cn.com.alrelio.zenmerix.service.tingshuoPlay");
		intent.setPackage(getPackageName());
		// Starting the service as well as binding it keeps it running after unbinding, until
		// stopService in onDestroy.
		startService(intent);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);// 调用bindService启动服务
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面回到前台时，同步播放状态
		if (binder != null) {
			// The unchecked case is handled by hand because setChecked(false) on an already
			// unchecked box does not fire its listener. The checked case unchecks it, and the
			// listener then clears luyin, refreshes and pauses.
			if (binder.getPrepareState() == 1 || (binder.getPrepareState() == 3 && !binder.isInPlaying())) {
				if (stPlay.isChecked()) {
					stPlay.setChecked(false);
				} else {
					luyin.clear();
					adapter.notifyDataSetChanged();
					binder.pause();
				}
			} else if (binder.isInPlaying() || binder.getPrepareState() == 2) {
				luyin.clear();
				// The service's URL becomes the current one. If stPlay is unchecked, checking it
				// fires the listener, which calls play with that URL and shows the panel.
				luyin.put("luyin", binder.getUrl());
				if (stPlay.isChecked()) {
					binder.setControl(true);
					adapter.notifyDataSetChanged();
					rlControl.setVisibility(View.VISIBLE);
				} else {
					stPlay.setChecked(true);
				}
			}
			// The service's control flag decides whether the panel is shown, so closing it through
			// the close button survives leaving and returning.
			if (binder.getControl()) {
				rlControl.setVisibility(View.VISIBLE);
			} else {
				rlControl.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver and the binding taken in onCreate are released whether or not the binder came.
		if (binder != null) {
			binder.stop();
		}
		// The binding and receiver from onCreate are released in all cases. Removing handler
		// messages ends the 500 ms loop, which would otherwise keep touching the progress view.
		unbindService(conn);
		unregisterReceiver(broadcastReceiver);
		Intent intent = new Intent("cn.com.alrelio.zenmerix.service.tingshuoPlay");
		intent.setPackage(getPackageName());
		stopService(intent);
		mHandler.removeCallbacksAndMessages(null);// 删除handler中未完成的任务和消息
	}

	private ServiceConnection conn = new ServiceConnection() {// 实现ServiceConnection接口,用来得到要绑定到的Service对象

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					binder = (TingShuoPlayService.TingShuoBind) service;// 通过强转得到播放服务的控制对象
				}
			};
	// 接受播放广播
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("TING_SHUO_PLAY") && binder != null) {
				String url = intent.getStringExtra("url");
				luyin.clear();
				luyin.put("luyin", url);
				// While the service is active, or stPlay is already checked, the new URL is played
				// directly. Otherwise checking stPlay starts it through the checked listener, which
				// reads the URL just stored.
				if (binder.isInPlaying() || binder.getPrepareState() == 2 || stPlay.isChecked()) {
					binder.play(luyin.get("luyin"));
					adapter.notifyDataSetChanged();
				} else {
					stPlay.setChecked(true);
				}
			} else if (action.equals("TING_SHUO_STOP")) {
				stPlay.setChecked(false);
			}
		}

	};

	/**
	 * 方法描述：展开控制按钮的动画
	 */
	private void moveRotate1() {
		int w1 = DensityUtil.dip2px(this, 80);
		int w2 = DensityUtil.dip2px(this, 50);
		ObjectAnimator rotate = new ObjectAnimator();
		// On expand, each button spins 1080 degrees, three full turns, over 400 ms. ivClose moves
		// right 80 dp, ivRestart moves 50 dp right and 50 dp up, and stPlay moves 80 dp up.
		rotate = ObjectAnimator.ofFloat(ivClose, "rotation", 0f, 1080f);
		ObjectAnimator rotate1 = new ObjectAnimator();
		rotate1 = ObjectAnimator.ofFloat(ivClose, "translationX", 0, w1);
		AnimatorSet animSet1 = new AnimatorSet().setDuration(400);
		animSet1.playTogether(rotate, rotate1);
		animSet1.start();

		ObjectAnimator rotate2 = new ObjectAnimator();
		rotate2 = ObjectAnimator.ofFloat(ivRestart, "rotation", 0f, 1080f);
		ObjectAnimator rotate2x = new ObjectAnimator();
		rotate2x = ObjectAnimator.ofFloat(ivRestart, "translationX", 0, w2);
		ObjectAnimator rotate2y = new ObjectAnimator();
		rotate2y = ObjectAnimator.ofFloat(ivRestart, "translationY", 0, -w2);
		AnimatorSet animSet2 = new AnimatorSet().setDuration(400);
		animSet2.playTogether(rotate2, rotate2x, rotate2y);
		animSet2.start();

		ObjectAnimator rotate3 = new ObjectAnimator();
		rotate3 = ObjectAnimator.ofFloat(stPlay, "rotation", 0f, 1080f);
		ObjectAnimator rotate3y = new ObjectAnimator();
		rotate3y = ObjectAnimator.ofFloat(stPlay, "translationY", 0, -w1);
		AnimatorSet animSet3 = new AnimatorSet().setDuration(400);
		animSet3.playTogether(rotate3, rotate3y);
		animSet3.start();
	}

	/**
	 * 方法描述：收起控制按钮的动画
	 */
	private void moveRotate2() {
		int w1 = DensityUtil.dip2px(this, 80);
		int w2 = DensityUtil.dip2px(this, 50);
		ObjectAnimator rotate = new ObjectAnimator();
		// Each animation here runs its expand counterpart backwards, ending every button back at
		// zero rotation and zero translation.
		rotate = ObjectAnimator.ofFloat(ivClose, "rotation", 1080f, 0f);
		ObjectAnimator rotate1 = new ObjectAnimator();
		rotate1 = ObjectAnimator.ofFloat(ivClose, "translationX", w1, 0f);
		AnimatorSet animSet1 = new AnimatorSet().setDuration(400);
		animSet1.playTogether(rotate, rotate1);
		animSet1.start();

		ObjectAnimator rotate2 = new ObjectAnimator();
		rotate2 = ObjectAnimator.ofFloat(ivRestart, "rotation", 1080f, 0f);
		ObjectAnimator rotate2x = new ObjectAnimator();
		rotate2x = ObjectAnimator.ofFloat(ivRestart, "translationX", w2, 0f);
		ObjectAnimator rotate2y = new ObjectAnimator();
		rotate2y = ObjectAnimator.ofFloat(ivRestart, "translationY", -w2, 0);
		AnimatorSet animSet2 = new AnimatorSet().setDuration(400);
		animSet2.playTogether(rotate2, rotate2x, rotate2y);
		animSet2.start();

		ObjectAnimator rotate3 = new ObjectAnimator();
		rotate3 = ObjectAnimator.ofFloat(stPlay, "rotation", 1080f, 0f);
		ObjectAnimator rotate3y = new ObjectAnimator();
		rotate3y = ObjectAnimator.ofFloat(stPlay, "translationY", -w1, 0f);
		AnimatorSet animSet3 = new AnimatorSet().setDuration(400);
		animSet3.playTogether(rotate3, rotate3y);
		animSet3.start();
	}

	/**
	 * 方法描述：增加监听事件
	 */
	private void addListener() {
		ivBack.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		ivRestart.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(context, TravellingBagDetailActivity.class);
				Type t = new TypeToken<TravellingBag>() {
				}.getType();
				// The tapped entry is serialized to JSON under the "gonglue" extra for the detail
				// screen.
				String str = AppUtil.toJsonString(list.get(position), t);
				intent.putExtra("gonglue", str);
				startActivity(intent);
			}

		});
		stControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The circular progress control toggles the panel animation only and does not
				// touch playback.
				if (isChecked) {
					moveRotate1();
				} else {
					moveRotate2();
				}
			}
		});
		stPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (binder != null) {
					if (isChecked) {
						// With no current URL, for example after a pause cleared luyin, play
						// resumes the service's last URL.
						if (luyin.get("luyin") == null || luyin.get("luyin").equals("")) {
							luyin.put("luyin", binder.getUrl());
						}
						binder.play(luyin.get("luyin"));
						binder.setControl(true);
						// Showing the panel and setting the control flag together keeps onResume's
						// visibility check in step.
						adapter.notifyDataSetChanged();
						rlControl.setVisibility(View.VISIBLE);
					} else {
						luyin.clear();
						adapter.notifyDataSetChanged();
						// luyin is cleared before pausing, so the list refreshes without a current
						// item.
						binder.pause();
					}
				}
			}
		});
	}

	/**
	 * 方法描述：获取控件信息
	 */
	private void findView() {
		listView = (ListView) findViewById(R.id.travelling_bag_listview);
		ivBack = (ImageView) findViewById(R.id.travelling_bag_iv_back);
		stControl = (CircleProgressBar) findViewById(R.id.rb_tingshuo_control);
		ivClose = (ImageView) findViewById(R.id.iv_tingshuo_control_close);
		ivRestart = (ImageView) findViewById(R.id.iv_tingshuo_control_restart);
		stPlay = (CheckBox) findViewById(R.id.rb_tingshuo_control_play);
		rlControl = (RelativeLayout) findViewById(R.id.rl_tingshuo_control);
	}

	/**
	 * 方法描述：加载旅游包数据
	 */
	private void loadTravellingBagListInfo() {
		task = new TravellingBagAsyncTask(this, listView, adapter, list, luyin);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		// Every button but back does nothing until the service is bound.
		if (binder != null || v.getId() == R.id.travelling_bag_iv_back) {
			switch (v.getId()) {
			case R.id.travelling_bag_iv_back:
				finish();
				break;
			case R.id.iv_tingshuo_control_close:
				// Unchecking stPlay pauses playback through its listener. Clearing the control
				// flag stops onResume from showing the panel again.
				rlControl.setVisibility(View.INVISIBLE);
				stPlay.setChecked(false);
				binder.setControl(false);
				break;
			case R.id.iv_tingshuo_control_restart:
				// Restart is ignored unless the service reports it is playing.
				if (binder.isInPlaying()) {
					binder.restart();
				}
				break;

			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Progress is pushed to the circular control only while the service is bound, playing
			// and alive. Rescheduling happens regardless, so polling continues while playback is
			// stopped.
			if (binder != null && binder.isInPlaying() && binder.isBinderAlive()) {
				stControl.setProgress(binder.getProgress());
			}
			sendEmptyMessageDelayed(1, 500);
		}
	};
}
