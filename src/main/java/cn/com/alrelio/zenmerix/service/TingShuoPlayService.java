/*
 * Streams one remote audio URL at a time through a single MediaPlayer, tracking its buffering in
 * prepareState. TingShuoBind.play compares the requested URL and state with the stored ones and
 * decides whether to ignore the request, resume playback, or reset and prepare the new source on a
 * worker thread. onPrepared starts playback only if buffering was not cancelled by pause, then
 * marks the player prepared. Progress reaches listeners through broadcasts. A call-state listener
 * pauses playback during calls and resumes it afterwards.
 */
package cn.com.alrelio.zenmerix.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.MusicUtils;

import java.io.IOException;

public class TingShuoPlayService extends Service{
	
	private MediaPlayer player;
	private String url;
	/**
	 * Volatile because the worker thread writes it on IOException while binder calls read it.
	 */
	private volatile int prepareState = 0;//缓冲状态：0未初始化 1缓冲已取消 2正在缓冲 3缓冲完成
	/**
	 * Only stored and returned through setControl and getControl; playback does not read it.
	 */
	private boolean isOpen = false;
	private PhoneStateListener phoneListener;
	@Override
	public IBinder onBind(Intent arg0) {
		return new TingShuoBind();
	}
	@Override
	public void onCreate() {
		super.onCreate();
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 		
		telManager.listen(phoneListener = new MobliePhoneStateListener(), 
				PhoneStateListener.LISTEN_CALL_STATE);

		player = new MediaPlayer();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		player.release();
	}
	//来电时暂停播放，通话结束后恢复
	private class MobliePhoneStateListener extends PhoneStateListener{
		private boolean isInPlaying;
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE://空闲
				if(isInPlaying){
					player.start();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK://接听
			case TelephonyManager.CALL_STATE_RINGING://正在响铃，
				isInPlaying = player.isPlaying();
				if(isInPlaying){
					player.pause();
				}
				break;
			default:
				break;
			}
		}
	};

	public class TingShuoBind extends Binder implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

		public void play(String url) {
			try {
				// For the stored URL: if it is playing or buffering, the request is ignored; if it
				// is prepared, playback restarts and the check below then returns.
				if (TingShuoPlayService.this.url != null && TingShuoPlayService.this.url.equals(url)) {
					if (isInPlaying() || prepareState == 2) {
						return;
					}else if (prepareState == 3) {
						player.start();
						Intent intent = new Intent("TING_SHUO_PLAY_START");
						sendBroadcast(intent);
					}
				}
				
				// Reaching the code after this check means a new or cancelled source, so playback
				// is rebuilt from scratch.
				if ((prepareState == 3) && (TingShuoPlayService.this.url == null || TingShuoPlayService.this.url.equals(url))) {
					return;
				}
					
				//发送播放停止广播
				Intent intent = new Intent(MusicUtils.TING_SHUO_PLAY_STOP);
				sendBroadcast(intent);
				AppUtil.showToastMsg(TingShuoPlayService.this, "正在缓冲中...");
				TingShuoPlayService.this.url = url;
				
				player.reset();
				// The state is set to 2 before the thread starts, so a repeated play of this URL
				// returns early and pause can cancel the buffering.
				prepareState = 2;
				Thread thread = new Thread(){
					@Override
					public void run() {
						try {
							player.setDataSource(Constance.HTTP_URL + TingShuoPlayService.this.url);
							// prepare blocks on this worker thread until enough audio has been
							// buffered from Constance.HTTP_URL plus the url.
							player.prepare();
							
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							//缓冲失败：可重新播放，并通知页面停止
							prepareState = 1;
							sendBroadcast(new Intent("TING_SHUO_STOP"));
						} 
						
						super.run();
					}
				};
				thread.start();
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}						
		}
		
		public void restart() {
			try {
				player.seekTo(0);
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		public void pause(){
			// When prepared, this only pauses. While buffering, it stops and resets and sets the
			// state to 1, which stops onPrepared from starting playback.
			if (prepareState == 3) {
				player.pause();
			}else if (prepareState == 2) {
				player.stop();
				player.reset();
				prepareState = 1;
			}
			
		}
		
		public int getProgress() {
			// For example, 45000 ms of 180000 ms gives 25.
			double pr = player.getCurrentPosition() * 100 * 1.0 / player.getDuration();
			return (int)pr;
		}
		
		
		
		
		public boolean isInPlaying(){
			return player.isPlaying();
		}
		
		public String getUrl(){
			return url;
		}
		
		public void setControl(boolean isOpen){
			TingShuoPlayService.this.isOpen = isOpen;
		}
		
		public boolean getControl(){
			return isOpen;
		}
		
		public int getPrepareState() {
			return prepareState;
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Starts only if buffering was not cancelled. The state becomes 3 and PLAY_START is
			// broadcast in either case.
			if (prepareState == 2) {
				player.start();
			}
			prepareState = 3;
			Intent intent = new Intent("TING_SHUO_PLAY_START");
			sendBroadcast(intent);
		}
		@Override
		public void onCompletion(MediaPlayer mp) {
			// The state stays 3, so a later play of the same URL starts again from the beginning.
			player.seekTo(0);
			Intent intent = new Intent("TING_SHUO_STOP");
			sendBroadcast(intent);
		}
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false makes MediaPlayer go on to call onCompletion.
			return false;
		}
		
		public void stop(){
			player.stop();
			// Releases the single player created in onCreate; no replacement is created here.
			player.release();
		}
		
	}
}
