/*
 * Shows a full-screen popup with a Jieshuo item's name and HTML description, and drives playback
 * through PlayService's MyBinder. Construction registers a receiver for "PLAY_END", "PLAY" and
 * "DOWNLOAD_ZONE" and binds the music service. Once connected, the binder is stored and a handler
 * starts copying its progress into the seek bar. The checkbox resumes or pauses playback,
 * releasing the seek bar sends its position to the binder, and "PLAY_END" unchecks the box.
 * dismiss and showAtLocation share the released flag, so the receiver and binding are given up
 * once and taken again on the next show.
 */
package cn.com.alrelio.zenmerix.popwindow;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.service.PlayService;
import cn.com.alrelio.zenmerix.service.PlayService.MyBinder;
import cn.com.alrelio.zenmerix.util.BitmapUtil;
import cn.com.alrelio.zenmerix.util.DensityUtil;

/*
 * 自实现的弹出窗口
 */
public class JieShuoMemoWindown extends PopupWindow {

	private View conentView;
	private WebView tvMemo;//简介
	private TextView tvName;//讲解名称
	/**
	 * Set in onServiceConnected; stays null until the bind completes.
	 */
	protected PlayService.MyBinder binder;
	private SeekBar skPlay;
	private CheckBox cbPlay;
	private Jieshuo jieshuo;
	private Context context;
	private int width;
	private IntentFilter f = new IntentFilter();
	/**
	 * Starts false because the constructor has already registered and bound.
	 */
	private boolean released;// 关闭后已注销广播、解绑服务
	private ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable  getDrawable(String source) {
			Drawable drawable = null;  
			// source就是图片的地址
			Bitmap bitmap = BitmapUtil.returnBitMap(source);  
			if (bitmap != null) {
				drawable = new BitmapDrawable(bitmap);
				int w = bitmap.getWidth();//获得真实的长和宽  
				int h = bitmap.getHeight(); 
				int padding = DensityUtil.dip2px(context, 40);
				drawable.setBounds(0, 0, width - padding, (int) ((width - padding) * 1.0f / w * h));  
			}  
			return drawable;  
		}  
	}; 

	/*
	 *显示的布局，height,width
	 */
	public JieShuoMemoWindown(Context mcontext, int width) {
		LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		context = mcontext;
		this.width = width;
		conentView = inflater.inflate(
				R.layout.popwindow_jieshuo_memo, null);
		tvName = (TextView) conentView.findViewById(R.id.tv_jieshuo_name);
		tvMemo = (WebView) conentView.findViewById(R.id.tv_jieshuo_memo);
	
		skPlay = (SeekBar) conentView.findViewById(R.id.sk_play);
		cbPlay=(CheckBox) conentView.findViewById(R.id.rb_scanner_play);
		cbPlay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setChecked in showAtLocation and in the receiver also reaches this listener
				// whenever the checked state actually changes.
				if(isChecked){
					binder.resume();
				}else{
					binder.pause();
				}
			}
		});
		ImageView ivClose = (ImageView) conentView.findViewById(R.id.iv_jieshuo_close);
		ivClose.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The WebView is given empty content before closing, and the "WINDOW_CLOSE"
				// broadcast goes out only from this button, not from other ways of dismissing.
				tvMemo.loadData("", "text/html", "UTF-8");
				JieShuoMemoWindown.this.dismiss();
				Intent intent = new Intent("WINDOW_CLOSE");
				context.sendBroadcast(intent);
			}
		});

		f.addAction("PLAY_END");
		f.addAction("PLAY");
		f.addAction("DOWNLOAD_ZONE");
		// The receiver and the service binding are made on the caller's context for every instance
		// constructed; dismiss releases them and showAtLocation takes them again.
		mcontext.registerReceiver(broadcastReceiver, f);	
		Intent intent = new Intent("cn.com.alrelio.zenmerix.service.music");
		intent.setPackage(mcontext.getPackageName());
		mcontext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		skPlay.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Keeps the latest value from onProgressChanged, including values set by the handler's
			// polling, so only the position at release time is sent to the binder.
			private int progress;
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(binder != null)
					binder.updatePlayProgress(progress);
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				this.progress=progress;
			}
		});
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体可获取焦点及宽
		this.setFocusable(true);
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
	}

	/**
	 * Each successful bind, including a re-bind in showAtLocation, stores the binder and sends
	 * message 1 to start polling; a disconnect leaves binder at its last value.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (MyBinder) service;
			mHandler.sendEmptyMessage(1);
		}
	};

	private Handler mHandler = new Handler() {
		// Each message 1 copies binder.getProgress() into the seek bar once a binder exists; the
		// chain begins in onServiceConnected.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (binder != null)
				skPlay.setProgress(binder.getProgress());
			// The message is re-posted every 100ms until dismiss removes it.
			mHandler.sendEmptyMessageDelayed(1, 100);

		};
	};

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// Only "PLAY_END" changes anything: unchecking the box goes through the checkbox listener,
		// which pauses the binder; "PLAY" and "DOWNLOAD_ZONE" are received and ignored.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 播放结束
			if (action.equals("PLAY_END")) {
				cbPlay.setChecked(false);
			} 
		}

	};

	/**
	 * jieshuo must not be null; a null description leaves whatever HTML was loaded before, and a
	 * non-null one is loaded with no base URL.
	 */
	public void setJieshuo(Jieshuo jieshuo) {
		this.jieshuo = jieshuo;
		tvName.setText(jieshuo.getName());
		if (jieshuo.getDesc_() != null) {
				tvMemo.loadDataWithBaseURL(null, jieshuo.getDesc_(), "text/html", "UTF-8",null);
		} 
	}
	/**
	 * The released flag makes repeated dismiss calls stop polling, unregister and unbind only
	 * once, which keeps unregisterReceiver and unbindService from running twice on the same
	 * objects.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (!released) {
			released = true;
			mHandler.removeMessages(1);
			context.unregisterReceiver(broadcastReceiver);
			context.unbindService(conn);
		}
	}

	/**
	 * Registers and binds again only when a dismiss has released them, then shows the popup and
	 * starts playback by checking the box and calling binder.resume().
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (released) {
			released = false;
			context.registerReceiver(broadcastReceiver, f);
			Intent intent = new Intent("cn.com.alrelio.zenmerix.service.music");
			intent.setPackage(context.getPackageName());
			context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
		super.showAtLocation(parent, gravity, x, y);
		cbPlay.setChecked(true);
		binder.resume();
	}
}
