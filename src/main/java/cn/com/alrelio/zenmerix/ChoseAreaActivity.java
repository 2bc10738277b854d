/*
 * Builds a two-level list from the fixed province and city tables and returns the picked pair to
 * the caller.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地区：省份展开为城市，选中城市后以调用方传入的 view id 作为 resultCode 返回 "res"
 */
public class ChoseAreaActivity extends Activity {

	private String[] provinces = { "安徽", "北京", "广东", "江苏", "江西" };
	/**
	 * Row i of citys holds the cities of provinces[i]; both arrays must keep the same length and
	 * order, since positions index them together.
	 */
	private String[][] citys = { { "合肥", "黄山", "芜湖", "池州" }, { "北京" },
			{ "广州", "深圳" }, { "南京" }, { "南昌" } };
	private ImageView ivBack;
	private ExpandableListView eplvArea;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chose_area);
		// The caller's id becomes the result code; the default 0 equals RESULT_CANCELED, the code
		// a back press also yields.
		id = getIntent().getIntExtra("id", 0);
		findViews();
		initViews();
		addListeners();
	}

	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.chose_area_iv_back);
		eplvArea = (ExpandableListView) findViewById(R.id.eplv_area);
	}

	private void initViews() {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		for (int i = 0; i < provinces.length; i++) {
			Map<String, String> group = new HashMap<String, String>();
			group.put("name", provinces[i]);
			groupData.add(group);
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			for (String city : citys[i]) {
				Map<String, String> child = new HashMap<String, String>();
				child.put("name", city);
				children.add(child);
			}
			childData.add(children);
		}
		// Groups and children both map their name key to text1 of the platform's stock layouts.
		eplvArea.setAdapter(new SimpleExpandableListAdapter(this, groupData,
				android.R.layout.simple_expandable_list_item_1, new String[] { "name" },
				new int[] { android.R.id.text1 }, childData, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 }));
	}

	private void addListeners() {
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		eplvArea.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long childId) {
				// The launching intent is reused as result data, so its extras, including id, go
				// back with res.
				Intent data = getIntent();
				// For group 0, child 1 the result is "安徽 黄山", province and city joined by one
				// space.
				data.putExtra("res", provinces[groupPosition] + " " + citys[groupPosition][childPosition]);
				setResult(id, data);
				finish();
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
}
