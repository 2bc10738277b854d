package cn.com.alrelio.zenmerix.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ListView;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.utils.StringUtil;
import cn.com.alrelio.zenmerix.adapter.JieshuoListAdapter;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Loads a zone's narrations, from the database for a downloaded zone and otherwise from the
 * server, into the caller's list and shows them in the list view.
 */
public class JieshuoListAsyncTask extends AsyncTask<String, Void, List<Jieshuo>> {

	private Activity activity;
	private ListView listView;
	private int zoneId;
	private List<Jieshuo> list;
	private boolean isDownload;

	public JieshuoListAsyncTask(Activity activity, ListView listView, int zoneId,
			List<Jieshuo> list, boolean isDownload) {
		this.activity = activity;
		this.listView = listView;
		this.zoneId = zoneId;
		this.list = list;
		this.isDownload = isDownload;
	}

	@Override
	protected List<Jieshuo> doInBackground(String... params) {
		if (isDownload) {
			BaseDao db = BaseDao.create(activity);
			return db.findAllByWhere(Jieshuo.class, "zoneid=?", String.valueOf(zoneId));
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<Jieshuo> result) {
		if (isDownload) {
			showList(result);
			return;
		}
		// BaseHttp answers on the main thread by itself, so the server case is posted from here.
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		// The zone id is sent as a decimal string.
		params.put("id", zoneId + "");
		params.put("sid", SystemManger.timeid);
		http.post(Constance.HTTP_REQUEST_URL + "jieshuolist", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						// An empty answer leaves the list and the view as they were.
						if (t == null || "".equals(t)) {
							return;
						}
						Type type = new TypeToken<List<Jieshuo>>() {
						}.getType();
						showList((List<Jieshuo>) AppUtil.fromJsonToObject(
								StringUtil.removeNull(t), type));
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						AppUtil.showToastMsg(activity, "亲，加载失败");
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	private void showList(List<Jieshuo> result) {
		// The caller's list is refilled in place, since its item clicks index it.
		list.clear();
		list.addAll(result);
		// A new adapter is set on each load over the same list object.
		listView.setAdapter(new JieshuoListAdapter(activity, list));
	}
}
