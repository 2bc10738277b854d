/*
 * Posts a short greeting typed by the member to the server's dosaveDazhaohu endpoint. The back
 * icon closes the screen. The send button checks the text and posts it with the session id and the
 * cached account id. The screen closes only when the server answers "1"; any other answer, or a
 * network failure, keeps it open with a toast.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

/**
 * 打招呼: sends a greeting of the logged-in member.
 */
public class DazhaohuoActivity extends Activity implements OnClickListener {

	private ImageView ivBack;
	private EditText etDazhaohu;
	private Button butSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dazhaohuo);
		findViews();
		addListeners();
	}

	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.dazhaohuo_iv_back);
		etDazhaohu = (EditText) findViewById(R.id.et_dazhaohu);
		butSend = (Button) findViewById(R.id.but_dazhaohu_send);
	}

	private void addListeners() {
		ivBack.setOnClickListener(this);
		butSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dazhaohuo_iv_back:
			finish();
			break;
		case R.id.but_dazhaohu_send:
			send();
			break;
		}
	}

	/**
	 * Only the exact empty string is rejected, so text made of spaces alone passes and is sent as
	 * typed.
	 */
	private void send() {
		String memo = etDazhaohu.getText().toString();
		if (memo.equals("")) {
			AppUtil.showToastMsg(this, "内容不能为空");
			return;
		}
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("sid", SystemManger.timeid);
		// The author is the "accountid" entry in EasyCache, the same key PostAwardActivity sends
		// as createUser.
		params.put("createUser", EasyCache.get(this).getAsString("accountid"));
		params.put("memo", memo);
		http.post(Constance.HTTP_REQUEST_URL + "dosaveDazhaohu", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The body is trimmed before the comparison, so "1\n" also counts as success. Any
				// other body, such as "0", keeps the screen open with the typed text intact.
				if (t.toString().trim().equals("1")) {
					AppUtil.showToastMsg(DazhaohuoActivity.this, "发送成功");
					finish();
				} else {
					AppUtil.showToastMsg(DazhaohuoActivity.this, "发送失败");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				AppUtil.showToastMsg(DazhaohuoActivity.this, "发送失败");
			}
		});
	}
}
