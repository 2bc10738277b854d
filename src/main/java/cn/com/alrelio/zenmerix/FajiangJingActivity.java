/*
 * Splits a money amount among JieDan entries and lets the user pick each entry's percent. The
 * amount arrives as the "money" extra and the entries as a JSON list in "jiedanlist". Tapping an
 * entry toggles a percent picker, lvPercent, that slides in from the right. The picker offers only
 * what the other entries leave free, and a choice writes back into that entry and refreshes the
 * list. Tapping rlFaJiangJing hides the picker, and tv_cancel closes the screen.
 */
package cn.com.alrelio.zenmerix;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.adapter.FaJiangJingAdapter;
import cn.com.alrelio.zenmerix.po.JieDan;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.DensityUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class FajiangJingActivity extends Activity implements OnClickListener {
	private ListView faListView;
	private Button butSendMoney;
	private List<JieDan> jieDanList;
	private FaJiangJingAdapter adp ;
	
	private TextView tvMoney;
	private TextView tvCancel ;
	private LayoutInflater inflater;
	private String money ;
	
	private ListView lvPercent;
	private RelativeLayout rlFaJiangJing ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fa_jiang_jing);
		inflater = LayoutInflater.from(this);
		String jiedanStr = getIntent().getStringExtra("jiedanlist");
		Type types = new TypeToken<List<JieDan>>() {
		}.getType();
		// If the JSON gives no list, jieDanList stays null and initView leaves faListView without
		// an adapter.
		jieDanList = (List<JieDan>) AppUtil.fromJsonToObject(jiedanStr, types);
		money =getIntent().getStringExtra("money");
		// The views must be found before addListeners and initView use them.
		findViews();
		addListeners();
		initView();
	}


	/**
	 * The "money" extra must parse as a float; it is truncated, not rounded, for display, so
	 * "12.8" shows as 12.
	 */
	private void initView() {
		//获取钱数
		
		tvMoney.setText(String.valueOf((int)Float.valueOf(money).floatValue()));
		//初始化listView
		if(jieDanList !=null)
		{
		adp =  new FaJiangJingAdapter(this, jieDanList);
		faListView.setAdapter(adp);
		}
		
	}


	private void addListeners() {
		butSendMoney.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		faListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
				
				// A tap while the picker is open only closes it and leaves every percent
				// unchanged.
				if(lvPercent.getVisibility() == View.VISIBLE)
				{
					lvPercent.setVisibility(View.GONE);
					
				}else{
					// The picker is built from the sum of the other entries plus this entry's own
					// percent, which it highlights.
					lvPercent.setAdapter(new PercentAdapter(getSumPercent(jieDanList,position),jieDanList.get(position).getPercent()));
					lvPercent.setVisibility(View.VISIBLE);
					@SuppressWarnings("unused")
					ObjectAnimator ani = new ObjectAnimator();
					// Slides the picker from 100dp right of its place back to 0 over 200ms.
					ObjectAnimator transtex = ObjectAnimator.ofFloat(lvPercent, "translationX", ((float)DensityUtil.dip2px(FajiangJingActivity.this, 100)),0f).setDuration(200);
					transtex.start();
					
					// The listener is replaced on each open, so it always captures the position of
					// the entry that opened the picker.
					lvPercent.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
							
							// Option index maps to ten times its value; the third option (index 2)
							// sets 20.
							jieDanList.get(position).setPercent(position1 * 10);
							adp.notifyDataSetChanged();
							lvPercent.setVisibility(View.GONE);
							
						}

						
					});
					
				}
				
			}
		});
		
		rlFaJiangJing.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lvPercent.setVisibility(View.GONE);
				
			}
		});
		
	}


	

	private void findViews() {
		faListView = (ListView) findViewById(R.id.fajiangjing_listview);
		butSendMoney = (Button) findViewById(R.id.but_send_jiangjing);
		tvMoney = (TextView) findViewById(R.id.tv_fajiangjing_money);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		lvPercent = (ListView) findViewById(R.id.percent_listview);
		rlFaJiangJing = (RelativeLayout) findViewById(R.id.rl_fajiangjing);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		}
	}
	
	
	
	/**
	 * Lists percent options in steps of 10, starting at 0% and stopping where the entries would
	 * exceed 100%.
	 */
	public class PercentAdapter extends BaseAdapter{
		int percent ;
		int n ;
		
		public int getPercent() {
			return percent;
		}

		public PercentAdapter(int percent, int per)
		{
			this.percent = percent;
			// n is the option index of the entry's current percent, truncated: 40 gives 4, and 45
			// also gives 4.
			n  = per /10;
		}
		@Override
		public int getCount() {
			// With other entries summing to 30, (110-30)/10 = 8 options, 0% to 70%; a sum of 35
			// gives 7 options, 0% to 60%.
			return (110 - percent) /10;
		}

		@Override
		public Object getItem(int position) {
			// Items carry no data; click handling uses only the position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(R.layout.percent_item, null);
			}
			
			TextView textView = (TextView) convertView.findViewById(R.id.tv_percent);
			// Both branches set the background because a recycled view may still carry the
			// highlight from another row.
			if(position == n)
			{
				textView.setBackgroundResource(R.drawable.percent_circle);
			}else{
				textView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			textView.setText(position * 10 + "%");
			
			return convertView;
		}
		
	}
	/**
	 * Sums getPercent over every entry except the one at position; for [20, 30, 10] and position 1
	 * the result is 30.
	 */
	private int getSumPercent(List<JieDan> list,int position)
	{
		int i =0;
		int sumPercent =0 ;
		
		for (JieDan jieDan : list) {
			if(i != position)
			{
				sumPercent += jieDan.getPercent();
				
			}
			i++;
		}
		
		return sumPercent;
	}
	
	
}
