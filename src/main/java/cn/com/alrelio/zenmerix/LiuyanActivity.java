/*
 * Posts a feedback message of at most 140 characters to the server and reports the result with a
 * toast. The view fields carry SettingInject ids, and their click names match the public handlers
 * liuyanClick and backClick.
 */
package cn.com.alrelio.zenmerix;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alrelio.BaseActivity;
import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.annotation.view.SettingInject;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

public class LiuyanActivity extends BaseActivity {
	@SettingInject(id = R.id.iv_liuyan_back, click = "backClick")
	ImageView ivBack;
	@SettingInject(id = R.id.tv_liuyan_submit, click = "liuyanClick")
	TextView tvLiuyan;
	@SettingInject(id = R.id.et_liuyan_content)
	EditText etContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_liuyan);
		// Input is capped at 140 characters, so the posted memo never exceeds that length.
		etContext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
	}

	public void liuyanClick(View v) {
		final String content = etContext.getText().toString();
		if (content.equals("")) {
			AppUtil.showToastMsg(this, "内容不能为空");
		} else {
			// Disabled while the post is in flight so that repeated taps do not send duplicates;
			// both callbacks enable it again.
			tvLiuyan.setClickable(false);
			BaseHttp http = new BaseHttp();
			AjaxParams httpParams = new AjaxParams();
			httpParams.put("memo", content);
			httpParams.put("sid", SystemManger.timeid);
			http.post(Constance.HTTP_REQUEST_URL + "dosaveLiuyan", httpParams,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							tvLiuyan.setClickable(true);
							AppUtil.showToastMsg(LiuyanActivity.this, "留言失败");
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(Object t) {
							tvLiuyan.setClickable(true);
							// Only a reply of exactly "1" after trimming counts as success; any
							// other body, such as "0", shows the failure toast.
							if (t.toString().trim().equals("1")) {
								AppUtil.showToastMsg(LiuyanActivity.this,
										"留言成功");
							} else {
								AppUtil.showToastMsg(LiuyanActivity.this,
										"留言失败");
							}
							super.onSuccess(t);
						}
					});
		}
	}

	public void backClick(View v) {
		this.finish();
	}
}
