/*
 * Plays locally stored narration audio through one shared MediaPlayer, and counts ticks from
 * creation until destruction. MyBinder.play finds the Jieshuo's audio file under the storage
 * directory, prepares it, and registers the binder as the prepared, completion and error listener.
 * onPrepared starts playback and broadcasts PLAY_START. Completion rewinds, pauses and broadcasts
 * PLAY_END. A call-state listener pauses playback during calls and resumes it afterwards. The
 * binder and the listener share player and jieshuo, and play also reads and writes
 * SystemManger.yuying.
 */
package cn.com.alrelio.zenmerix.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.com.alrelio.EasyCache;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.FileUtil;
import cn.com.alrelio.zenmerix.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayService extends Service{
	public static final String TAG = "PlayService";
	
	private MediaPlayer player;
	private Jieshuo jieshuo;
	private List<Jieshuo> jieshuoList = new ArrayList<Jieshuo>();
	/**
	 * Incremented once per Constance.ONE_SECOND by mHandler1; getTime reports it.
	 */
	private long time;//时间
	/**
	 * Each message schedules the next one, so the single sendEmptyMessage in onCreate starts a
	 * loop that runs until onDestroy clears the queue.
	 */
	private Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			time++;
			super.handleMessage(msg);
			mHandler1.sendEmptyMessageDelayed(1, Constance.ONE_SECOND);
		};
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		return new MyBinder();
	}
	
	private EasyCache cache;
	private PhoneStateListener phoneListener;
	@Override
	public void onCreate() {
		super.onCreate();
	
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 		
		// The listener instance is kept so onDestroy can unregister that same object with
		// LISTEN_NONE.
		telManager.listen(phoneListener = new MobliePhoneStateListener(), 
				PhoneStateListener.LISTEN_CALL_STATE);
		
		player = new MediaPlayer();
		
		cache = EasyCache.get(this);
		mHandler1.sendEmptyMessage(1);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The tick loop is stopped before the player is stopped and released.
		mHandler1.removeCallbacksAndMessages(null);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		player.stop();
		player.release();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	private class MobliePhoneStateListener extends PhoneStateListener{
		/**
		 * Records whether audio was playing when a call rang or was answered. On idle, only audio
		 * the call interrupted is restarted.
		 */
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
	
	/**
	 * The binder also acts as the player's prepared, completion and error listener, and play sets
	 * it as such on each play.
	 */
	public class MyBinder extends Binder implements MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener{
		
		public boolean isPlaying(){
			return player.isPlaying();
		}

		public long getTime() {
			return time;
		}
		public void release(){
			player.release();
		}
		
		public int getProgress(){
			// Position as a percent of duration: 30000 ms of 120000 gives 25.
			double pr = player.getCurrentPosition() * 100 * 1.0 / player.getDuration();
			return (int)pr;
		}

		public void updatePlayProgress(int progress) {
			double pr = progress;
			// The inverse of getProgress: 25 with a 120000 ms duration seeks to 30000 ms.
			int p = (int)(player.getDuration() * pr * 1.0 / 100);
			player.seekTo(p);
		}
		
		/*歌词更新播放进度使用*/
		public void lrcUpdatePlayProgress(int progress) {
			// Takes milliseconds directly, unlike updatePlayProgress, which takes a percent.
			player.seekTo(progress);			
		}

		public int getCurrentProgress(){
			return player.getCurrentPosition();
		}
		
		public int getTotal(){
			return player.getDuration();
		}
		
		public String totalTimeStr(){
			return MusicUtils.formatTime(player.getDuration());
		}
		public String currentTimeStr(){
			return MusicUtils.formatTime(player.getCurrentPosition());
		}
		
		
		/**
		 * 控制播放
		 */
		public void pause(){
			player.pause();
		}
		
		public void stop(){
			player.stop();
		}
		
		public void resume(){
			player.start();
		}
		
		public void playTishi(String url){
		}
		
		/*play音频*/
		public void play(Jieshuo item,boolean isBegin){
			try {	
				// With isBegin set, an item whose audio name equals SystemManger.yuying is
				// skipped; otherwise it is added to jieshuoList and recorded as the current audio.
				// Without isBegin, only an item equal to the current jieshuo is skipped.
				if (isBegin) {
					if (SystemManger.yuying.equals(item.getYuyin())) {
						return;
					}else {
						jieshuoList.add(item);
						SystemManger.yuying = item.getYuyin();
					}
				}else{
					if (item.equals(jieshuo)) {
						return;
					}
				}
				jieshuo = item;
				//播放音频
				String url = FileUtil.getLocalFile(FileUtil.getApkStorageFile(PlayService.this), jieshuo.getYuyin()).getAbsolutePath();
				// The player is reset before setDataSource so a previously loaded source can be
				// replaced.
				player.reset();
				player.setDataSource(url);
				player.prepare();
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure here is broadcast as PLAY_END, the same as a finished narration.
				sendBroadcast(new Intent("PLAY_END"));
			}			
		}	
		
		public Jieshuo getJieshuo() {
			return jieshuo;
		}
		
		public List<Jieshuo> getJieshuoList(){
			return jieshuoList;
		}
		
		public void setJieshuo(Jieshuo item){
			jieshuo = item;
		}
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.e(TAG,"--->PlayService_onPrepared");
			mp.start();
			Intent i = new Intent("PLAY_START");
			sendBroadcast(i);
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(TAG,"--->onError");
			// The failed player is released and replaced with a new one that has no listeners
			// until the next play. Returning false makes MediaPlayer go on to call onCompletion.
			mp.release();
			player = new MediaPlayer();
			return false;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.e(TAG,"--->onCompletion");
			// Rewinds and pauses, so a later resume starts from the beginning.
			mp.seekTo(0);
			player.pause();
			Intent i = new Intent("PLAY_END");
			sendBroadcast(i);		
		}
	}
}
