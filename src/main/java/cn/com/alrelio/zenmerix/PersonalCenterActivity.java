/*
 * Builds the personal-center screen: on creation it binds the download service, reads the
 * installed version name, then asks the server for the member profile and the latest version, and
 * routes row taps to other screens, a scan, sharing or an update popup. The cached "accountid"
 * decides between the logged-out placeholder and a remote member fetch, which reruns on every
 * resume and after a login result. The server's version string is kept in newVersion so a later
 * tap on the version row can compare without another request. A scan result that comes back with
 * result code 1 is sent for activation and, on a zone reply, saved locally and posted as an order
 * before the screen closes.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alrelio.BaseBitmap;
import cn.com.alrelio.BaseDao;
import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.po.Member;
import cn.com.alrelio.zenmerix.po.Payment;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.popwindow.UpdatePopWindow;
import cn.com.alrelio.zenmerix.service.DownloadService;
import cn.com.alrelio.zenmerix.service.DownloadService.MyBinder;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PersonalCenterActivity extends  Activity implements OnClickListener{

	/**
	 * Request code for the scan screen; onActivityResult branches on resultCode, not on this
	 * value.
	 */
	private static final int ERWEIMA = 0;

	protected Context context;

	private RelativeLayout rlMyResources;
	private RelativeLayout rlErweima;
	private RelativeLayout rlNear;
	private RelativeLayout rlRoutePlan;
	private RelativeLayout rlShare;
	
	private TextView tvLoginState;
	private ImageView ivHeadPic;

	protected Member member;
	
	private LinearLayout lyAccout;
	
	private TextView tvAppVersion;
	
	private RelativeLayout rlAppVersion;
	
	/**
	 * Set asynchronously in onServiceConnected, so it stays null until the service binds;
	 * showDownloadWindow passes whatever it holds when the popup is first created.
	 */
	protected DownloadService.MyBinder binder;
	
	protected boolean isNew;
	
	/**
	 * Latest version string from the server; null until a getSysConfig request succeeds, which is
	 * how updateVersion decides whether it must ask again.
	 */
	protected String newVersion;
	
	private EasyCache easyCache;
	
	/**
	 * Installed version name from loadVersion, compared numerically with newVersion, e.g. "1.2"
	 * against a server "1.3" gives 1.2 < 1.3 and marks an update.
	 */
	private String version;
	
	private ImageView ivBack;
	
	private TextView tvNeedUpdate;
	
	private RelativeLayout rlLiuyan;
	
	/* 新版本 */
	private UpdatePopWindow updateWindow;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_center);
		context = this;
		// bind the download service
		Intent param = new Intent("cn.com.alrelio.zenmerix.service.download");
		// Restricting the implicit intent to this package makes it resolve to the app's own
		// service; newer Android versions refuse to bind an implicit service intent that has no
		// package.
		param.setPackage(getPackageName());
		context.bindService(param , conn, Context.BIND_AUTO_CREATE);
		// version and easyCache are set, and findViews runs, before initViews and addListeners,
		// because those read the cache, the version and the view fields.
		this.version = loadVersion();
		easyCache = EasyCache.get(this);
		findViews();
		initViews();
		addListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate so the connection does not outlive the activity.
		unbindService(conn);
	}

	private void initViews() {
		// loadData also runs from onResume, which follows onCreate, so the first display issues
		// the member request twice.
		loadData();
		checkUpdate();
		tvAppVersion.setText(version);
	}
	
	
	/**
	 * Returns the installed versionName, or an empty string when the package lookup fails.
	 */
	private String loadVersion() {
		PackageManager pm = getPackageManager();
		String versionName = "";
		try { 
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(),PackageManager.GET_CONFIGURATIONS); 
			versionName  = pinfo.versionName;
			return versionName;
		} catch (NameNotFoundException e) { 
		}
		return versionName;
	}

	/**
	 * Fetches the server's version string and shows the update marker only when it is numerically
	 * greater than the installed one; a failure reaches only the base callback, with no change on
	 * screen.
	 */
	private void checkUpdate(){
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("key", "version");
		params.put("sid", SystemManger.timeid);
		http.post(Constance.HTTP_REQUEST_URL+"getSysConfig", params, new AjaxCallBack<Object>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Cached so that a later tap in updateVersion can decide without a second request.
				newVersion = t.toString();
				if(Double.valueOf(newVersion)>Double.valueOf(version)){
					tvNeedUpdate.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	
	
	/**
	 * Runs on the version-row tap: with a cached newVersion it either opens the download popup or
	 * shows an already-latest toast; otherwise it fetches the version first, opens the popup only
	 * when newer, and shows a failure toast on error.
	 */
	private void updateVersion(){
		if(newVersion != null){
			if(Double.valueOf(newVersion)>Double.valueOf(version)){
				showDownloadWindow();
			}else{
				AppUtil.showToastMsg(this.context, "当前已是最新版本");
			}
		}else{
			BaseHttp http = new BaseHttp();
			AjaxParams params = new AjaxParams();
			params.put("key", "version");
			params.put("sid", SystemManger.timeid);
			http.post(Constance.HTTP_REQUEST_URL+"getSysConfig", params, new AjaxCallBack<Object>(){
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					AppUtil.showToastMsg(PersonalCenterActivity.this, "检查更新失败");
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					newVersion = t.toString();
					if(Double.valueOf(newVersion)>Double.valueOf(version)){
						showDownloadWindow();
					}
				}
			});
		}
	}
	
	// keeps the binder of the download service
	private ServiceConnection conn = new ServiceConnection(){
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Stores the service's binder for the update popup; the cast requires the bound
			// service to return a MyBinder.
			binder = (MyBinder) service;
		}
	};
	
	
	/**
	 * Creates the popup once with the current newVersion and binder and reuses it on later calls,
	 * so the values from the first creation stay in it; it is centred over the ly_center view.
	 */
	protected void showDownloadWindow(){
		if(updateWindow == null){
			updateWindow = new UpdatePopWindow(context,newVersion,binder);
		}
		updateWindow.showAtLocation((View) findViewById(R.id.ly_center), Gravity.CENTER, 0, 0);
	}

	
	/**
	 * Without a cached account id it shows the logged-out text and default photo; otherwise it
	 * requests the member, ignores a reply of "0", parses any other reply as Member JSON and draws
	 * it with init, only printing parse errors.
	 */
	private void loadData(){
		String id = easyCache.getAsString("accountid");
		if(id==null){
			tvLoginState.setText("未登录");
			ivHeadPic.setImageResource(R.drawable.person_photo);
		}else{
			BaseHttp http = new BaseHttp();
			AjaxParams params = new AjaxParams();
			params.put("id", id);
			params.put("sid", SystemManger.timeid);
			http.post(Constance.HTTP_REQUEST_URL+"getMember", params, new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String res = t.toString();
					if(!res.equals("0")){
						try {
							Type type = new TypeToken<Member>() {}.getType();
							member = (Member) AppUtil.fromJsonToObject(res, type);
							init(member);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * Loads the member's picture from HTTP_URL plus the image path, falls back to the launcher
	 * icon when that path is null or empty, and puts the member name in the login-state text.
	 */
	private void init(Member member){
		if(member.getImgurl()!=null&&!member.getImgurl().equals("")){
			BaseBitmap bbm = BaseBitmap.create(this);
			bbm.display(ivHeadPic, Constance.HTTP_URL+member.getImgurl());
		}else{
			ivHeadPic.setImageResource(R.drawable.ic_launcher);
		}
		
		tvLoginState.setText(member.getName());
	}
	
	/**
	 * Logged out, it shows a toast and opens the login screen with request code 2; logged in, it
	 * opens the info screen with the cached id as extra "id".
	 */
	private void goLoginRegister() {
		String id = easyCache.getAsString("accountid");
		if(id==null){
			AppUtil.showToastMsg(context, "亲,你还没有登录，无法查看个人信息");
			Intent intent = new Intent(context,LoginRegisterActivity.class);
			((Activity) context).startActivityForResult(intent, 2);
		}else{
			Intent intent = new Intent(this,PersonInfoActivity.class);
			intent.putExtra("id", easyCache.getAsString("accountid"));
			startActivity(intent);
		}
		
	}

	/**
	 * Every row shares this activity's onClick, which dispatches by view id.
	 */
	private void addListeners() {
		ivBack.setOnClickListener(this);
		rlMyResources.setOnClickListener(this);
		rlErweima.setOnClickListener(this);
		rlNear.setOnClickListener(this);
		rlRoutePlan.setOnClickListener(this);
		rlAppVersion.setOnClickListener(this);
		rlShare.setOnClickListener(this);
		lyAccout.setOnClickListener(this);
		rlLiuyan.setOnClickListener(this);
	}

	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.person_center_iv_back);
		rlMyResources = (RelativeLayout) findViewById(R.id.rl_my_resources);
		rlErweima = (RelativeLayout) findViewById(R.id.rl_erweima);
		rlNear = (RelativeLayout) findViewById(R.id.rl_near);
		rlRoutePlan = (RelativeLayout) findViewById(R.id.rl_route_plan);
		rlShare = (RelativeLayout) findViewById(R.id.rl_share);
		tvLoginState = (TextView) findViewById(R.id.tv_login_state);
		tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
		tvNeedUpdate = (TextView) findViewById(R.id.tv_need_update);
		ivHeadPic = (ImageView) findViewById(R.id.iv_head_pic);
		lyAccout = (LinearLayout) findViewById(R.id.person_center_layout_bg);
		rlAppVersion = (RelativeLayout) findViewById(R.id.rl_app_version);
		rlLiuyan = (RelativeLayout) findViewById(R.id.rl_liuyan);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_center_iv_back:
			finish();
			break;
		case R.id.person_center_layout_bg:
			goLoginRegister();
			break;
		case R.id.rl_my_resources:
			openMyResources(v);
			break;
		case R.id.rl_erweima:
			// Opens the scan screen; its result arrives in onActivityResult, where result code 1
			// carries the scanned text as extra "erweima".
			Intent intent = new Intent(PersonalCenterActivity.this,CaptureActivity.class);
			startActivityForResult(intent, ERWEIMA);
			break;
		case R.id.rl_near:
			goNearActivity();
			break;
		case R.id.rl_route_plan:
			goRoutePlanActivity();
			break;
		case R.id.rl_share:
			goShareActivity();
			break;
		case R.id.rl_liuyan:
			goLiuyanActivity();
			break;
		case R.id.rl_app_version:
			updateVersion();
			break;
		default:
			break;
		}
	}

	private void goLiuyanActivity() {
		Intent intent = new Intent(this,LiuyanActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the share dialog filled with the app name, the server base URL and an image under that
	 * URL; every field is set on the builder before show.
	 */
	private void goShareActivity() {
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(getString(R.string.app_name));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(Constance.HTTP_URL);
		// text是分享文本
		oks.setText("小鹿儿带你游黄山啦，即日起你的手机变导游，快来下载吧");
		// imageUrl是图片的网络路径
		oks.setImageUrl(Constance.HTTP_URL+"Appthemes/default/img/ewm.jpg");
		// url是分享的链接
		oks.setUrl(Constance.HTTP_URL);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(Constance.HTTP_URL);

		// 启动分享GUI
		oks.show(this);
	}

	private void goRoutePlanActivity() {
		Intent intent = new Intent(this,RoutePlanActivity.class);
		startActivity(intent);
	}

	private void goNearActivity() {
		Intent intent = new Intent(this,NearActivity.class);
		startActivity(intent);
	}

	/**
	 * Same branching as goLoginRegister: logged out, it delegates there and then shows the same
	 * toast; logged in, it opens the info screen.
	 */
	private void goPersonInfo() {
		String id = easyCache.getAsString("accountid");
		if(id==null){
			goLoginRegister();
			AppUtil.showToastMsg(context, "亲,你还没有登录，无法查看个人信息");
		}else{
			Intent intent = new Intent(this,PersonInfoActivity.class);
			intent.putExtra("id", easyCache.getAsString("accountid"));
			startActivity(intent);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is a scan result to activate; result code 2 means a login finished, so the
		// profile reloads; other codes only reach the super call.
		if(resultCode==1){ // 激活
			final String erweima = data.getExtras().getString("erweima");
			BaseHttp http = new BaseHttp();
			AjaxParams params = new AjaxParams();
			params.put("jhkey", erweima);
			params.put("sid", SystemManger.timeid);
			// A reply of "fail" or "activated" shows a failure toast; any other non-null reply is
			// parsed as Zone JSON and handed to saveOrder.
			http.post(Constance.HTTP_REQUEST_URL+"jihuo", params, new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					if(t!=null){
						if(t.equals("fail")){
							AppUtil.showToastMsg(context, "激活失败");
						}else if(t.equals("activated")){
							AppUtil.showToastMsg(context, "激活失败");
						}else{
							try {
								Type type = new TypeToken<Zone>() {}.getType();
								String zoneJson = t.toString();
								Zone zone = (Zone) AppUtil.fromJsonToObject(zoneJson, type);
								saveOrder("erweima",zone,erweima);
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							} 
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					AppUtil.showToastMsg(context, "激活失败");
				}
			});
		}else if(resultCode==2){ // 登录
			loadData();
		}

		super.onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * Saves a Payment row for the zone locally, then posts the order with the zone id, pay type,
	 * price, the scanned code under "tel" and the app's uid, without waiting for the reply; the
	 * screen closes and the success toast shows as soon as the post is started.
	 */
	protected void saveOrder(String pay_type,Zone zone,final String erweima) throws NameNotFoundException {
		BaseDao db = BaseDao.create(context);
		db.save(new Payment(0,zone.getId(),zone.getActivity()));
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("sid", SystemManger.timeid);
		TelephonyManager telephonyManager  =(TelephonyManager)getSystemService(Activity.TELEPHONY_SERVICE);
		PackageManager pm = getPackageManager();
		// getApplicationInfo throws NameNotFoundException when the package is not found, which is
		// why saveOrder declares it and its caller catches it.
		ApplicationInfo ai = pm.getApplicationInfo(getPackageName(),PackageManager.GET_ACTIVITIES);
		
		params.put("zoneid",zone.getId()+"");
		params.put("pay_type", pay_type);
		params.put("tmoney", zone.getPrice()+"");
		params.put("tel",erweima);
		params.put("uid",ai.uid+"");
		
		http.post(Constance.HTTP_REQUEST_URL+"dosaveOrder", params, new AjaxCallBack<Object>(){
		});
		
		finish();
		AppUtil.showToastMsg(context, "恭喜支付成功！开始小鹿陪伴之旅");
	}

	private void openMyResources(View v) {
		Intent intent = new Intent(this,ZoneListActivity.class);
		startActivity(intent);
	}


}
