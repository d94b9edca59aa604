/*
 * Signs a user in with phone number and password. A click on the login button checks that both
 * fields are filled, saves them to preferences and sends them through LoginTask. Its listener
 * parses the JSON reply into RespLogin. On code 1 it writes the user, account, real-name info,
 * token, coin and config to preferences under fixed keys, clears the session, posts message 18 to
 * MainActivity's static handler when it exists, and finishes, first opening MainActivity if the
 * intent asks for it. Other codes show the server's message, a null reply shows a network toast,
 * and any exception while parsing or storing shows a data toast.
 */
package com.bravelor.ypai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.R;
import com.bravelor.ypai.base.BaseActivity;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.LoginTask;
import com.bravelor.ypai.proto.resp.RespLogin;
import com.bravelor.ypai.util.PreferenceUtils;
import com.bravelor.ypai.util.TextImageUtils;

/**
 * 登录
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    // 手机号码
    private EditText phoneEdit;
    // 密码
    private EditText pwdEdit;
    // 登录按钮
    private TextView loginButton;
    // 注册链接
    private TextView regLink;
    // 忘记密码
    private TextView forgetPwdLink;

    /**
     * 绑定UI组件
     */
    private void bindViews() {
        // The casts rely on activity_login declaring these ids with these view types, and this
        // must run after setContentView or every lookup returns null.
        phoneEdit = (EditText) findViewById(R.id.login_phone_edit);
        pwdEdit = (EditText) findViewById(R.id.login_pwd_edit);
        loginButton = (TextView) findViewById(R.id.login_btn);
        regLink = (TextView) findViewById(R.id.tv_toreg);
        forgetPwdLink = (TextView) findViewById(R.id.tv_forget_password);
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        // All three views share this activity as their listener, so onClick tells them apart by
        // view id.
        loginButton.setOnClickListener(this);
        regLink.setOnClickListener(this);
        forgetPwdLink.setOnClickListener(this);
    }

    /**
     * 提交登录
     */
    private void login() {
        // The true flag goes to LoginTask unchanged and its meaning lives in the task; the
        // listener gets the raw reply text, and null is treated below as a network failure.
        LoginTask loginTask = new LoginTask(this, true, new LoginTask.Listener() {
            @Override
            public void onResult(String result) {
                try {
                    if (result != null) {
                        // A null result from parsing is handled like no reply, while a parse that
                        // throws falls to the outer catch and shows the data toast instead.
                        RespLogin resp = JSON.parseObject(result, RespLogin.class);
                        if (resp == null) {
                            UserSession.getInstance().showToast(LoginActivity.this, "网络异常");
                            return;
                        }
                        // Each write below dereferences getData().getUser(), so a success reply
                        // missing them throws into the outer catch, possibly after some keys were
                        // already written.
                        if (resp.getCode() == 1) {
                            // 存储用户信息
                            PreferenceUtils.putPreference(LoginActivity.this, "com.ypai.video.USER", JSON.toJSONString(resp.getData().getUser()));
                            // 存储账户信息
                            PreferenceUtils.putPreference(LoginActivity.this, "com.ypai.video.ACCOUNT_INFO", JSON.toJSONString(resp.getData().getUser().getUserAccount()));
                            // 存储实名认证信息
                            PreferenceUtils.putPreference(LoginActivity.this, "com.ypai.video.REAL_NAME_INFO", JSON.toJSONString(resp.getData().getUser().getUserRealName()));
                            // 存储Token
                            PreferenceUtils.putPreference(LoginActivity.this, "com.ypai.video.TOKEN", resp.getData().getUser().getAccessToken());
                            // Coin and config are stored as returned, without the JSON conversion
                            // used for the user objects above.
                            PreferenceUtils.putPreference(LoginActivity.this, "com.ypai.video.TODAY_INCOME", resp.getData().getCoin());
                            PreferenceUtils.putPreference(LoginActivity.this, "com.ypai.video.SECONDS_FOR_COIN", resp.getData().getConfig());
                            // The session is cleared only after every new value is in preferences.
                            UserSession.getInstance().clearSession();
                            // The handler is a static field and may be null, so the message is
                            // sent only when one is set.
                            if (MainActivity.messageHandler != null) {
                                MainActivity.messageHandler.sendEmptyMessage(18);
                            }
                            // Only callers that start this screen with to_main set to true get
                            // MainActivity opened; otherwise finishing returns to whatever started
                            // the login.
                            if (getIntent().getBooleanExtra("to_main", false)) {
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            }
                            // uploadRecords runs after finish, and its failure is caught
                            // separately so it cannot trigger the data toast or undo the stored
                            // login.
                            finish();
                            try {
                                uploadRecords();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            UserSession.getInstance().showToast(LoginActivity.this, resp.getMessage());
                        }
                    } else {
                        UserSession.getInstance().showToast(LoginActivity.this, "网络异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UserSession.getInstance().showToast(LoginActivity.this, "数据异常");
                }
            }
        });
        // Phone is passed before password; both are read again from the fields that validateInput
        // has already checked.
        loginTask.execute(TextImageUtils.getTextOrNull(phoneEdit), TextImageUtils.getTextOrNull(pwdEdit));
    }

    /**
     * 是否通过验证
     *
     * @return boolean
     */
    private boolean validateInput() {

        // Phone is checked first, so with both fields empty only the phone toast appears.
        if (TextImageUtils.getTextOrNull(phoneEdit) == null) {
            UserSession.getInstance().showToast(this, "手机号不能为空");
            return false;
        }

        if (TextImageUtils.getTextOrNull(pwdEdit) == null) {
            UserSession.getInstance().showToast(this, "密码不能为空");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                if (validateInput()) {
                    // Phone and password are written to preferences before the request is sent, so
                    // they stay stored even when the login then fails.
                    PreferenceUtils.putPreference(this, "com.ypai.video.PHONE", TextImageUtils.getTextOrNull(phoneEdit));
                    PreferenceUtils.putPreference(this, "com.ypai.video.PWD", TextImageUtils.getTextOrNull(pwdEdit));
                    login();
                }
                break;
            case R.id.tv_toreg:
                startActivity(new Intent(this, RegActivity.class));
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
        }
    }

    /**
     * Layout comes before bindViews, and bindViews before setListeners, because the listeners are
     * attached to the fields bindViews fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        bindViews();
        setListeners();
    }
}
