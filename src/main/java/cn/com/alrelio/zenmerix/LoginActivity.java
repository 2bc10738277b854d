/*
 * Logs a user in with a phone number and password and records the account id the server returns.
 * onCreate finds the views, sets input length limits and routes clicks from back, login and the
 * area row through onClick. The area row opens ChoseAreaActivity for a result and shows the text
 * it returns. A successful login stores the id in EasyCache under "accountid", sets result code 2
 * and finishes, the code LoginRegisterActivity checks for.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

public class LoginActivity extends Activity implements View.OnClickListener {
    private Button butLogin;
    private EditText etAccount;
    private EditText etPassword;
    private ImageView ivBack;
    private RelativeLayout rlArea;
    private String tel;
    private TextView tvArea;

    public LoginActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_login);
        this.findViews();
        this.initView();
        this.addListeners();
    }

    private void initView() {
        // The password is capped at 15 characters and the account at 20.
        this.etPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        this.etAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }

    private void addListeners() {
        this.ivBack.setOnClickListener(this);
        this.butLogin.setOnClickListener(this);
        this.rlArea.setOnClickListener(this);
    }

    private void findViews() {
        this.tvArea = ((TextView) this.findViewById(R.id.tv_login_area));
        this.etAccount = ((EditText) this.findViewById(R.id.et_login_account));
        this.etPassword = ((EditText) this.findViewById(R.id.et_login_password));
        this.butLogin = (Button) this.findViewById(R.id.but_login);
        this.ivBack = (ImageView) this.findViewById(R.id.login_iv_back);
        this.rlArea = (RelativeLayout) this.findViewById(R.id.rl_login_area);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_iv_back: {
                this.finish();
                break;
            }

            case R.id.rl_login_area: {
                this.goChoseAreaActivity(R.id.rl_login_area, "");
                break;
            }

            case R.id.but_login: {
                this.login();
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * The caller's view id goes out as the "id" extra with request code 1, and onActivityResult
     * matches on both.
     */
    private void goChoseAreaActivity(int id, String info) {
        Intent intent = new Intent(this, ChoseAreaActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("info", info);
        this.startActivityForResult(intent, 1);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a result whose code equals the area row's view id is accepted; the chosen text
        // comes back in the "res" extra.
        if((requestCode == 1) && (resultCode == R.id.rl_login_area)) {
            Bundle extras = intent.getExtras();
            String str = extras.getString("res");
            this.tvArea.setText(str);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void login() {
        this.tel = this.etAccount.getText().toString();
        String password = this.etPassword.getText().toString();
        // If either field is empty, the method stops here with a toast and sends no request.
        if(this.tel.equals("")||password.equals("")) {
			AppUtil.showToastMsg(this, "密码和账户不能为空");
		} else {
			BaseHttp http = new BaseHttp();
			AjaxParams httpParams = new AjaxParams();
			// sid is SystemManger.timeid, the same value LiuyanActivity sends with its post.
			httpParams.put("sid", SystemManger.timeid);
			httpParams.put("tel", this.tel);
			httpParams.put("pwd", password);
			http.post(Constance.HTTP_REQUEST_URL + "login", httpParams, new AjaxCallBack<Object>() {

				public void onSuccess(Object t) {
					super.onSuccess(t);
					String res = t.toString();
					// Reply codes: "0" means no such account and "2" a wrong password; any other
					// body is taken as the account id. Example: a reply of "57" is stored as
					// accountid "57", and the screen closes with result 2.
					if (res.equals("0")) {
						AppUtil.showToastMsg(LoginActivity.this, "账号不存在，请注册");
					} else if (res.equals("2")) {
						AppUtil.showToastMsg(LoginActivity.this, "密码错误");
					} else {
						AppUtil.showToastMsg(LoginActivity.this, "登录成功");
						EasyCache.get(LoginActivity.this).put(
								"accountid", res);
						LoginActivity.this.setResult(2);
						LoginActivity.this.finish();
					}

				}
			});
		}
    }
}
