/*
 * Shows one merchant passed in by the caller. The intent's "business" extra is a JSON string
 * turned back into a Business, and the separate "type" extra is the category label. onCreate must
 * decode the Business before initViews runs, because every field shown and the phone number
 * dialled come from it. The back icon closes the screen, and the phone icon opens the dialer.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alrelio.BaseBitmap;
import cn.com.alrelio.zenmerix.po.Business;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 商家详情
 */
public class DetailActivity extends Activity implements OnClickListener {

	private ImageView ivBack;
	private ImageView ivTop;
	private TextView tvType;
	private TextView tvPrice;
	private TextView tvName;
	private TextView tvAddress;
	private ImageView ivPhone;
	private TextView tvMemo;
	private Business business;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		// The TypeToken supplies the Gson type that AppUtil.fromJsonToObject is given to rebuild a
		// Business from the JSON text.
		Type type = new TypeToken<Business>() {
		}.getType();
		business = (Business) AppUtil.fromJsonToObject(
				getIntent().getStringExtra("business"), type);
		findViews();
		initViews();
		addListeners();
	}

	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.detail_iv_back);
		ivTop = (ImageView) findViewById(R.id.detail_iv_top);
		tvType = (TextView) findViewById(R.id.tv_name);
		tvPrice = (TextView) findViewById(R.id.detail_tv_price);
		tvName = (TextView) findViewById(R.id.detail_tv_name);
		tvAddress = (TextView) findViewById(R.id.detail_tv_address);
		ivPhone = (ImageView) findViewById(R.id.detail_iv_phone);
		tvMemo = (TextView) findViewById(R.id.tv_memo);
	}

	private void initViews() {
		BaseBitmap bbm = BaseBitmap.create(this);
		// The picture field holds a path relative to the server, so it is joined to
		// Constance.HTTP_URL before BaseBitmap loads it into the header image.
		bbm.display(ivTop, Constance.HTTP_URL + business.getPic());
		// The category label comes from its own intent extra rather than from business.getType().
		tvType.setText(getIntent().getStringExtra("type"));
		tvPrice.setText(business.getPrice());
		tvName.setText(business.getName());
		tvAddress.setText(business.getAddress());
		tvMemo.setText(business.getMemo());
	}

	private void addListeners() {
		ivBack.setOnClickListener(this);
		ivPhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_iv_back:
			finish();
			break;
		case R.id.detail_iv_phone:
			// 打开拨号界面
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + business.getTel()));
			startActivity(intent);
			break;
		}
	}
}
