/*
 * Downloads zone packages and app update packages for bound clients. MyBinder.downloadFile records
 * the Zone in mDownloadProgress under its Android source path and calls download. download either
 * reuses a zone already marked downloaded or fetches the file with xUtils HttpUtils, writing the
 * percent onto that Zone. Both paths end in saveJieshuoData, which fetches the narration list,
 * saves it, unzips the package, flags the zone as downloaded and broadcasts the result. App
 * updates go through updateVersion and downloadApp. Their percent is kept in mUpdateProgress and
 * shown in one ongoing notification with id UPDATEVERSION, and on success the system installer is
 * opened.
 */
package cn.com.alrelio.zenmerix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.FileUtil;
import cn.com.alrelio.zenmerix.util.ZipUtil;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类说明：下载服务
 */
public class DownloadService extends Service {

	/**
	 * Holds an entry from the moment downloadFile accepts a zone until saveJieshuoData finishes or
	 * a step fails. Its presence is what makes downloadFile refuse the same source a second time.
	 */
	private Map<String, Zone> mDownloadProgress = new ConcurrentHashMap<String, Zone>();//下载进度记录
	
	/**
	 * Update percent per URL, from 0 to 100. notificationProgress unboxes this value, so an entry
	 * must exist before that method runs.
	 */
	private Map<String, Integer> mUpdateProgress = new HashMap<String, Integer>();//下载更新进度记录
	public Context context;
	public NotificationManager mNotificationManager;
	public Notification notification;
	/**
	 * The same id is used to post, refresh and cancel the update notification.
	 */
	public static final int UPDATEVERSION = 100;
	
	@Override
	public void onCreate() {
		context = DownloadService.this;
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, but every binder works on this one service's maps.
		return new MyBinder();
	}
	
	public class MyBinder extends Binder{
		
		
		/**
		 * The Zone must be put in the map before download runs, because download reads it back by
		 * URL.
		 */
		public void downloadFile(Zone item){
			if(!mDownloadProgress.containsKey(item.getSrc_android())){
				mDownloadProgress.put(item.getSrc_android(), item);
				AppUtil.showToastMsg(context, item.getName() + "开始下载");
				download(item.getSrc_android());
			}else{
				AppUtil.showToastMsg(context, item.getName() + "已在下载中");
			}
		}
		
		
		/**
		 * Returns 0 for a source that is not tracked, including one already removed after
		 * finishing or failing.
		 */
		public int getProgress(String src){
			int percent = 0;
			if(mDownloadProgress.containsKey(src)){
				percent = mDownloadProgress.get(src).getPercent();
			}
			return percent;
		}
		
		/**
		 * Returns the live map, not a copy, so callers see percent changes and removals as they
		 * happen.
		 */
		public Map<String, Zone> getDownLoadProgress(){
			return mDownloadProgress;
		}
		
		public boolean containUrl(String nowUrl) {
			return mDownloadProgress.containsKey(nowUrl);
			
		}


		/**
		 * After removal, containUrl is false and getProgress returns 0 for this source, and
		 * downloadFile accepts it again.
		 */
		public void removeUrl(String src_android) {
			mDownloadProgress.remove(src_android);
			
		}
		
		public void updateVersion(String url){
			downloadApp(url);
		}
		
	}

	@Override
	public void onDestroy() {
		//如果此时还在更新则移除通知栏软件更新
		if(notification != null){
			// Once an update has started, the notification object stays set for the rest of the
			// service's life, so this runs even after the update ended.
			mNotificationManager.cancel(UPDATEVERSION);
		}
		super.onDestroy();
	}

	/**
	 * 通知栏显示软件更新进度
	 * 
	 * @param url
	 */
	@SuppressWarnings("deprecation")
	private void notificationProgress(String url) {
		// The notification and its RemoteViews are built only once. Later calls change only the
		// bar and the text, and re-post with the same id, which refreshes the existing
		// notification in place.
		if (notification == null) {
			notification = new Notification(R.drawable.ic_launcher, "小鹿智游",
					System.currentTimeMillis());

			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.notification_update);

			notification.contentView = contentView;

			// 通知不能清除
			notification.flags = Notification.FLAG_NO_CLEAR
					| Notification.FLAG_ONGOING_EVENT;

			Intent i = new Intent(this, DownloadService.class);

			// Tapping the notification starts this service; FLAG_UPDATE_CURRENT reuses an existing
			// pending intent and replaces its extras.
			PendingIntent contentIntent = PendingIntent.getService(this, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notification.contentIntent = contentIntent;
		}

		// 放置更新进度的ProgressBar和进度百分比的TextView
		notification.contentView.setProgressBar(R.id.version_update_progressbar,
				100, mUpdateProgress.get(url), false);

		// For a stored percent of 42, the bar is set to 42 of 100 and the text ends in "42% ...".
		notification.contentView.setTextViewText(R.id.tv_version_name,
				"小鹿智游正在更新" + mUpdateProgress.get(url) + "% ...");

		mNotificationManager.notify(UPDATEVERSION, notification);
	}

	
	/**
	 * 下载软件，即更新软件
	 * @param url
	 */
	private void downloadApp(final String url) {
		if (url != null) {
			// The file name is the text after the last slash, so "apk/app.apk" gives "app.apk".
			// With no slash, lastIndexOf returns -1 and the whole url is used.
			int pos = url.lastIndexOf("/");
			String name = url.substring(pos + 1);
			
			// Update packages go to the external APK directory, not the one download() uses for
			// zones.
			File ext = FileUtil.getExternalApkStorageFile(this);
			FileUtil.CreateDir(ext);
			final File file = new File(ext, name.trim());// 将要保存在sd卡中的文件名
			final String path = file.getAbsolutePath();
			
			if (!file.exists()) {
				try {
					// If creation fails, only a stack trace is printed, and the download still
					// targets this path.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A repeated call for a URL that is still tracked only changes the toast. Another HTTP
			// download to the same path is still started below.
			if (!mUpdateProgress.containsKey(url)) {
				AppUtil.showToastMsg(context, "小鹿智游开始更新");
				mUpdateProgress.put(url, 0);
				notificationProgress(url);
			}else {
				AppUtil.showToastMsg(context, "小鹿智游正在更新");
			}
			
			// The request below goes to Constance.HTTP_URL plus url. Its autoResume flag is false,
			// so the update file is fetched from the start, unlike zone downloads.
			Log.e("DownLoadActivity", "--->file.getAbsolutePath():" + file.getAbsolutePath());
			Log.e("DownLoadActivity", "--->file.exists:" + file.exists());

			//创建http工具类
			HttpUtils http = new HttpUtils();
			//下载文件
			http.download(Constance.HTTP_URL + url, path,false, true, new RequestCallBack<File>() {

				
				@Override
				public void onStart() {
					//开始下载
				}
				
				// Float division keeps the result from truncating to 0. For example, 3000 of 12000
				// bytes gives 25. Each callback re-posts the notification.
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					//下载中
					int percent = (int) ((current / (float) total) * 100);
					mUpdateProgress.put(url, percent);
					notificationProgress(url);
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					//下载完成
					
					mNotificationManager.cancel(UPDATEVERSION);
					// Clearing the entry lets a later updateVersion start again from 0 with the
					// start toast.
					mUpdateProgress.remove(url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK is needed to start an activity from a Service context; the APK MIME
					// type routes the file to the package installer.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://" + path),
							"application/vnd.android.package-archive");

					startActivity(intent);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					//下载失败
					AppUtil.showToastMsg(context, "小鹿智游更新失败，请重新下载");
					// The entry is removed on failure as well, so a retry is treated as a new
					// update.
					mUpdateProgress.remove(url);
					mNotificationManager.cancel(UPDATEVERSION);
				}
			});
		}
	}
	
	/**
	 * 开始下载景区
	 */
	private void download(final String url) {
		if (url != null) {
			int pos = url.lastIndexOf("/");
			String name = url.substring(pos + 1);
			//获得存储路径和文件名称
			File ext = FileUtil.getApkStorageFile(getApplicationContext());
			FileUtil.CreateDir(ext);
			final File file = new File(ext, name.trim());// 将要保存的文件
			final String path = file.getAbsolutePath();
			//创建空文件
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			//判断是否下载过景区
			if (AppUtil.zoneHavaDownload(context, mDownloadProgress.get(url).getZoneId())) {
				
				// If the zone is already recorded as downloaded, no file is transferred. The
				// percent is set to 100, the zone's stored narrations are deleted, and the
				// narration list is fetched again for the existing path.
				mDownloadProgress.get(url).setPercent(100);
				int zoneid = mDownloadProgress.get(url).getZoneId();
				//重新下载，先从本地数据库中删除
				BaseDao db = BaseDao.create(context);
				db.deleteByWhere(Jieshuo.class, "zoneid="+zoneid);
				//重新下载景区数据并将解说存入数据库
				saveJieshuoData(mDownloadProgress.get(url), path);
			}else {
				// Zone transfers below pass autoResume true, so a partial file at path can be
				// continued.
				Log.e("DownLoadActivity", "--->file.getAbsolutePath():" + file.getAbsolutePath());
				Log.e("DownLoadActivity", "--->file.exists:" + file.exists());

				//创建http工具类
				HttpUtils http = new HttpUtils();
				//下载文件
				http.download(Constance.HTTP_URL + url, path,true, true, new RequestCallBack<File>() {

					
					@Override
					public void onStart() {
						//开始下载
					}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						//下载中
						int percent = (int) ((current / (float) total) * 100);
						// The percent is stored on the shared Zone object, which getProgress
						// reads. For example, 512 of 2048 bytes gives 25.
						mDownloadProgress.get(url).setPercent(percent);
					}

					// The Zone row is saved before the narrations are fetched; its downloaded flag
					// is set later in saveJieshuoData.
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						//下载完成
						BaseDao db = BaseDao.create(context);
						//存入本地数据库
						db.save(mDownloadProgress.get(url));
						//存入景区解说数据
						saveJieshuoData(mDownloadProgress.get(url), path);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						//下载失败
						AppUtil.showToastMsg(context, mDownloadProgress.get(url).getName() + "下载失败，请重新下载");
						mDownloadProgress.remove(url);
						//发送下载失败广播
						Intent inFailed = new Intent("ZONE_DOWNLOAD_FAILED");
						context.sendBroadcast(inFailed);
					}
				});
			}
		}
	}
	
	/**
	 * 保存景区解说数据
	 * @param item
	 * @param path
	 */
	private void saveJieshuoData(final Zone item, final String path) {
		
		// Sends the zone id and SystemManger.timeid as "sid" to the jieshuolist endpoint.
		BaseHttp baseHttp = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("id", item.getId()+"");
		params.put("sid", SystemManger.timeid);
		baseHttp.post(Constance.HTTP_REQUEST_URL + "jieshuolist", params, new AjaxCallBack<Object>() {
			

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Same cleanup as a failed file transfer: drop the entry, show a toast and
				// broadcast ZONE_DOWNLOAD_FAILED.
				mDownloadProgress.remove(item.getSrc_android());
				AppUtil.showToastMsg(context, item.getName() + "下载失败，请重新下载");
				//发送下载失败广播
				Intent inFailed = new Intent("ZONE_DOWNLOAD_FAILED");
				context.sendBroadcast(inFailed);
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				// A null or empty response does nothing here, and the entry stays in
				// mDownloadProgress.
				if (t != null&&!"".equals(t)) {
					
					// The database writes, the unzip and the zip deletion run on a new thread, off
					// the callback's thread. The entry is removed only after all of them succeed.
					new Thread(){
						 @Override
						public void run() {
							super.run();
							try {
								// TypeToken captures the generic List<Jieshuo> type so Gson can
								// build typed elements.
								Type type = new TypeToken<List<Jieshuo>>() {}.getType();
								List<Jieshuo> list = (List<Jieshuo>) AppUtil.fromJsonToObject(t.toString(), type);
								BaseDao db = BaseDao.create(context);
									//加入
								for (Jieshuo jieshuo : list) {
									// Each row keeps the server's id in jieshuoId before it is
									// saved.
									jieshuo.setJieshuoId(jieshuo.getId());
									db.save(jieshuo);
								}
								//解压Zip包
								ZipUtil.unZip(path);
								//下载完成，删除Zip包
								File file = new File(path);
								file.delete();
								//更新
								List<Zone> zonelist = db.findAll(Zone.class);
								for (Zone zone : zonelist) {
									// Every stored Zone row with a matching zone id is flagged as
									// downloaded.
									if (zone.getZoneId() == item.getZoneId()) {
										zone.setDownload(true);
										db.update(zone);
									}
								}
								// 移除下载信息
								mDownloadProgress.remove(item.getSrc_android());
								//发送景区更新广播
								Intent inStop = new Intent("ZONE_DELETE");
								context.sendBroadcast(inStop);
								//发送下载完成广播
								Intent play = new Intent("ZONE_DOWNLOAD_END");
								context.sendBroadcast(play);
							} catch (Exception e) {
								// Any exception from parsing, saving or unzipping is handled on
								// the main thread: the entry is removed, a toast is shown and the
								// failure is broadcast.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										mDownloadProgress.remove(item.getSrc_android());
										AppUtil.showToastMsg(context, item.getName() + "下载失败，请重新下载");
										//发送下载失败广播
										Intent inFailed = new Intent("ZONE_DOWNLOAD_FAILED");
										context.sendBroadcast(inFailed);
									}
								});
							}
						 }
					}.start();
				
				}
			}
		});
	}
}
