/*
 * Collects a new member's nickname, area, phone number and password and posts them to the server's
 * register endpoint. The area cannot be typed: tapping its row opens ChoseAreaActivity, and its
 * answer comes back through onActivityResult into tvArea. register checks that the four fields are
 * filled and that the two passwords match before sending any request. On an answer of "1" it
 * returns result code 3 and closes; any other answer is reported as the number already being
 * registered.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements OnClickListener {

	private ImageView ivBack;
	private EditText etNickName;
	private RelativeLayout rlArea;
	private TextView tvArea;
	private EditText etTel;
	private EditText etPassword;
	private EditText etSecondPassword;
	private Button butRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		findViews();
		addListeners();
	}

	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.register_iv_back);
		etNickName = (EditText) findViewById(R.id.tv_register_nick_name);
		rlArea = (RelativeLayout) findViewById(R.id.rl_register_area);
		tvArea = (TextView) findViewById(R.id.tv_register_area);
		etTel = (EditText) findViewById(R.id.et_register_tel);
		etPassword = (EditText) findViewById(R.id.et_register_password);
		etSecondPassword = (EditText) findViewById(R.id.et_second_register_password);
		butRegister = (Button) findViewById(R.id.but_register);
	}

	private void addListeners() {
		ivBack.setOnClickListener(this);
		rlArea.setOnClickListener(this);
		butRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_iv_back:
			finish();
			break;
		case R.id.rl_register_area:
			// 与登录页相同：view id 作为 "id" 传入，返回时作为 resultCode
			Intent intent = new Intent(this, ChoseAreaActivity.class);
			intent.putExtra("id", R.id.rl_register_area);
			// The current area text goes along as "info" so the chooser can start from it. Request
			// code 1 is matched again when the result returns.
			intent.putExtra("info", tvArea.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.but_register:
			register();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both codes must match, so a cancelled chooser leaves the area unchanged. Its result code
		// differs from the view id, so the short-circuit means its possibly null intent is never
		// read.
		if (requestCode == 1 && resultCode == R.id.rl_register_area) {
			tvArea.setText(intent.getExtras().getString("res"));
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void register() {
		String name = etNickName.getText().toString();
		String area = tvArea.getText().toString();
		String tel = etTel.getText().toString();
		String password = etPassword.getText().toString();
		// The repeated password is not checked for emptiness here. When the first password is
		// filled, the equality test below catches an empty repeat.
		if (name.equals("") || area.equals("") || tel.equals("") || password.equals("")) {
			AppUtil.showToastMsg(this, "请填写完整的注册信息");
		} else if (!password.equals(etSecondPassword.getText().toString())) {
			AppUtil.showToastMsg(this, "两次输入的密码不一致");
		} else {
			BaseHttp http = new BaseHttp();
			AjaxParams params = new AjaxParams();
			params.put("sid", SystemManger.timeid);
			params.put("tel", tel);
			params.put("pwd", password);
			params.put("name", name);
			params.put("area", area);
			http.post(Constance.HTTP_REQUEST_URL + "register", params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// The body is compared as is, without trimming, so only exactly "1" counts as
					// success. Every other body, including "0" or "1 ", gets the
					// already-registered toast and keeps the form filled for another try.
					if (t.toString().equals("1")) {
						AppUtil.showToastMsg(RegisterActivity.this, "注册成功，请登录");
						// 3：LoginRegisterActivity 随后打开登录页
						setResult(3);
						finish();
					} else {
						AppUtil.showToastMsg(RegisterActivity.this, "该号码已被注册");
					}
				}
			});
		}
	}
}
