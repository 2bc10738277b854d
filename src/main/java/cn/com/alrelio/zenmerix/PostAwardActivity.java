/*
 * Publishes a help request with a reward. The caller passes the city, the member's balance as
 * "money" and the request title as "text"; the balance is only displayed and compared. Paying by
 * Alipay runs Alipay.pay first and continues only if it succeeds. Paying from the balance requires
 * the reward not to exceed it. Either way the request is posted to dosaveHelp with pay_type
 * "zhifubao" or "account", and an answer of "1" returns result code 1 and closes the screen.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

import com.alipay.sdk.Alipay;

/**
 * 悬赏求助: the reward of a help request, paid from the member's balance or by Alipay.
 */
public class PostAwardActivity extends Activity implements OnClickListener {

	private ImageView ivBack;
	private TextView tvAccountMoney;
	private EditText etRewardMoney;
	private RadioGroup rgRewardPay;
	private Button butRewardPay;

	private String city;
	private String money;
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_post_reward);
		city = getIntent().getStringExtra("city");
		money = getIntent().getStringExtra("money");
		text = getIntent().getStringExtra("text");
		findViews();
		addListeners();
		tvAccountMoney.setText(money);
	}

	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.reward_iv_back);
		tvAccountMoney = (TextView) findViewById(R.id.tv_account_money);
		etRewardMoney = (EditText) findViewById(R.id.et_reward_money);
		rgRewardPay = (RadioGroup) findViewById(R.id.rg_reward_pay);
		butRewardPay = (Button) findViewById(R.id.but_reward_pay);
	}

	private void addListeners() {
		ivBack.setOnClickListener(this);
		butRewardPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reward_iv_back:
			finish();
			break;
		case R.id.but_reward_pay:
			pay();
			break;
		}
	}

	private void pay() {
		String tmoney = etRewardMoney.getText().toString();
		if (tmoney.equals("")) {
			AppUtil.showToastMsg(this, "悬赏金额不能为空");
			return;
		}
		// Any checked button other than the Alipay one, including no button at all, means paying
		// from the account balance.
		String payType = "account";
		if (rgRewardPay.getCheckedRadioButtonId() == R.id.rb_reward_zhifubao) {
			// The Alipay branch skips the balance comparison. A false result stops here, before
			// anything is posted.
			if (!Alipay.pay(this, text, tmoney)) {
				AppUtil.showToastMsg(this, "支付失败");
				return;
			}
			payType = "zhifubao";
		} else if (Float.valueOf(tmoney) > Float.valueOf(money)) {
			AppUtil.showToastMsg(this, "账户余额不足");
			return;
		}
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("sid", SystemManger.timeid);
		params.put("createUser", EasyCache.get(this).getAsString("accountid"));
		params.put("city", city);
		params.put("title", text);
		params.put("tmoney", tmoney);
		params.put("pay_type", payType);
		http.post(Constance.HTTP_REQUEST_URL + "dosaveHelp", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (t.toString().trim().equals("1")) {
					// Result code 1 tells the opening activity that the request was published. Any
					// other answer, or a network failure, leaves the screen open.
					setResult(1);
					finish();
				} else {
					AppUtil.showToastMsg(PostAwardActivity.this, "发布失败");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				AppUtil.showToastMsg(PostAwardActivity.this, "发布失败");
			}
		});
	}
}
