/*
 * Edits one member profile field. The caller passes a title, the id of the row that was tapped and
 * the current value; that id sets the maximum input length and the server attribute name. Saving
 * posts the cached account id, attribute and new text to updateMember. On success it returns the
 * text under "res" with the row id as result code and finishes; back returns RESULT_CANCELED.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

/**
 * 修改个人信息的界面
 * 
 */
public class ModifyInfoActivity extends Activity implements View.OnClickListener {

	private ImageView ivModifyBack;
	private Button ivSaveModify;
	private TextView tvModifyTitle;
	private EditText etModify;
	/**
	 * The tapped row's view id; it defaults to 0, which matches no branch in initView or
	 * saveMemberInfo.
	 */
	private int id;
	private EasyCache easyCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_info);
		String title = getIntent().getStringExtra("title");
		id = getIntent().getIntExtra("id", 0);
		String info = getIntent().getStringExtra("info");
		easyCache = EasyCache.get(this);
		findViews();
		addListeners();
		// initView runs before the text is set, so the length filter also cuts a longer incoming
		// value.
		initView();
		tvModifyTitle.setText(title);
		etModify.setText(info);
	}

	/**
	 * 根据相应的id初始化view
	 * 
	 */
	private void initView() {
		// Limits are 6 characters for nickname, 30 for signature and 15 for password; any other id
		// leaves input unlimited.
		if (id == R.id.ly_nick_name) {
			etModify.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		} else if (id == R.id.ly_signature) {
			etModify.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		} else if (id == R.id.ly_pwd) {
			etModify.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		}
	}

	private void addListeners() {
		ivModifyBack.setOnClickListener(this);
		ivSaveModify.setOnClickListener(this);
	}

	private void findViews() {
		ivModifyBack = (ImageView) findViewById(R.id.modify_iv_back);
		ivSaveModify = (Button) findViewById(R.id.modify_iv_save);
		tvModifyTitle = (TextView) findViewById(R.id.tv_modify_title);
		etModify = (EditText) findViewById(R.id.et_modify);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_iv_back:
			Intent intent = getIntent();
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.modify_iv_save:
			saveMemberInfo(id);
			break;
		}
	}

	private void saveMemberInfo(final int id) {
		String accountId = easyCache.getAsString("accountid");
		// Without a cached "accountid" nothing is sent and no message is shown.
		if (accountId != null) {
			BaseHttp http = new BaseHttp();
			AjaxParams params = new AjaxParams();
			params.put("id", accountId);
			params.put("sid", SystemManger.timeid);
			// Stays null for an id that matches none of the three rows.
			String attr = null;
			if (id == R.id.ly_nick_name) {
				attr = "name";
			} else if (id == R.id.ly_signature) {
				attr = "qianming";
			} else if (id == R.id.ly_pwd) {
				attr = "pwd";// 修改密码接口
			}
			params.put("attr", attr);
			params.put("val", etModify.getText().toString());
			http.post(Constance.HTTP_REQUEST_URL + "updateMember", params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Intent data = getIntent();
					data.putExtra("res", etModify.getText().toString());
					// The result code is the row view id rather than RESULT_OK, so the caller can
					// tell which field changed.
					ModifyInfoActivity.this.setResult(id, data);
					AppUtil.showToastMsg(ModifyInfoActivity.this, "修改成功");
					finish();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					AppUtil.showToastMsg(ModifyInfoActivity.this, "修改失败");
					super.onFailure(t, errorNo, strMsg);
				}

			});
		}
	}
}
