/*
 * Shows the zone bound to the beacon address passed in the intent, read from the local database.
 * It takes payment for that zone either through Alipay or by scanning a QR code that the server
 * activates. Both success paths end in saveOrder, which records a Payment row locally, reports the
 * order to the server without waiting for its answer, and closes the screen.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.alrelio.BaseBitmap;
import cn.com.alrelio.BaseDao;
import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.po.Payment;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

import com.alipay.sdk.Alipay;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 支付: the zone of the beacon "address" once the free trial is used up, paid by Alipay or
 * activated with a QR code.
 */
public class AipayActivity extends Activity implements OnClickListener {

	/**
	 * Request code for the scan; onActivityResult checks only the result code, 1, that
	 * CaptureActivity sets after a read.
	 */
	private static final int ERWEIMA = 0;

	private ImageView ivBack;
	private ImageView ivPic;
	private TextView tvName;
	private TextView tvMemo;
	private Button butPrice;
	private RadioGroup rgPay;
	private Button butPay;

	private Zone zone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aipay);
		findViews();
		addListeners();
		loadZone(getIntent().getStringExtra("address"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SystemManger.inAipayView = false;
	}

	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.aipay_iv_back);
		ivPic = (ImageView) findViewById(R.id.iv_aipay_pic);
		tvName = (TextView) findViewById(R.id.aipay_tv_name);
		tvMemo = (TextView) findViewById(R.id.aipay_tv_memo);
		butPrice = (Button) findViewById(R.id.but_aipay_price);
		rgPay = (RadioGroup) findViewById(R.id.rg_pay);
		butPay = (Button) findViewById(R.id.but_aipay_pay);
	}

	private void addListeners() {
		ivBack.setOnClickListener(this);
		butPay.setOnClickListener(this);
	}

	private void loadZone(String address) {
		BaseDao db = BaseDao.create(this);
		// get(0) needs at least one narration stored for this address; with none it throws
		// IndexOutOfBoundsException before any view is filled.
		List<Jieshuo> listJieshuo = db.findAllByWhere(Jieshuo.class, "mac=?", address);
		// Zone rows keep the server's id in zoneid, as the narrations do.
		zone = db.findAllByWhere(Zone.class, "zoneid=?", String.valueOf(listJieshuo.get(0).getZoneid())).get(0);
		BaseBitmap.create(this).display(ivPic, Constance.HTTP_URL + zone.getPic());
		tvName.setText(zone.getName());
		tvMemo.setText(zone.getMemo());
		// The price is shown with the yuan sign appended, e.g. 20 becomes "20元".
		butPrice.setText(zone.getPrice() + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aipay_iv_back:
			finish();
			break;
		case R.id.but_aipay_pay:
			// Any other checked radio button, or none, goes to Alipay.
			if (rgPay.getCheckedRadioButtonId() == R.id.rb_erweima) {
				Intent intent = new Intent(this, CaptureActivity.class);
				startActivityForResult(intent, ERWEIMA);
			} else if (Alipay.pay(this, zone.getName(), zone.getPrice())) {
				saveOrder("zhifubao", zone, "");
			} else {
				AppUtil.showToastMsg(this, "支付失败");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) { // 激活
			final String erweima = data.getExtras().getString("erweima");
			BaseHttp http = new BaseHttp();
			AjaxParams params = new AjaxParams();
			// The scanned text is sent as jhkey together with the session id; the server's body
			// text decides the outcome.
			params.put("jhkey", erweima);
			params.put("sid", SystemManger.timeid);
			http.post(Constance.HTTP_REQUEST_URL + "jihuo", params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					// The body is plain text: fail or activated rejects the code, and anything
					// else is read as a Zone in JSON.
					if (t.equals("fail") || t.equals("activated")) {
						AppUtil.showToastMsg(AipayActivity.this, "激活失败");
					} else {
						Type type = new TypeToken<Zone>() {}.getType();
						Zone jihuoZone = (Zone) AppUtil.fromJsonToObject(t.toString(), type);
						// The order uses the zone the server returned, not the one shown on
						// screen.
						saveOrder("erweima", jihuoZone, erweima);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					AppUtil.showToastMsg(AipayActivity.this, "激活失败");
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void saveOrder(String pay_type, Zone zone, String erweima) {
		BaseDao db = BaseDao.create(this);
		// An id of 0 lets the database assign the row id; the row is saved before the server hears
		// of the order.
		db.save(new Payment(0, zone.getId(), zone.getActivity()));
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("sid", SystemManger.timeid);
		params.put("zoneid", zone.getId() + "");
		params.put("pay_type", pay_type);
		params.put("tmoney", zone.getPrice() + "");
		// tel carries the scanned code, or an empty string for Alipay, which put keeps because it
		// skips only null.
		params.put("tel", erweima);
		params.put("uid", getApplicationInfo().uid + "");
		// The empty callback ignores both the answer and any failure.
		http.post(Constance.HTTP_REQUEST_URL + "dosaveOrder", params, new AjaxCallBack<Object>() {
		});

		finish();
		AppUtil.showToastMsg(this, "恭喜支付成功！开始小鹿陪伴之旅");
	}
}
