/*
 * Shows zones in a three-page ViewPager whose RadioGroup tabs are kept in step with the pager, and
 * passes download requests to a bound DownloadService. onCreate reads the closeAfterDownload flag,
 * binds the service and registers for the ZONE_* broadcasts. It also stops the Bluetooth service
 * and clears SystemManger fields, then wires the listeners and builds the pager. Broadcasts start
 * downloads and switch tabs, and each refreshes the downloading tab's label with the size of the
 * binder's progress collection. When closeAfterDownload is set, leaving the screen or finishing a
 * download sets result 1.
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
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.alrelio.zenmerix.fragment.DownLoadFragment;
import cn.com.alrelio.zenmerix.fragment.ZoneFragment;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.service.DownloadService;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ZoneListActivity extends FragmentActivity {

	private List<Zone> list = new ArrayList<Zone>();
	private ViewPager mViewPager;
	private ZoneFragmentPagerAdapter mAdapter;
	protected Context context;
	protected DownloadService.MyBinder binder;
	/**
	 * Page titles by index; its length of three fixes the page count in getCount.
	 */
	public static String downloadTitle[] = { "未下载", "已下载", "正在下载" };
	private RadioGroup rgDownload;
	private RadioButton rbNoDownload, rbHaveDownload, rbDownloading;
	/**
	 * Last checked tab, so a rebuilt adapter reopens the same page.
	 */
	private int mCheckedId = R.id.rb_no_download;
	private ImageView ivBack;
	private boolean isCloseAfterDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zone);
		context = this;
		isCloseAfterDownload = getIntent().getBooleanExtra(
				"closeAfterDownload", false);
		Intent intent = new Intent("cn.com.alrelio.zenmerix.service.download");
		intent.setPackage(getPackageName());
		// Binding is asynchronous; binder stays null until onServiceConnected.
		context.bindService(intent, conn, BIND_AUTO_CREATE);
		
		findView();

		IntentFilter filter = new IntentFilter();
		filter.addAction("ZONE_DELETE");
		filter.addAction("ZONE_DOWNLOAD");
		filter.addAction("ZONE_DOWNLOAD_FAILED");
		filter.addAction("ZONE_DOWNLOAD_END");
		registerReceiver(broadcastReceiver, filter);
		
		stopBluetoothService();

		rgDownload.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mCheckedId = checkedId;
				// Any id other than the first two tabs maps to page 2.
				if (checkedId == R.id.rb_no_download) {
					mViewPager.setCurrentItem(0);
				} else if (checkedId == R.id.rb_have_download) {
					mViewPager.setCurrentItem(1);
				} else {
					mViewPager.setCurrentItem(2);
				}
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Relies on the radio children being in page order 0, 1, 2.
				rgDownload.getChildAt(position).performClick();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCloseAfterDownload) {
					// The result is set before finish so the caller receives it.
					setResult(1);
				}
				finish();
			}
		});

		initViews();
	}
	

	/**
	 * Clears SystemManger.yuying and equs, then stops whichever Bluetooth service variant matches
	 * the platform: BluetoothImp4 on API 18 or higher, BluetoothImp2 below.
	 */
	private void stopBluetoothService() {
		SystemManger.yuying="";
		SystemManger.equs.clear();
		Intent service=null;
	    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
			service=new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp4");
	    }else{
			service=new Intent("cn.com.alrelio.zenmerix.service.BluetoothImp2");
	    }
		service.setPackage(getPackageName());
		stopService(service);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isCloseAfterDownload) {
				setResult(1);
			}
			finish();
		}
		// Back is consumed and returns true without reaching super; other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ZONE_DELETE")) {
				// A new adapter recreates the pages so they show current data.
				initViews();
			} else if (action.equals("ZONE_DOWNLOAD")) {
				Type type = new TypeToken<Zone>() {
				}.getType();
				// The zone arrives as JSON in the "zone" extra and goes straight to the binder.
				Zone zone = (Zone) AppUtil.fromJsonToObject(
						intent.getStringExtra("zone"), type);
				binder.downloadFile(zone);
				// The label is the fixed prefix plus the active count in parentheses; with two
				// downloads it ends in "(2)".
				rbDownloading.setText("正在下载("
						+ binder.getDownLoadProgress().size() + ")");
				rgDownload.getChildAt(2).performClick();
			} else if (action.equals("ZONE_DOWNLOAD_FAILED")) {
				rbDownloading.setText("正在下载("
						+ binder.getDownLoadProgress().size() + ")");
				// After a failure the pager returns to page 0.
				rgDownload.getChildAt(0).performClick();
			} else if (action.equals("ZONE_DOWNLOAD_END")) {
				// With closeAfterDownload the screen finishes with result 1; otherwise it switches
				// to page 1.
				if (isCloseAfterDownload) {
					ZoneListActivity.this.setResult(1);
					finish();
				} else {
					rbDownloading.setText("正在下载("
							+ binder.getDownLoadProgress().size() + ")");
					rgDownload.getChildAt(1).performClick();
				}
			}
		}
	};

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.MyBinder) service;
			// The label gets its first count once the service connects.
			rbDownloading.setText("正在下载("
					+ binder.getDownLoadProgress().size() + ")");
		}
	};

	private void findView() {
		mViewPager = (ViewPager) findViewById(R.id.zone_viewPager);
		ivBack = (ImageView) findViewById(R.id.zone_iv_back);
		rgDownload = (RadioGroup) findViewById(R.id.rg_download);
		rbNoDownload = (RadioButton) findViewById(R.id.rb_no_download);
		rbHaveDownload = (RadioButton) findViewById(R.id.rb_have_download);
		rbDownloading = (RadioButton) findViewById(R.id.rb_downloading);
	}

	/**
	 * Builds a fresh adapter each time and restores the page from mCheckedId.
	 */
	private void initViews() {
		mAdapter = new ZoneFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		if (mCheckedId == R.id.rb_no_download) {
			mViewPager.setCurrentItem(0);
		} else if (mCheckedId == R.id.rb_have_download) {
			mViewPager.setCurrentItem(1);
		} else {
			mViewPager.setCurrentItem(2);
		}
	}

	public class ZoneFragmentPagerAdapter extends FragmentPagerAdapter {
		public ZoneFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft = null;
			switch (position) {
			case 0:
				// Pages 0 and 1 are ZoneFragments and page 2 is a DownLoadFragment; each gets its
				// title and its tab's radio button.
				ft = new ZoneFragment(downloadTitle[position], rbNoDownload);
				break;
			case 1:
				ft = new ZoneFragment(downloadTitle[position], rbHaveDownload);
				break;
			case 2:
				ft = new DownLoadFragment(downloadTitle[position],
						rbDownloading);
				break;
			// Unreachable while getCount returns three; it would return null.
			default:
				break;
			}
			return ft;
		}

		@Override
		public int getCount() {
			return downloadTitle.length;
		}

	}

	@Override
	protected void onDestroy() {
		// The flag is cleared before the service and receiver are released.
		SystemManger.inDownloadView = false;
		unbindService(conn);
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

}
