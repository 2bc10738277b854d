/*
 * Full-screen popup for posting a help request: a text field capped at 30 characters, a grid of
 * city names, a close icon and a publish button. Picking a city stores its name and writes its
 * index into the pos map shared with CityAdapter, which highlights that cell. Publishing needs a
 * cached account id, non-empty text and a chosen city; it then posts the id to getMember. A
 * readable member starts PostAwardActivity with the city, the member's rmoney and the text, and
 * dismisses the popup. The context must be an Activity, since both launches cast it.
 */
package cn.com.alrelio.zenmerix.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.LoginRegisterActivity;
import cn.com.alrelio.zenmerix.PostAwardActivity;
import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.po.Member;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.DensityUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/*
 * 自实现的弹出窗口
 */
public class PublishHelpPopWindow extends PopupWindow {

	private Context context;
	private View conentView;
	private EditText etHelp;
	private Button butPublishHelp;
	private ImageView ivCloseWindow;
	/**
	 * Grid positions index this array directly, and CityAdapter's count is its length.
	 */
	private String[] citys = new String[]{"黄山","合肥","北京","广州","上海","深圳","南昌","福建","芜湖","池州","南京","台北","济南","西安","昆明","西藏"};
	private GridView gvCity;
	private CityAdapter adp;
	private String city;
	/**
	 * Holds one entry under "pos", -1 while no city is chosen; the adapter gets this same map
	 * object, so clicks are seen when cells are rebuilt.
	 */
	private Map<String,Integer> pos = new HashMap<String,Integer>();
	/*
	 *显示的布局，height,width
	 */
	public PublishHelpPopWindow(Context mcontext) {
		LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.context = mcontext;
		conentView = inflater.inflate(
				R.layout.popwindow_publish_help, null);
		etHelp = (EditText) conentView.findViewById(R.id.et_help);
		InputFilter[] filters = {new InputFilter.LengthFilter(30)};   
		etHelp.setFilters(filters);  
		butPublishHelp =(Button) conentView.findViewById(R.id.but_publish_help); 
		
	 	ivCloseWindow = (ImageView) conentView.findViewById(R.id.iv_close_window);
		ivCloseWindow.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				PublishHelpPopWindow.this.dismiss();
			}
		});

		butPublishHelp.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// With no cached "accountid" the login screen opens for a result and a toast
				// explains that posting needs a login; no request is sent.
				if(EasyCache.get(context).getAsString("accountid") == null){
					goLoginRegister();
					AppUtil.showToastMsg(context,"亲,你还没有登录，无法发布求助");
					return;
				}
				// Empty text or no chosen city stops here; text of only spaces still passes.
				if(etHelp.getText().toString().equals("") || city == null){
					AppUtil.showToastMsg(context,"亲，求助城市和求助不可以为空");
					return;
				}
				BaseHttp http = new BaseHttp();
				AjaxParams params = new AjaxParams();
				// The request carries SystemManger.timeid as sid and the cached account id as id.
				params.put("sid", SystemManger.timeid);
				params.put("id", EasyCache.get(context).getAsString("accountid"));
				http.post(Constance.HTTP_REQUEST_URL + "getMember", params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String res = t.toString();
						// A response of "0" (no such member) or one that cannot be read shows
						// "发布失败"; the window stays open and nothing is started.
						if(!res.equals("0"))
						try {
							Type type = new TypeToken<Member>() {
							}.getType();
							Member member = (Member) AppUtil.fromJsonToObject(res, type);
							// The city and text are read when the response arrives, so edits made
							// while the request is pending are what get passed on.
							Intent intent = new Intent(context,PostAwardActivity.class);
							intent.putExtra("city", city);
							intent.putExtra("money", member.getRmoney());
							intent.putExtra("text", etHelp.getText().toString());
							((Activity)context).startActivityForResult(intent, 1);
							dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							AppUtil.showToastMsg(context, "发布失败");
						}
						else
							AppUtil.showToastMsg(context, "发布失败");
					}
				});
				
			}
		});

	 	gvCity = (GridView) conentView.findViewById(R.id.gv_publish_help_city);
	 	pos.put("pos", -1);
	 	adp = new CityAdapter(context,pos);
		gvCity.setAdapter(adp);
		gvCity.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter shows one cell per entry in array order, so position maps straight
				// to a city name.
				city = citys[position];
				pos.put("pos", position);
				adp.notifyDataSetChanged();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体可获取焦点及宽
		this.setFocusable(true);
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
	}
	
	/**
	 * getView builds a new cell on every call instead of reusing convertView, and getItem and
	 * getItemId return fixed values.
	 */
	public class CityAdapter extends BaseAdapter{
		private Context context;
		private Map<String,Integer> pos = null;
		public CityAdapter(Context context,Map<String,Integer> pos){
			this.context = context;
			this.pos = pos;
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

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvCity = new TextView(context);
			int padding = DensityUtil.dip2px(context, 7);
			tvCity.setPadding(padding, 0, padding, 0);
			tvCity.setTextSize(18f);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvCity.setLayoutParams(lp);
			tvCity.setGravity(Gravity.CENTER);
			tvCity.setText(citys[position]);
			// pos.get("pos") unboxes to an int; with -1 no position matches, so every cell stays
			// transparent.
			if(pos.get("pos") == position){
				tvCity.setBackgroundResource(R.drawable.city_rectangle);
			}else{
				tvCity.setBackgroundColor(Color.TRANSPARENT);
			}
			return tvCity;
		}
	}
	
	/**
	 * Opens LoginRegisterActivity with request code 1, the same code used for PostAwardActivity.
	 */
	private void goLoginRegister() {
		Intent intent = new Intent(context, LoginRegisterActivity.class);
		((Activity)context).startActivityForResult(intent, 1);
	}
}
