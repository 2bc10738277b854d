/*
 * Full-screen city picker: a grid shows each entry of citys, and tapping one passes its string to
 * the OnSelectChangeListener and dismisses the popup. A click that lands on the root view itself
 * also dismisses it, without calling the listener. The listener is stored once in the constructor
 * and must not be null, because the item click calls it directly.
 */
package cn.com.alrelio.zenmerix.popwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.util.DensityUtil;

/*
 * 自实现的弹出窗口
 */
public class SelectCityPopWindow extends PopupWindow {

	private View conentView;
	private OnSelectChangeListener listener;
	private GridView gvCity;
	/**
	 * The first entry is drawn without the city_rectangle1 frame, and entries equal to "" become
	 * invisible cells that still take up their grid slot.
	 */
	private String[] citys = new String[]{"全国","","","","黄山","合肥","北京","广州","上海","深圳","南昌","福建","芜湖","池州","南京","台北","济南","西安","昆明","西藏"};
	public interface OnSelectChangeListener {
		void onSelectChange(String value);
	};

	/*
	 *显示的布局，height,width
	 */
	public SelectCityPopWindow(Context mcontext, OnSelectChangeListener listener) {
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(
				R.layout.popwindow_select_city, null);
		
		gvCity = (GridView) conentView.findViewById(R.id.gv_city);
		gvCity.setAdapter(new CityAdapter(mcontext));
		gvCity.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The string reported is the array entry at the tapped position, in the same order
				// the adapter draws.
				SelectCityPopWindow.this.listener.onSelectChange(citys[position]);
				SelectCityPopWindow.this.dismiss();
			}
		});
		
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体可获取焦点及宽
		this.setFocusable(true);
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		
	// 点击窗体空白处关闭
        conentView.setOnClickListener(new OnClickListener() {

			// Only clicks on the root view that no child handles reach this listener; taps on grid
			// cells go to the item listener instead.
			public void onClick(View v) {
				SelectCityPopWindow.this.dismiss();
			}
		});

		
	}
	public class CityAdapter extends BaseAdapter{
		private Context context;
		public CityAdapter(Context context){
			this.context = context;
		}
		public int getCount() {
			return citys.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each call builds a fresh cell with 15sp grey text and 5 dip vertical padding; INVISIBLE
		 * hides a cell but keeps its space, unlike GONE.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvCity = new TextView(context);
			if(!citys[position].equals("全国")){
				tvCity.setBackgroundResource(R.drawable.city_rectangle1);
			}
			tvCity.setTextSize(15f);
			tvCity.setTextColor(0xff555555);
			tvCity.setGravity(Gravity.CENTER);
			tvCity.setText(citys[position]);
			int width = DensityUtil.dip2px(context, 5);
			tvCity.setPadding(0, width, 0, width);
			if(citys[position].equals("")){
				tvCity.setVisibility(View.INVISIBLE);
			}
			return tvCity;
		}
	}
}
