/*
 * Lets the user open the login or register screen and passes a successful result back to its own
 * caller. Both screens are started with request code 1, and onActivityResult acts on the result
 * code they return.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class LoginRegisterActivity extends Activity implements View.OnClickListener {
    private Button butOpenLogin;
    private Button butOpenRegister;

    public LoginRegisterActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_login_register);
        this.findViews();
        this.addListeners();
    }

    private void addListeners() {
        this.butOpenRegister.setOnClickListener(this);
        this.butOpenLogin.setOnClickListener(this);
    }

    private void findViews() {
        this.butOpenRegister = (Button) this.findViewById(R.id.but_open_register);
        this.butOpenLogin = (Button) this.findViewById(R.id.but_open_login);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_open_login: {
                Intent intent1 = new Intent(this, LoginActivity.class);
                this.startActivityForResult(intent1, 1);
                break;
            }

            case R.id.but_open_register: {
                Intent intent = new Intent(this, RegisterActivity.class);
                this.startActivityForResult(intent, 1);
                break;
            }

            default: {
                break;
            }
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 2, which LoginActivity sets after a login, is passed on as this screen's own
        // result 2 before it closes.
        if((requestCode == 1) && (resultCode == 2)) {
            this.setResult(2);
            this.finish();
        }

        // Result 3 opens the login screen, again with request code 1, so a later login success
        // still reaches the check above.
        if((requestCode == 1) && (resultCode == 3)) {
            Intent intent = new Intent(this, LoginActivity.class);
            this.startActivityForResult(intent, 1);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
