package cn.com.alrelio.zenmerix.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.utils.StringUtil;
import cn.com.alrelio.zenmerix.R;
import cn.com.alrelio.zenmerix.adapter.TravellingBagListAdapter;
import cn.com.alrelio.zenmerix.po.TravellingBag;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Loads the travel guide articles into the caller's list and shows them through its adapter; on
 * failure the list shows a 加载失败 header.
 */
public class TravellingBagAsyncTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private ListView listView;
	private TravellingBagListAdapter adapter;
	private List<TravellingBag> list;

	/**
	 * luyin is the map the adapter already holds for its playing mark; nothing here reads it.
	 */
	public TravellingBagAsyncTask(Activity activity, ListView listView,
			TravellingBagListAdapter adapter, List<TravellingBag> list,
			Map<String, String> luyin) {
		this.activity = activity;
		this.listView = listView;
		this.adapter = adapter;
		this.list = list;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Nothing runs in the background. The task only serves to post the request from
		// onPostExecute.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// BaseHttp answers on the main thread by itself, so the request is posted from here.
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("sid", SystemManger.timeid);
		http.post(Constance.HTTP_REQUEST_URL + "gongluelist", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						// An empty answer leaves the list and the view unchanged.
						if (t == null || "".equals(t)) {
							return;
						}
						Type type = new TypeToken<List<TravellingBag>>() {
						}.getType();
						// The caller's list is cleared and refilled in place. setAdapter then
						// redraws the view.
						list.clear();
						list.addAll((List<TravellingBag>) AppUtil.fromJsonToObject(
								StringUtil.removeNull(t), type));
						listView.setAdapter(adapter);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						View listViewHead = activity.getLayoutInflater().inflate(
								R.layout.head_of_list_view1, null);
						((TextView) listViewHead.findViewById(R.id.tv_show_msg))
								.setText("加载失败");
						// The refresh button is hidden, so the header only shows the message.
						listViewHead.findViewById(R.id.but_refresh).setVisibility(View.GONE);
						// The header is added before setAdapter, which older platform versions
						// require. false makes it unselectable.
						listView.addHeaderView(listViewHead, null, false);
						listView.setAdapter(null);
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
}
