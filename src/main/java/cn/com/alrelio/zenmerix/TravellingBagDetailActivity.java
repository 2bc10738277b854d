/*
 * Shows one TravellingBag record, passed as JSON in the "gonglue" extra, and controls playback of
 * its recording through a bound TingShuoPlayService. onCreate parses the record and sizes the
 * header image. It schedules the HTML body to render 500 ms later, starts a progress poll, binds
 * the service and registers a receiver; onDestroy undoes the binding, the poll and the receiver.
 * The binder field stays null until onServiceConnected, so the handlers check it first. The stPlay
 * CheckBox is the central switch: checking it shows the control panel and plays, and unchecking it
 * pauses. The play image, the close button, the service connection and the stop broadcast mostly
 * act by toggling it.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alrelio.BaseBitmap;
import cn.com.alrelio.zenmerix.po.TravellingBag;
import cn.com.alrelio.zenmerix.service.TingShuoPlayService;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.BitmapUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.DensityUtil;
import cn.com.alrelio.zenmerix.util.MusicUtils;
import cn.com.zenmerix.widget.CircleProgressBar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class TravellingBagDetailActivity extends Activity implements View.OnClickListener{

	/**
	 * Screen width in pixels, read once in onCreate; it sizes both the header image and the images
	 * inside the HTML body.
	 */
	private int width;
	private ImageView ivBack;
	private ImageView ivTop;
	private TextView tvContent;
	private TextView tvTitle;
	private TextView tvMemo;
	private ImageView ivPlay;
	private CircleProgressBar stControl;
	private ImageView ivClose;
	private ImageView ivRestart;
	private CheckBox stPlay;
	private RelativeLayout rlControl;
	
	private TravellingBag travellingBag;
	/**
	 * Null until the asynchronous bind completes in onServiceConnected.
	 */
	protected TingShuoPlayService.TingShuoBind binder;
	/**
	 * False means the next check of stPlay is the first one since binding, and that check compares
	 * recording URLs before deciding whether to play.
	 */
	private boolean havaBinderd=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_travelling_bag_detail);
		
		// Lets the main thread use the network
		   StrictMode.ThreadPolicy policy = (new StrictMode.ThreadPolicy.Builder()).permitAll().build();
		   StrictMode.setThreadPolicy(policy);
		   
		String gonglue=getIntent().getStringExtra("gonglue");
		Type type = new TypeToken<TravellingBag>() {}.getType();
        travellingBag=(TravellingBag) AppUtil.fromJsonToObject(gonglue, type);
        
  		DisplayMetrics dm = new DisplayMetrics();
  		getWindowManager().getDefaultDisplay().getMetrics(dm);
  		width = dm.widthPixels;
        
		findViews();
		initViews();
		// Starts the progress poll; mHandler1 reposts itself every 500 ms, so onDestroy must
		// remove its pending messages.
		mHandler1.sendEmptyMessage(1);
		Intent intent=new Intent("cn.com.alrelio.zenmerix.service.tingshuoPlay");
		// Setting the package makes this action resolve only to this app's service.
		intent.setPackage(getPackageName());
		// BIND_AUTO_CREATE creates the service if it is not running.
		bindService(intent, conn, BIND_AUTO_CREATE);
		
		IntentFilter filter=new IntentFilter();
		filter.addAction("TING_SHUO_STOP");
		filter.addAction("TING_SHUO_PLAY_START");
		filter.addAction(MusicUtils.TING_SHUO_PLAY_STOP);
		registerReceiver(broadcastReceiver, filter);
		
		// Listeners go on last because they use the views found and filled above.
		addListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each release here pairs with a registration in onCreate.
		unbindService(conn);
		mHandler1.removeCallbacksAndMessages(null);
		unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initViews() {
		// Message 2 reaches mHandler after 500 ms and calls initHtml.
		mHandler.sendEmptyMessageDelayed(2, 500);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) ivTop.getLayoutParams();
		// The header keeps a 2:1 ratio; on a 1080 px wide screen it becomes 1080 x 540.
		params.width=width;
		params.height=width/2;
		ivTop.setLayoutParams(params);
		
		BaseBitmap bbm=BaseBitmap.create(this);
		// The picture path is relative and is prefixed with Constance.HTTP_URL.
		bbm.display(ivTop, Constance.HTTP_URL+travellingBag.getPic());
		
		tvTitle.setText(travellingBag.getTitle());
		tvMemo.setText(travellingBag.getTitle());
	}
	
	protected void  initHtml(){
		// Html.fromHtml calls this getter once per img tag, on the thread that runs fromHtml, so
		// the blocking fetch below happens there.
		final Html.ImageGetter imgGetter = new Html.ImageGetter() {  
            public Drawable getDrawable(String source) {  
                Drawable drawable = null;  
                Bitmap bitmap= BitmapUtil.returnBitMap(Constance.HTTP_URL+source);
                // A failed fetch leaves the drawable null, and null is returned for that image.
                if(bitmap!=null){
                	drawable=new BitmapDrawable(bitmap);
                	
                	int w = bitmap.getWidth();
                	int h = bitmap.getHeight();
                	int padding=DensityUtil.dip2px(TravellingBagDetailActivity.this, 40);
                	// The image fills the width minus 40 dp and keeps its aspect ratio; the float
                	// math matters, because with width 1080 and padding 120 px a 800x400 bitmap
                	// gets 960/800*400 = 480 px, while integer division would give 400.
                	drawable.setBounds(0,0, width-padding, (int) ((width-padding)*1.0f/w*h));  
                }
                return drawable;  
            }  
        };  
		// Images inside the HTML content are fetched on a thread of their own
		new Thread(){
			public void run() {
				final Spanned html=Html.fromHtml(travellingBag.getContent(), imgGetter, null);
				// The TextView can only be changed on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						tvContent.setText(html);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Message 1 checks stPlay, which runs its listener; message 2 renders the HTML body.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				stPlay.setChecked(true);
				break;
			case 2:
				initHtml();
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private ServiceConnection conn=new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder=(TingShuoPlayService.TingShuoBind) service;
			// When the service reports prepare state 2 or is playing, stPlay is checked while
			// havaBinderd is still false, so the first-check branch compares URLs. Otherwise the
			// first check counts as done, and a later check plays directly.
			if(binder.getPrepareState()==2||binder.isInPlaying()){
				mHandler.sendEmptyMessage(1);
			}else{
				havaBinderd=true;
			}
			// The control flag lives in the service binder, so the panel reappears if it was left
			// open.
			if(binder.getControl()){
				rlControl.setVisibility(View.VISIBLE);
			}
		}
	};
	// Polls the playback progress every 500 ms
	private Handler mHandler1=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The bar updates only while the service plays, but the poll reposts unconditionally
			// and keeps running while paused.
			if(binder!=null&&binder.isInPlaying()&&binder.isBinderAlive()){
				stControl.setProgress(binder.getProgress());
			}
			sendEmptyMessageDelayed(1, 500);
		}
	};
	
	@Override
	public void onClick(View v) {
		// Back works before binding; every other button is ignored until the binder exists.
		if(binder!=null||v.getId()==R.id.travelling_bag_detail_iv_back){
			switch (v.getId()) {
			case R.id.travelling_bag_detail_iv_back:
				finish();
				break;
			case R.id.iv_travelling_bag_play:
				// The "yes" tag means playing, so a tap unchecks stPlay and its listener pauses.
				// Otherwise, when the service is playing or in prepare state 2, play is called
				// directly without touching the checkbox; failing that, stPlay is checked and the
				// listener starts playback.
				if("yes".equals(v.getTag())){
					stPlay.setChecked(false);
				}else{
					if((binder.isInPlaying()||binder.getPrepareState()==2)){
						binder.play(travellingBag.getLuyin());
						ivPlay.setImageResource(R.drawable.iv_tingshuo_stop);
						ivPlay.setTag("yes");
					}else{
						stPlay.setChecked(true);
					}
				}
				break;
			case R.id.iv_tingshuo_control_close:
				// Closing hides the panel, clears the control flag held by the service, and pauses
				// through the stPlay listener.
				rlControl.setVisibility(View.INVISIBLE);
				binder.setControl(false);
				stPlay.setChecked(false);
				break;
			case R.id.iv_tingshuo_control_restart:
				// Restart is ignored unless the service is playing.
				if(binder.isInPlaying()){
					binder.restart();
				}
				break;
			}
		}
	}
	private void addListeners() {
		ivBack.setOnClickListener(this);
		ivPlay.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		ivRestart.setOnClickListener(this);
		
		stControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking fans the control buttons out and unchecking folds them back.
				if(isChecked){
					moveRotate1();
				}else{
					moveRotate2();
				}
			}
		});
		stPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changes made before the service connects reach no binder.
				if(binder!=null){
					if(isChecked){
						// First check after binding: only show the controls if another recording is loaded
						if(!havaBinderd){
							havaBinderd=true;
							// A matching URL means this record's recording is already loaded, so
							// it resumes playing. A different URL shows the panel without playing
							// and leaves the tag "no", so the next tap on the play image decides.
							if(travellingBag.getLuyin().equals(binder.getUrl())){
								binder.setControl(true);
								rlControl.setVisibility(View.VISIBLE);
								binder.play(travellingBag.getLuyin());
								ivPlay.setImageResource(R.drawable.iv_tingshuo_stop);
								ivPlay.setTag("yes");
								return;
							}else{
								binder.setControl(true);
								rlControl.setVisibility(View.VISIBLE);
								ivPlay.setTag("no");
								return;
							}
						}
						// After the first check, every check shows the panel and plays this
						// record's recording.
						binder.setControl(true);
						rlControl.setVisibility(View.VISIBLE);
						binder.play(travellingBag.getLuyin());
						ivPlay.setImageResource(R.drawable.iv_tingshuo_stop);
						ivPlay.setTag("yes");
					}else{
						// Unchecking pauses and puts the play image and the "no" tag back.
						binder.pause();
						ivPlay.setImageResource(R.drawable.iv_tingshuo_play);
						ivPlay.setTag("no");
					}
				}
			}	
		});
	}
	
	/**
	 * In three parallel 400 ms sets, ivClose spins three turns (1080°) and slides 80 dp right, and
	 * ivRestart spins and moves 50 dp diagonally up and right. stPlay spins and rises 80 dp; each
	 * animation starts from 0, so moveRotate2 reverses it exactly.
	 */
	private void moveRotate1() {
		int w1=DensityUtil.dip2px(this, 80);
		int w2=DensityUtil.dip2px(this, 50);
		ObjectAnimator rotate=new ObjectAnimator();
		rotate=ObjectAnimator.ofFloat(ivClose, "rotation", 0.0f,1080f);
		ObjectAnimator translate=new ObjectAnimator();
		translate=ObjectAnimator.ofFloat(ivClose, "translationX", 0.0f,w1);
		AnimatorSet animSet1=new AnimatorSet().setDuration(400);
		animSet1.playTogether(rotate, translate);
		animSet1.start();
		
		rotate=new ObjectAnimator();
		rotate=ObjectAnimator.ofFloat(ivRestart, "rotation", 0.0f,1080f);
		translate=new ObjectAnimator();
		translate=ObjectAnimator.ofFloat(ivRestart, "translationX", 0.0f,w2);
		ObjectAnimator translate2=new ObjectAnimator();
		translate2=ObjectAnimator.ofFloat(ivRestart, "translationY", 0.0f,-w2);
		AnimatorSet animSet2=new AnimatorSet().setDuration(400);
		animSet2.playTogether(rotate,translate,translate2);
		animSet2.start();
		
		rotate=new ObjectAnimator();
		rotate=ObjectAnimator.ofFloat(stPlay, "rotation", 0.0f,1080f);
		translate=new ObjectAnimator();
		translate=ObjectAnimator.ofFloat(stPlay, "translationY", 0.0f,-w1);
		AnimatorSet animSet3=new AnimatorSet().setDuration(400);
		animSet3.playTogether(rotate, translate);
		animSet3.start();
	}
	/**
	 * Runs the same three sets as moveRotate1 backwards, returning each view to its untranslated,
	 * unrotated position.
	 */
	private void moveRotate2() {
		int w1=DensityUtil.dip2px(this, 80);
		int w2=DensityUtil.dip2px(this, 50);
		ObjectAnimator rotate=new ObjectAnimator();
		rotate=ObjectAnimator.ofFloat(ivClose, "rotation", 1080f,0.0f);
		ObjectAnimator translate=new ObjectAnimator();
		translate=ObjectAnimator.ofFloat(ivClose, "translationX", w1,0.0f);
		AnimatorSet animSet1=new AnimatorSet().setDuration(400);
		animSet1.playTogether(rotate, translate);
		animSet1.start();
		
		rotate=new ObjectAnimator();
		rotate=ObjectAnimator.ofFloat(ivRestart, "rotation", 1080f,0.0f);
		translate=new ObjectAnimator();
		translate=ObjectAnimator.ofFloat(ivRestart, "translationX", w2,0.0f);
		ObjectAnimator translate2=new ObjectAnimator();
		translate2=ObjectAnimator.ofFloat(ivRestart, "translationY", -w2,0.0f);
		AnimatorSet animSet2=new AnimatorSet().setDuration(400);
		animSet2.playTogether(rotate,translate,translate2);
		animSet2.start();
		
		rotate=new ObjectAnimator();
		rotate=ObjectAnimator.ofFloat(stPlay, "rotation", 1080f,0f);
		translate=new ObjectAnimator();
		translate=ObjectAnimator.ofFloat(stPlay, "translationY", -w1,0f);
		AnimatorSet animSet3=new AnimatorSet().setDuration(400);
		animSet3.playTogether(rotate, translate);
		animSet3.start();
	}
	/**
	 * Must run after setContentView and before initViews and addListeners, which dereference these
	 * fields.
	 */
	private void findViews() {
		ivBack=(ImageView) findViewById(R.id.travelling_bag_detail_iv_back);
		ivTop=(ImageView) findViewById(R.id.travelling_bag_iv_top);
		tvContent=(TextView) findViewById(R.id.tv_travelling_bag_context);
		tvTitle=(TextView) findViewById(R.id.tv_travelling_bag_detail_title);
		tvMemo=(TextView) findViewById(R.id.tv_travelling_bag_detail_memo);
		ivPlay=(ImageView) findViewById(R.id.iv_travelling_bag_play);
		stControl=(CircleProgressBar) findViewById(R.id.rb_tingshuo_control);
		ivClose=(ImageView) findViewById(R.id.iv_tingshuo_control_close);
		ivRestart=(ImageView) findViewById(R.id.iv_tingshuo_control_restart);
		stPlay=(CheckBox) findViewById(R.id.rb_tingshuo_control_play);
		rlControl=(RelativeLayout) findViewById(R.id.rl_tingshuo_control);
	}
	
	BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("TING_SHUO_PLAY_START")){
				return;
			}
			// Unchecking stPlay pauses through its listener and resets the play image.
			if(action.equals("TING_SHUO_STOP")){
				stPlay.setChecked(false);
				return;
			}
		}
	};
	
}
