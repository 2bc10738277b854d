/*
 * Runs the guided-tour playback screen, tying a bound music service, a separately started
 * Bluetooth scanning service and broadcasts into one view. Broadcasts of found points become
 * handler messages that vibrate, play a cue sound, start narration through the binder and open a
 * memo window. A one-second handler loop shows the count of narrated points and the time online,
 * read from the binder once it is connected. Shared static flags in SystemManger (autoplay,
 * yuying, equs) carry the tour state between this screen and the services, and the start and stop
 * paths reset them together.
 */
package cn.com.alrelio.zenmerix;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.alrelio.BaseActivity;
import cn.com.alrelio.BaseDao;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.annotation.view.SettingInject;
import cn.com.alrelio.zenmerix.adapter.ScannerListAdapter;
import cn.com.alrelio.zenmerix.po.FreeTime;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.popwindow.JieShuoMemoWindown;
import cn.com.alrelio.zenmerix.service.PlayService;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.DensityUtil;
import cn.com.alrelio.zenmerix.util.GuiderUtil;
import cn.com.alrelio.zenmerix.util.MusicUtils;
import cn.com.zenmerix.widget.ScannerCircleProgressBar;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlayVoiceActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener{

	
	@SettingInject(click="onClick",id=R.id.pv_iv_back)
	ImageView ivBack;
	
	@SettingInject(click="onClick",id=R.id.iv_play_share)
	ImageView ivShare;
	
	private EasyCache cache;
	
	@SettingInject(click="onClick",id=R.id.scp)
	ScannerCircleProgressBar scannerCp;
	
	@SettingInject(click="onClick",id=R.id.tv_start_scanner)
	TextView tvStart;
	@SettingInject(click="onClick",id=R.id.tv_dashang)
	ImageView ivDashang;
	
	@SettingInject(id=R.id.lv_scanner,itemClick="itemClick")
	ListView lvScanner;
	
	@SettingInject(id=R.id.tv_scanner_desc)
	TextView tvDesc;
	
	@SettingInject(id=R.id.gv_kind)
	GridView gvKind;
	
	private int width;
	
	protected ScannerListAdapter scannerAdapter;
	private KindAdapter adapter;
	
	private List<Jieshuo> quanjuJieshuoList=new ArrayList<Jieshuo>();
	
	private PlayService.MyBinder binder;
	
	private boolean bound;
	
	private JieShuoMemoWindown window;
	
	private Vibrator vibrator;
	
	/**
	 * Read once in onCreate with a default of true; when false, connecting shows the service's
	 * current narration at once and onDestroy shuts the tour down.
	 */
	private boolean isAuto;//是否自动导览,否则的话从jieshuolist 传过来的
	
	/**
	 * Lets the point list be loaded only once, by whichever comes first: the service connecting
	 * with a current narration or the first narration played.
	 */
	private boolean isFirst=true;//是否第一次进入播放页面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The receiver is registered before any view exists, so a broadcast landing this early
		// reaches handlers whose fields are not yet set.
		IntentFilter filter=new IntentFilter();
		filter.addAction("PLAY");
		filter.addAction("DOWNLOAD_ZONE");
		filter.addAction("WINDOW_CLOSE");
		registerReceiver(broadcastReceiver, filter);
		
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_play);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width must be known before initView, which divides it into grid columns.
		width=dm.widthPixels;
		cache=EasyCache.get(this);
		SystemManger.isInPlayView=true;
		isAuto=getIntent().getBooleanExtra("isauto", true);
		
		window=new JieShuoMemoWindown(this, width);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);// 振动
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder() // 设置线程策略
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		initView();
		// Starts the status loop at once; it refreshes itself every second until onDestroy removes
		// message 1.
		mHandler1.sendEmptyMessage(1);
		handler.sendEmptyMessageDelayed(1, 1000);
		startBluetoothAndMusicService();
		

	}
	
	/**
	 * Queries the Jieshuo rows of the given zone with quanju=0, replacing the list field;
	 * KindAdapter reads that field on each call, so the notify call shows the new rows.
	 */
	private void loadQuanJuData(int id){
		BaseDao db=BaseDao.create(this);
	
		 quanjuJieshuoList=db.findAllByWhere(Jieshuo.class, "zoneid="+id+" and quanju=0");
		
		adapter.notifyDataSetChanged();
		
	}

	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			GuiderUtil.showGuider(1, PlayVoiceActivity.this);
		};
	};
	
	/**
	 * Message 1 is the status loop, message 2 opens the memo for the binder's current narration,
	 * and any other code is a narration to play, sent as 3 by the PLAY broadcast.
	 */
	private Handler mHandler1 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what ==1) {
				if (binder!=null) {
					int count = binder.getJieshuoList().size();
					// getTime renders the binder's seconds, so 3725 shows as 1 hour, 2 minutes, 5
					// seconds.
					tvDesc.setText("已导览" + count + "个点，在线"
							+ getTime(binder.getTime()));
				}
				sendEmptyMessageDelayed(1, Constance.ONE_SECOND);
			} else if(msg.what==2){//打开备注窗口
				
				window.setJieshuo(binder.getJieshuo());
				window.showAtLocation((View) findViewById(R.id.ly_play), Gravity.NO_GRAVITY, 0,0);
			
			}else if (binder!=null) {
				Jieshuo jieshuo = (Jieshuo) msg.obj;
				
				// A narration whose yuyin matches SystemManger.yuying is skipped, so the same
				// point is not replayed.
				if (!jieshuo.getYuyin().equals(SystemManger.yuying)) {
					
					//如果是自动导览，播放语音的时候把免费次数减一
					if(SystemManger.autoplay){
						
						
						BaseDao db=BaseDao.create(PlayVoiceActivity.this);
						List<FreeTime> freeList=db.findAll(FreeTime.class);
						// Expects at least one FreeTime row; the first one holds the count of free
						// plays, which stops dropping at zero.
						FreeTime t=freeList.get(0);
						if(t.getTimes()!=0){
							t.setTimes(t.getTimes()-1);
							db.update(t);
						}
					}
					
					
					//如果第一次进入
					if(isFirst){
						
						loadQuanJuData(jieshuo.getZoneid());
						isFirst=false;
					}
					
					
					
					// The first value is a delay and the rest alternate buzz and pause: wait 100
					// ms, buzz 400, pause 100, buzz 400.
					long[] pattern = { 100, 400, 100, 400 };
					vibrator.vibrate(pattern, -1); // 第二个参数为重复次数，-1为不重复，0为一直震动
					binder.playTishi("tishi.mp3");
					
					setPlay(jieshuo, true);
					
					tvStart.setVisibility(View.INVISIBLE);
					ivDashang.setVisibility(View.INVISIBLE);
					window.setJieshuo(jieshuo);
					window.showAtLocation((View) findViewById(R.id.ly_play), Gravity.NO_GRAVITY,
									0, 0);
				}
			}
		};
	};
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals("PLAY")) {
				// Points found while autoplay is off are dropped here, before they are parsed.
				if (SystemManger.autoplay) {
					Type type = new TypeToken<Jieshuo>() {
					}.getType();
					Jieshuo jieshuo = (Jieshuo) AppUtil.fromJsonToObject(
							intent.getStringExtra("jieshuo"), type);
					Message msg = Message.obtain();
					msg.obj = jieshuo;
					msg.what = 3;
					mHandler1.sendMessage(msg);
				}

			} else if (action.equals("DOWNLOAD_ZONE")) {
				String address= intent.getStringExtra("address");
				MusicUtils.putDowloadUrl(address, PlayVoiceActivity.this, false) ;

			} else if (action.equals("WINDOW_CLOSE")) {

					// Brings back the scanner controls hidden while the memo window was open, but
					// only during an automatic tour.
					if (SystemManger.autoplay) {
						scannerCp.setVisibility(View.VISIBLE);
						tvStart.setVisibility(View.VISIBLE);
						ivDashang.setVisibility(View.VISIBLE);
						SystemManger.inAipayView=false;
					}
		

			}
		}

	};
	/**
	 * Integer division splits seconds into hours, minutes and seconds; for 3725, 3725/3600 is 1,
	 * 125/60 is 2, and 125%60 is 5.
	 */
	protected String getTime(long time) {
		return time / 3600 + "时" + time % 3600 / 60 + "分" + time % 3600 % 60
				+ "秒";
	}
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Until this runs, binder and scannerAdapter are null, so setPlay, itemClick and the
			// seek callbacks depend on the connection being made.
			binder = (PlayService.MyBinder) service;

			scannerAdapter = new ScannerListAdapter(PlayVoiceActivity.this,
					binder.getJieshuoList());
			lvScanner.setAdapter(scannerAdapter);
			
			if(binder.getJieshuo()!=null){
				
				if(isFirst){
					
					loadQuanJuData(binder.getJieshuo().getZoneid());
					isFirst=false;
				}
				
				if(!isAuto){
					//显示当前解说的备注窗口
					tvStart.setVisibility(View.INVISIBLE);
					ivDashang.setVisibility(View.INVISIBLE);
					mHandler1.sendEmptyMessage(2);
				}
			}
			
			

		}
	};

	public void itemClick(AdapterView<?> view, View itemView, int position, long id) {
		// Rows map from the end of the binder's list: with 5 entries, row 0 picks index 4.
		Jieshuo jieshuo=binder.getJieshuoList().get(binder.getJieshuoList().size()-1-position);
		setPlay(jieshuo, false);
		tvStart.setVisibility(View.INVISIBLE);
		ivDashang.setVisibility(View.INVISIBLE);
		window.setJieshuo(jieshuo);
		window.showAtLocation((View) findViewById(R.id.ly_play), Gravity.NO_GRAVITY, 0,0);
		
	}
	/**
	 * Picks the Bluetooth service action by platform level, API 18 and above versus below, and
	 * sets the package so both intents name a service inside this app.
	 */
	private void startBluetoothAndMusicService() {
		Intent intent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			intent = new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp4");
		} else {
			intent = new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp2");
		}
		intent.setPackage(getPackageName());

		// The scanner service starts only during an automatic tour, but the music service is bound
		// in either mode.
		if (SystemManger.autoplay) {
			startService(intent);
		}

		// The binding is skipped once a binder exists; bound records whether bindService
		// succeeded, so onDestroy unbinds only then.
		if (binder == null) {
			intent = new Intent("cn.com.alrelio.zenmerix.service.music");
			intent.setPackage(getPackageName());
			bound = bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}

	}
	
	void initView(){
		// Fits as many 55 dp cells as the width allows after 30 dp of margin; if dip2px gives 90
		// and 165 pixels on a 1080-pixel screen, (1080-90)/165 = 6 columns.
		gvKind.setNumColumns((width-DensityUtil.dip2px(PlayVoiceActivity.this, 30))/DensityUtil.dip2px(PlayVoiceActivity.this, 55));
		adapter=new KindAdapter(this);
		gvKind.setAdapter(adapter);
		gvKind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				tvStart.setVisibility(View.INVISIBLE);
				ivDashang.setVisibility(View.INVISIBLE);
				window.setJieshuo(quanjuJieshuoList.get(position));
				window.showAtLocation(
						(View) findViewById(R.id.ly_play), Gravity.NO_GRAVITY,
						0, 0);
				setPlay(quanjuJieshuoList.get(position), false);
			}
		});
		
		// The scanner's label doubles as its state, and startOrStopScanner compares against it to
		// decide whether to start.
		if (SystemManger.autoplay) {
			scannerCp.startScanner();
			
			
			scannerCp.setText("导览中");
		} else {
			scannerCp.setText("开始导览");
			tvStart.setVisibility(View.INVISIBLE);
			ivDashang.setVisibility(View.INVISIBLE);
		}	
	}
	
	/**
	 * Both the progress circle and the start text route to startOrStopScanner, which tells them
	 * apart by view id.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.pv_iv_back:
			this.finish();
			break;
		case R.id.iv_play_share:
			shareApp();
			break;
		case R.id.scp:
			startOrStopScanner(v);
		
			break;
			
		case R.id.tv_dashang:
			
			DaShang();
			
			break;
			
		case R.id.tv_start_scanner:
				startOrStopScanner(v);
			
			break;
		default:
			break;
		}
	}
	
	private void DaShang(){
		Intent intent=new Intent(PlayVoiceActivity.this,DaShangActivity.class);
		startActivity(intent);
	}
	private void shareApp() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(getString(R.string.app_name));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(Constance.HTTP_URL);
		// text是分享文本，所有平台都需要这个字段
		oks.setText("小鹿儿带你游黄山啦，即日起你的手机变导游，快来下载吧");
		oks.setImageUrl(Constance.HTTP_URL
						+ "Appthemes/default/img/ewm.jpg");
		oks.setUrl(Constance.HTTP_URL);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(Constance.HTTP_URL);

		// 启动分享GUI
		oks.show(this);
	}
	

	private void startOrStopScanner(View v) {
		// The start text serves as the stop control: it clears the tour flags, stops the scanning
		// service and halts playback, dropping the current narration.
		if(v.getId()==R.id.tv_start_scanner){
			SystemManger.autoplay=false;
			scannerCp.stopScanner();
			tvStart.setVisibility(View.INVISIBLE);
			ivDashang.setVisibility(View.INVISIBLE);
			scannerCp.setText("开始导览");
			SystemManger.yuying="";
			SystemManger.equs.clear();
			Intent intent = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				intent = new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp4");
			} else {
				intent = new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp2");
			}
			intent.setPackage(getPackageName());
	        stopService(intent);
	       
			if (binder != null) {
				 binder.stop();
				 binder.setJieshuo(null);
			}
		}else{
			// Tapping the circle starts a tour only when the label shows it idle; a tap during a
			// tour does nothing.
			if (scannerCp.getText().equals("开始导览")) {
				scannerCp.startScanner();
				scannerCp.setText("导览中");
				tvStart.setVisibility(View.VISIBLE);
				ivDashang.setVisibility(View.VISIBLE);
				SystemManger.yuying="";
				SystemManger.equs.clear();
				SystemManger.autoplay=true;
				startBluetoothAndMusicService();
			} 
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Sends the seek bar's final position to the service only when the drag ends, not on each
		// change.
		binder.updatePlayProgress(seekBar.getProgress());
	}
	public void onSeekTo(int progress) {
		binder.lrcUpdatePlayProgress(progress);

	}
	/**
	 * The flag passes through to binder.play: automatic plays send true and picks from a list send
	 * false. The list view over the binder's list is then refreshed.
	 */
	private void setPlay(Jieshuo jieshuo, boolean flag) {
		binder.play(jieshuo, flag);
		scannerAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		SystemManger.isInPlayView=false;
		mHandler1.removeMessages(1);
		handler.removeMessages(1);
		// A screen opened for a single narration ends the tour as it closes; an automatic tour
		// keeps scanning after this screen is gone.
		if(!isAuto){
			
			SystemManger.autoplay=false;
			Intent intent = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				intent = new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp4");
			} else {
				intent = new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp2");
			}
			intent.setPackage(getPackageName());
			stopService(intent);		
			SystemManger.yuying="";
			SystemManger.equs.clear();
		}
		if (bound) {
			 unbindService(conn);
			 // Clearing binder keeps later code from using a binder that has been unbound.
			 binder=null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code 2 restarts the services, whatever the result code.
		if(requestCode==2){
			
			startBluetoothAndMusicService();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Backs the grid of zone points and shows only each name. Because it reads the outer list
	 * field on every call, it follows the list that loadQuanJuData swaps in.
	 */
	public class KindAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater inflater;
		
		public KindAdapter(Context context) {
			super();
			this.context = context;
			inflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return quanjuJieshuoList.size();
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
			View view=inflater.inflate(R.layout.tv_kind, null);
			TextView tvKind=(TextView) view.findViewById(R.id.tv_kind);
			
			tvKind.setText(quanjuJieshuoList.get(position).getName());
			return view;
		}
		
	}
}
