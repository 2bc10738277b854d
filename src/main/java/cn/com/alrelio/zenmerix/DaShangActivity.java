/*
 * Lets the user pick a preset tip from the grid or type one, then pays it through Alipay and shows
 * the outcome as a toast. The grid holds the preset amounts plus one extra cell, the single
 * EditText. pos drives which preset cell is highlighted.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.util.AppUtil;

import com.alipay.sdk.Alipay;

/**
 * 打赏: a grid of amounts whose last item is an amount of one's own, paid by Alipay.
 */
public class DaShangActivity extends Activity implements OnClickListener {

	private String[] moneys = new String[] { "1", "2", "5", "10", "20" };

	private ImageView ivBack;
	private GridView gvMoney;
	private TextView tvConfirm;
	private EditText etMoney;
	private MoneyAdapter adp;
	private LayoutInflater inflater;
	// the chosen amount of the grid; an amount typed in etMoney goes first
	private int pos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dashang);
		inflater = LayoutInflater.from(this);
		findViews();
		addListeners();
		adp = new MoneyAdapter();
		gvMoney.setAdapter(adp);
	}

	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.dashang_iv_back);
		gvMoney = (GridView) findViewById(R.id.gv_money);
		tvConfirm = (TextView) findViewById(R.id.tv_confirm_zhifu);
		// Inflated against the grid for its layout params but not attached; the adapter returns
		// this same view for the last cell, so typed text survives redraws.
		etMoney = (EditText) inflater.inflate(R.layout.et_money, gvMoney, false);
	}

	private void addListeners() {
		ivBack.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		gvMoney.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on the input cell, at position moneys.length, leave the chosen preset
				// unchanged.
				if (position < moneys.length) {
					pos = position;
					// Redraws the grid so only the new pos cell gets the selected background.
					adp.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dashang_iv_back:
			finish();
			break;
		case R.id.tv_confirm_zhifu:
			String money = etMoney.getText().toString();
			if (money.equals("")) {
				// With nothing typed and pos 2, the amount sent is "5".
				money = moneys[pos];
			}
			// The title sent with the payment is 打赏 whatever the amount.
			if (Alipay.pay(this, "打赏", money)) {
				AppUtil.showToastMsg(this, "支付成功");
			} else {
				AppUtil.showToastMsg(this, "支付失败");
			}
			break;
		}
	}

	public class MoneyAdapter extends BaseAdapter {

		public int getCount() {
			// One cell more than the presets, for the input field.
			return moneys.length + 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == moneys.length) {
				return etMoney;
			}
			// A fresh cell is made on each call, with its background chosen from pos.
			TextView tvMoney = (TextView) inflater.inflate(R.layout.tv_money, parent, false);
			tvMoney.setText(moneys[position] + "元");
			if (pos == position) {
				tvMoney.setBackgroundResource(R.drawable.dashang_rectangle2);
			} else {
				tvMoney.setBackgroundResource(R.drawable.dashang_rectangle);
			}
			return tvMoney;
		}
	}
}
