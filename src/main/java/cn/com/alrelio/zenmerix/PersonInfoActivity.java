/*
 * Shows a member's profile, loaded by the id passed in the intent, and lets the logged-in owner
 * edit it. onCreate compares that id with the cached "accountid" and hides the password and quit
 * rows for other members; loadData calls getMember and init fills the views. Except for back and
 * the head picture, row clicks act only on the owner's profile. Editing screens are started with
 * request code 1 and return a view id as the result code, which picks the field. Area, sex and the
 * head picture are saved through updateMember as attr/val pairs. A new picture goes from gallery
 * pick, to path lookup, to ClipPictureActivity, to a background upload, to updateMember, and then
 * to a reload.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alrelio.BaseBitmap;
import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.po.Member;
import cn.com.alrelio.zenmerix.popwindow.SelectSexPopWindow;
import cn.com.alrelio.zenmerix.popwindow.SelectSexPopWindow.OnSelectChangeListener;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.UploadUtil;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

public class PersonInfoActivity extends Activity implements OnClickListener {
	private LinearLayout lyHeadPic;
	private LinearLayout lyNickName;
	private LinearLayout lyAccount;
	private LinearLayout lySex;
	private LinearLayout lySignature;
	private LinearLayout lyArea;
	/**
	 * Holds the server URL of the current picture after init, and is replaced by the clipped local
	 * file path just before an upload.
	 */
	private String imgPath;
	private LinearLayout lyPwd;
	private LinearLayout lyQuit;

	private TextView tvNickName;
	private TextView tvAccount;
	private TextView tvSex;
	private TextView tvSignature;
	private TextView tvArea;
	private TextView tvPwd;
	private ImageView ivHeadPic;
	private ImageView ivBack;
	private SelectSexPopWindow sexWindow;
	/**
	 * The member being shown; after a re-login it becomes the newly cached account id.
	 */
	private String id ;
	private Member member;
	
	/**
	 * Created on the main thread, so the upload thread can show toasts through it: what 1 means
	 * upload failed, what 2 means upload succeeded.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				AppUtil.showToastMsg(PersonInfoActivity.this, "上传失败");
				break;
			case 2:
				AppUtil.showToastMsg(PersonInfoActivity.this, "上传成功");
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_information);
		id = getIntent().getStringExtra("id");
		findViews();
		addListeners();
		// When the viewed id differs from the cached account, the password and quit rows are
		// hidden.
		if(!EasyCache.get(this).getAsString("accountid").equals(id)){
			lyPwd.setVisibility(View.GONE);
			lyQuit.setVisibility(View.GONE);
		}
		loadData();
	}

	private void init(Member member) {
			// The URL is built here before the null check and is used later by goPicActivity for
			// the full-size viewer.
			imgPath = Constance.HTTP_URL+member.getImgurl();
			if(member != null){
				// A null or empty imgurl falls back to the launcher icon.
				if(member.getImgurl()!=null && !member.getImgurl().equals("")){
					BaseBitmap bbm = BaseBitmap.create(this);
					bbm.display(ivHeadPic, Constance.HTTP_URL+member.getImgurl());
				}else{
					ivHeadPic.setImageResource(R.drawable.ic_launcher);
				}
				tvNickName.setText(member.getName());
				tvAccount.setText(member.getTel());
				// For another member's profile, all but the last four digits of the phone are
				// masked; a tel ending in 1234 shows as *******1234.
				if(!EasyCache.get(this).getAsString("accountid").equals(id)){
					String tel = member.getTel();
					tel = "*******"+tel.substring(tel.length()-4, tel.length());
					tvAccount.setText(tel);
				}
				tvSex.setText(member.getSex());
				tvSignature.setText(member.getQianming());
				tvArea.setText(member.getArea());
				tvPwd.setText(member.getPwd());
			}
	}

	private void addListeners() {
		ivBack.setOnClickListener(this);
		lyHeadPic.setOnClickListener(this);
		lyNickName.setOnClickListener(this);
		lyAccount.setOnClickListener(this);
		lySex.setOnClickListener(this);
		lySignature.setOnClickListener(this);
		lyArea.setOnClickListener(this);
		ivHeadPic.setOnClickListener(this);
		lyPwd.setOnClickListener(this);
		lyQuit.setOnClickListener(this);
	}

	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.iv_perinfo_back);
		lyHeadPic = (LinearLayout) findViewById(R.id.ly_head_pic);
		lyNickName = (LinearLayout) findViewById(R.id.ly_nick_name);
		lyAccount = (LinearLayout) findViewById(R.id.ly_account);
		lySex = (LinearLayout) findViewById(R.id.ly_sex);
		lySignature = (LinearLayout) findViewById(R.id.ly_signature);
		lyArea = (LinearLayout) findViewById(R.id.ly_area);
		lyPwd = (LinearLayout) findViewById(R.id.ly_pwd);
		lyQuit = (LinearLayout) findViewById(R.id.ly_quit_account);

		ivHeadPic = (ImageView) findViewById(R.id.iv_head_pic);
		tvNickName = (TextView) findViewById(R.id.tv_nick_name);
		tvAccount = (TextView) findViewById(R.id.tv_account);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvSignature = (TextView) findViewById(R.id.tv_signature);
		tvArea = (TextView) findViewById(R.id.tv_area);
		tvPwd = (TextView) findViewById(R.id.tv_pwd);
	}

	@Override
	public void onClick(View v) {
		// Tapping the picture opens the viewer whether or not the profile belongs to the viewer.
		// Its id has no case in the switch below, so nothing else runs for that view.
		if (v.getId() == R.id.iv_head_pic) {
			goPicActivity();
		}
		// Back always works; every other row is handled only when the cached account id equals the
		// viewed id.
		if(v.getId() == R.id.iv_perinfo_back || EasyCache.get(this).getAsString("accountid").equals(id)){
			switch (v.getId()) {
			case R.id.iv_perinfo_back:
				finish();
				break;
			case R.id.ly_head_pic:
				getPicFromContent(v.getId());
				break;
			case R.id.ly_nick_name:
				goModifyInfoActivity("修改名字", v.getId(), tvNickName.getText().toString());
				break;
			case R.id.ly_account:
				Intent intent = new Intent(PersonInfoActivity.this,LoginRegisterActivity.class);
				// The row's own view id is used as the request code, and onActivityResult matches
				// it to reload after a fresh login.
				startActivityForResult(intent, R.id.ly_account);
				break;
			case R.id.ly_pwd:
				goModifyInfoActivity("修改密码", v.getId(), "");
				break;
			case R.id.ly_quit_account:// 退出当前帐号
				showQuit();
				break;
			case R.id.ly_sex:
				showSexPopWindown(tvSex.getText().toString());
				break;
			case R.id.ly_area:// 用户地区
				goChoseAreaActivity(v.getId(),tvArea.getText().toString());
				break;
			case R.id.ly_signature:
				goModifyInfoActivity("修改签名", v.getId(), tvSignature.getText().toString());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The view id is passed so the child screen can return it as the result code that selects the
	 * ly_area case.
	 */
	private void goChoseAreaActivity(int id,String info) {
		Intent intent = new Intent(this, ChoseAreaActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("info", info);
		startActivityForResult(intent, 1);
	}
	private void goPicActivity() {
		Intent intent = new Intent(this,PicFlipperActivity.class);
		intent.putExtra("path", imgPath);
		startActivity(intent);
	}
	private void goModifyInfoActivity(String title, int id, String info) {
		Intent intent = new Intent(this,ModifyInfoActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("id", id);
		intent.putExtra("info", info);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 covers the modify, area and clip screens; the result code is a view id
		// naming which field the "res" extra belongs to.
		if(requestCode==1&&resultCode !=RESULT_CANCELED){
			String str = intent.getExtras().getString("res");
			switch (resultCode) {
			// The clip screen's result carries the clipped image path, which becomes imgPath
			// before the upload starts.
			case R.id.clip_picture_iv_back:
				imgPath = str;
				uploadHeadPic();
				break;
			case R.id.ly_nick_name:
				tvNickName.setText(str);
				break;
			case R.id.ly_pwd:
				tvPwd.setText(str);
				break;
			case R.id.ly_area:
				savaArea(str);
				break;
			case R.id.ly_signature:
				tvSignature.setText(str);
				break;
			default:
				break;
			}
		}
		// The gallery result is a content URI; its file path is read from the DATA column of the
		// first row and handed to the clip screen with request code 1, so the clipped result comes
		// back through the first branch.
		if(requestCode==R.id.ly_head_pic&&intent!=null){
			String[] proj = { MediaStore.Images.Media.DATA };
			Uri uri = intent.getData();
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			Intent intent1 = new Intent(this,ClipPictureActivity.class);
			intent1.putExtra("path",cursor.getString(column_index));
			startActivityForResult(intent1, 1);
			cursor.close();
		}
		// The reload uses the cached account id whatever the result code, so the screen switches
		// to whoever is now logged in.
		if(requestCode == R.id.ly_account){
			//重新登录
			id = EasyCache.get(this).getAsString("accountid");
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Shows a confirmation dialog sized to the full display.
	 */
	private void showQuit() {
		final AlertDialog dialog = new AlertDialog.Builder(this,R.style.dialog).create();
		dialog.show();
		// Not cancelable, so only the two buttons close it.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.ti_shi_dialog);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		lp.height = display.getHeight();
		dialog.getWindow().setAttributes(lp);
		final Window window = dialog.getWindow();
		((TextView) window.findViewById(R.id.tv_ti_shi_msg)).setText("亲，确定退出当前账号吗?");
		((TextView) window.findViewById(R.id.tv_ti_shi_title)).setText("退出当前账号");
		Button cancel = (Button) window.findViewById(R.id.ib_ti_shi_cancel);
		Button confirm = (Button) window.findViewById(R.id.ib_ti_shi_confirm);

		cancel.setText("取消");
		confirm.setText("确定");
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming removes the cached account id, returns R.id.ly_quit_account as the
				// result code and closes this screen.
				EasyCache.get(PersonInfoActivity.this).remove("accountid");
				setResult(R.id.ly_quit_account);
				finish();
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Sends no request when id is null. A body of "0" is treated as no member; any other body is
	 * parsed as a Member JSON object, and a parse exception shows a load-failure toast instead of
	 * updating the views.
	 */
	private void loadData(){
		if(id != null){
			BaseHttp http = new BaseHttp();
			AjaxParams params = new AjaxParams();
			params.put("sid",SystemManger.timeid);
			params.put("id", id);
			http.post(Constance.HTTP_REQUEST_URL + "getMember", params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String res = t.toString();
							if(!res.equals("0")){
								try {
									Type type = new TypeToken<Member>() {
									}.getType();
									Member member = (Member) AppUtil.fromJsonToObject(res, type);
									init(member);
								} catch (Exception e) {
									e.printStackTrace();
									AppUtil.showToastMsg(PersonInfoActivity.this, "亲，加载失败");
								}
							}
						}
					});
		}
	}
	/**
	 * Saves against the cached account id rather than the id field. The text view changes only in
	 * onSuccess, so it shows a value the server accepted.
	 */
	private void savaArea(final String str) {
		String id = EasyCache.get(this).getAsString("accountid");
		if(id != null){
			BaseHttp http = new BaseHttp();
			AjaxParams params = new AjaxParams();
			params.put("id", id);
			params.put("attr", "area");
			params.put("val", str);
			params.put("sid",SystemManger.timeid);
			http.post(Constance.HTTP_REQUEST_URL + "updateMember", params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							getIntent();
							AppUtil.showToastMsg(PersonInfoActivity.this,"修改成功");
							tvArea.setText(str);
						}
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							AppUtil.showToastMsg(PersonInfoActivity.this,"修改失败");
							super.onFailure(t, errorNo, strMsg);
						}
					});
		}
	}
	/**
	 * The upload runs on a new thread, and results are reported through mHandler. A null upload
	 * result counts as failure. Otherwise the returned name is stored as "upload/" plus that name
	 * in imgurl, and loadData then refreshes the picture and imgPath.
	 */
	private void uploadHeadPic() {
		new Thread(){
			public void run() {
				super.run();
				String res = UploadUtil.uploadFile(new File(imgPath), Constance.HTTP_REQUEST_URL+"uploadImg");
				if(res == null){
					mHandler.sendEmptyMessage(1);
				}else{
					BaseHttp http = new BaseHttp();
					AjaxParams params = new AjaxParams();
					params.put("sid",SystemManger.timeid);
					String id = EasyCache.get(PersonInfoActivity.this).getAsString("accountid");
					params.put("id", id);
					params.put("attr", "imgurl");
					params.put("val", "upload/"+res);
					http.post(Constance.HTTP_REQUEST_URL + "updateMember", params,
							new AjaxCallBack<Object>() {
								@Override
								public void onSuccess(Object t) {
									super.onSuccess(t);
									mHandler.sendEmptyMessage(2);
									loadData();
								}
								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									mHandler.sendEmptyMessage(1);
								}
							});
				}
			}
		}.start();
	}
	/**
	 * Works the same way as savaArea, with attr "sex" and the tvSex view.
	 */
	private void savaSex(final String str) {
		String id = EasyCache.get(this).getAsString("accountid");
		if(id != null){
			BaseHttp http = new BaseHttp();
			AjaxParams params = new AjaxParams();
			params.put("id", id);
			params.put("attr", "sex");
			params.put("val", str);
			params.put("sid",SystemManger.timeid);
			http.post(Constance.HTTP_REQUEST_URL + "updateMember", params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							AppUtil.showToastMsg(PersonInfoActivity.this,"修改成功");
							tvSex.setText(str);
						}
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							AppUtil.showToastMsg(PersonInfoActivity.this,"修改失败");
							super.onFailure(t, errorNo, strMsg);
						}
					});
		}
	}
	/**
	 * The row id is used as the request code so onActivityResult can recognise the gallery result.
	 * If no app handles the pick action, the exception is swallowed and nothing happens.
	 */
	private void getPicFromContent(int id) {
		try {
			Intent intent = new Intent("android.intent.action.PICK",MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, id);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Each selection in the popup is saved to the server right away through savaSex; the popup is
	 * centred over the ly_info view.
	 */
	private void showSexPopWindown(String sex) {
		sexWindow = new SelectSexPopWindow(this, sex,
				new OnSelectChangeListener() {
					@Override
					public void onSelectChange(String sex) {
						savaSex(sex);
					}
				});
		sexWindow.showAtLocation((View) findViewById(R.id.ly_info), Gravity.CENTER, 0, 0);
	}
}
