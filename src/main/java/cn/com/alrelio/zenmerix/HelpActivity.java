/*
 * Shows a paged list of help entries for the city named in a text view, fetched by posting city,
 * page number and a session id to the "helplist" endpoint. onCreate finds the views, wires the
 * listeners, runs a first load and, one second later, shows a guide screen. Three loaders share
 * the list field and the page counter. loadData resets both and shows a loading header before its
 * request. refreshLoad refetches page 1 and swaps the rows in on reply, while loadDataMore
 * advances the page and appends. An empty or failed reply replaces the header with a message and a
 * button that calls loadData again.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.utils.StringUtil;
import cn.com.alrelio.zenmerix.adapter.HelpListAdapter;
import cn.com.alrelio.zenmerix.po.Help;
import cn.com.alrelio.zenmerix.popwindow.PublishHelpPopWindow;
import cn.com.alrelio.zenmerix.popwindow.SelectCityPopWindow;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.alrelio.zenmerix.util.GuiderUtil;
import cn.com.zenmerix.widget.TXListView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 求助列表页
 */

public class HelpActivity extends Activity implements
		TXListView.ITXListViewListener {
	private LinearLayout lyOpenCity;
	private ImageView ivPublishHelp;
	private TextView tvCity;
	private Context context;
	private ImageView ivBack;
	/**
	 * The adapter is built once over this same list instance, so loaders must change it in place
	 * with clear and addAll; assigning a new list would leave the adapter showing the old one.
	 */
	private List<Help> list = new ArrayList<Help>();
	private HelpListAdapter adapter;
	/** 下拉或上滑动加载的listView */
	private TXListView listView = null;
	/**
	 * The one header currently attached, either the loading header or a message header; each
	 * loader removes it before adding a new one, so at most one is shown.
	 */
	private View listViewHead = null;
	private LayoutInflater inflater = null;
    /**
     * Created in addListeners on the main thread, so the delayed runnables posted to it run on the
     * UI thread and may touch views.
     */
    private Handler refreshHandler;
    /**
     * Page last requested: 1 after loadData or refreshLoad; loadDataMore moves it on before its
     * request and steps it back on an empty or failed reply.
     */
    private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		context = this;
		inflater = LayoutInflater.from(context);
		findViews();
		addListeners();
		loadData();
		// The handler field is set at construction, before onCreate runs, so it is ready here even
		// though it is declared below.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	// 延迟显示引导页
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message's what value is not checked, so any message sent here shows the guide.
			super.handleMessage(msg);
			GuiderUtil.showGuider(3, HelpActivity.this);
		}
	};

	@Override
	public void onLoadMore() {
		// After a 2 second delay the next page is requested; onLoad then stops the indicators at
		// once, before the reply arrives.
		refreshHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("----------onLoadMore----------");
				loadDataMore();
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * Stops both indicators whichever gesture started, since only one is active at a time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		refreshHandler.postDelayed(new Runnable() {
			public void run() {
				System.out.println("----------onRefresh----------");
				refreshLoad();
				onLoad();
			}
		}, 2000);
	}
	
	// 设置监听
	private void addListeners() {
		// Turns on pull-up paging; this activity receives both onRefresh and onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		refreshHandler = new Handler();
		// 开通城市
		lyOpenCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectCityPopWindow selectCityWindow = new SelectCityPopWindow(context,
						new SelectCityPopWindow.OnSelectChangeListener() {
							@Override
							public void onSelectChange(String city) {
								// The text must be set before loadData, because each request reads
								// the city from this view.
								tvCity.setText(city);
								loadData();
							}
						});
				selectCityWindow.showAtLocation(
						(View) HelpActivity.this.findViewById(R.id.rl_help),
						Gravity.NO_GRAVITY, 0, 0);
			}
		});
		// 发布求助
		ivPublishHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PublishHelpPopWindow publishHelpPopWindow = new PublishHelpPopWindow(
						context);
				// ADJUST_PAN pans the window so the popup's input field stays above the soft
				// keyboard.
				publishHelpPopWindow
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				publishHelpPopWindow.showAtLocation(
						(View) HelpActivity.this.findViewById(R.id.rl_help),
						Gravity.NO_GRAVITY, 0, 0);
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detailIntent = new Intent(HelpActivity.this,
						HelpDetailActivity.class);
				// The clicked Help is serialised to JSON with this type and handed to
				// HelpDetailActivity in the "help" extra.
				Type helpType = new TypeToken<Help>() {
				}.getType();
				// 列表含一个头部视图，位置需减一
				String helpJson = AppUtil.toJsonString(
						HelpActivity.this.list.get(position - 1),
						helpType);
				detailIntent.putExtra("help", helpJson);
				startActivity(detailIntent);
			}
		});
		// 返回
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void findViews() {
		lyOpenCity = (LinearLayout) findViewById(R.id.ly_open_city);
		ivPublishHelp = (ImageView) findViewById(R.id.iv_publish_help);
		tvCity = (TextView) findViewById(R.id.tv_help_location);
		listView = (TXListView) findViewById(R.id.help_listview);
		ivBack = (ImageView) findViewById(R.id.help_iv_back);
	}

	private void setFragmentAdapter() {
		// The adapter is created on the first successful non-empty load only and reused after
		// that.
		if (adapter == null) {
			adapter = new HelpListAdapter(this, list);
		}
		// Set again on each success because the loaders clear the adapter when they swap headers.
		listView.setAdapter(adapter);
	}

	private void refreshLoad() {
		// A pull-to-refresh restarts from page 1; the list is emptied when the reply comes, so the
		// reply replaces rather than appends to the old rows, which stay shown until then.
		page=1;
		BaseHttp https = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("city", tvCity.getText().toString());
		params.put("page", page+"");
		params.put("sid", SystemManger.timeid);
		https.post(Constance.HTTP_REQUEST_URL+ "helplist", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						// An empty reply changes nothing: refreshLoad keeps the old rows, and
						// loadData keeps its loading header.
						if (t == null || "".equals(t)) {
							return;
						}
						Type interType = new TypeToken<List<Help>>() {
						}.getType();
						List<Help> list = (List<Help>) AppUtil.fromJsonToObject(
								StringUtil.removeNull(t), interType);
						// The parsed page is added to the shared field, not to the local list that
						// shadows it; the size check below therefore sees the whole list, which
						// the clear here leaves holding just this reply.
						HelpActivity.this.list.clear();
						HelpActivity.this.list.addAll(list);
						// Empty reply: the header becomes a "暂无求助" message with a retry button.
						if (HelpActivity.this.list.size() == 0) {
							listView.setmShow(false);
							// On older Android versions addHeaderView must come before an adapter
							// is set, so the adapter is cleared, the header added, then the
							// adapter set again so the header is wrapped.
							listView.setAdapter(null);
							listView.removeHeaderView(listViewHead);
							listViewHead = inflater
									.inflate(R.layout.head_of_list_view1, null);
							listView.addHeaderView(listViewHead, null, false);
							listView.setAdapter(null);
							((TextView) listViewHead
									.findViewById(R.id.tv_show_msg))
									.setText("暂无求助");
							TextView tvRefresh = (TextView) listViewHead
									.findViewById(R.id.but_refresh);
							// Retry runs the full loadData, which resets the page and list.
							tvRefresh
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											loadData();
										}
									});
						} else {
							listView.setmShow(true);
							// Rows exist, so the header goes and the adapter over the shared list
							// is attached.
							listView.removeHeaderView(listViewHead);
							setFragmentAdapter();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On failure the list is not cleared, but the adapter is removed, so the
						// old rows are hidden behind the "加载失败" header until a later load
						// succeeds.
						listView.setmShow(false);
						listView.setAdapter(null);
						listView.removeHeaderView(listViewHead);
						listViewHead = inflater
								.inflate(R.layout.head_of_list_view1, null);
						listView.addHeaderView(listViewHead, null, false);
						listView.setAdapter(null);
						((TextView) listViewHead.findViewById(R.id.tv_show_msg))
								.setText("加载失败");
						TextView tvRefresh = (TextView) listViewHead
								.findViewById(R.id.but_refresh);
						tvRefresh.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								loadData();
							}
						});
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

	private void loadData() {
	    // Null only on the first call from onCreate, before any header exists.
	    if(listViewHead!=null){
	    	listView.removeHeaderView(listViewHead);
	    }
	    page=1;
		// Cleared before the request, since onSuccess only appends; the screen shows just the
		// loading header meanwhile.
		list.clear();
		listView.setAdapter(null);
		listViewHead = inflater.inflate(R.layout.head_of_list_view, null);
		listView.addHeaderView(listViewHead, null, false);
		listView.setAdapter(null);
		// Same request as refreshLoad; the only difference is that the reset happens here, before
		// sending, not in the reply.
		BaseHttp https = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("sid", SystemManger.timeid);
		params.put("city", tvCity.getText().toString());
		params.put("page", page+"");
		https.post(Constance.HTTP_REQUEST_URL+ "helplist", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						if (t == null || "".equals(t)) {
							return;
						}
						Type interType = new TypeToken<List<Help>>() {
						}.getType();
						List<Help> list = (List<Help>) AppUtil.fromJsonToObject(
								StringUtil.removeNull(t), interType);
						// Appends to the list emptied above, so after the reply it holds only page
						// 1.
						HelpActivity.this.list.addAll(list);
						if (HelpActivity.this.list.size() == 0) {
							listView.setmShow(false);
							listView.setAdapter(null);
							listView.removeHeaderView(listViewHead);
							listViewHead = inflater
									.inflate(R.layout.head_of_list_view1, null);
							listView.addHeaderView(listViewHead, null, false);
							listView.setAdapter(null);
							((TextView) listViewHead
									.findViewById(R.id.tv_show_msg))
									.setText("暂无求助");
							TextView tvRefresh = (TextView) listViewHead
									.findViewById(R.id.but_refresh);
							tvRefresh
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											loadData();
										}
									});
						} else {
							listView.setmShow(true);
							listView.removeHeaderView(listViewHead);
							setFragmentAdapter();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						listView.setmShow(false);
						listView.setAdapter(null);
						listView.removeHeaderView(listViewHead);
						listViewHead = inflater
								.inflate(R.layout.head_of_list_view1, null);
						listView.addHeaderView(listViewHead, null, false);
						listView.setAdapter(null);
						((TextView) listViewHead.findViewById(R.id.tv_show_msg))
								.setText("加载失败");
						TextView tvRefresh = (TextView) listViewHead
								.findViewById(R.id.but_refresh);
						tvRefresh.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								loadData();
							}
						});
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}
	

	private void loadDataMore() {
		// Moved on before sending so the request asks for the next page; e.g. with page 1 shown it
		// asks for 2.
		page++;
		BaseHttp https = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("city", tvCity.getText().toString());
		params.put("page", page+"");
		params.put("sid", SystemManger.timeid);
		https.post(Constance.HTTP_REQUEST_URL+ "helplist", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						if (t == null || "".equals(t)) {
							return;
						}
						Type interType = new TypeToken<List<Help>>() {
						}.getType();
						List<Help> list1 = (List<Help>) AppUtil.fromJsonToObject(
								StringUtil.removeNull(t), interType);
						// No rows: page steps back, e.g. 2 to 1, so the next pull asks for page 2
						// again rather than skipping it.
						if(list1.size()==0){
							page=page-1;
							AppUtil.showToastMsg(context,"亲，没有更多求助了");
						}else{
							// New rows join the shared list, and notify redraws them below the
							// ones already shown.
							list.addAll(list1);
							adapter.notifyDataSetChanged();
						}
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Steps back like the empty case, so a retry asks for the same page.
						page=page-1;
						AppUtil.showToastMsg(context,"亲，加载失败");
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result with request code 1 and result code 1 triggers a full reload from page 1;
		// any other result leaves the list as it is.
		if(requestCode == 1 && resultCode == 1){
			loadData();
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
