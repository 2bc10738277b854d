/*
 * Shows a detail screen with a back control that closes it and a button gated on login. The button
 * opens DazhaohuoActivity when EasyCache holds an "accountid". Otherwise it starts
 * LoginRegisterActivity for a result and shows a toast.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.alrelio.EasyCache;
import cn.com.alrelio.zenmerix.util.AppUtil;

public class DetailInfoActivity extends Activity implements OnClickListener {

	private ImageView ivBack;
	private Button butDazhaohu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_information);
		// findViews must run before addListeners, because addListeners calls setOnClickListener on
		// the fields findViews fills.
		findViews();
		addListeners();

	}

	private void addListeners() {
		ivBack.setOnClickListener(this);
		butDazhaohu.setOnClickListener(this);
	}

	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.iv_naer_detail_back);
		butDazhaohu = (Button) findViewById(R.id.but_dazhaohu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_naer_detail_back:
			finish();
			break;
		case R.id.but_dazhaohu:
			// A null cached "accountid" is treated as not logged in, so the login screen opens
			// instead of DazhaohuoActivity.
			String id = EasyCache.get(this).getAsString("accountid");
			if (id == null) {
				goLoginRegister();
				AppUtil.showToastMsg(this, "亲,亲,你还没有登录，不能搭讪噢");
			}else {
				Intent intent = new Intent(this, DazhaohuoActivity.class);
				startActivity(intent);
			}
			
			break;
		}
	}

	
	private void goLoginRegister() {
		Intent intent = new Intent(this, LoginRegisterActivity.class);
		// Launched for a result with request code 1.
		startActivityForResult(intent, 1);
	}
}
