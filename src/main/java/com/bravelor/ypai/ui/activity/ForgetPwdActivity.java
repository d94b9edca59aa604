/*
 * Resets the password from a phone number, a code and a new password, then sends the user to
 * LoginActivity. initViews ties CountDownButton to the phone field with usage 3, and bindListeners
 * wires the submit, back and show-password controls. A submit tap runs validateInputs, which fills
 * the phone, password and code fields, and only on success runs submitReset, which reads them for
 * ForgetPwdTask. On code 1 the user is told to log in again and the screen closes; other replies
 * keep this screen open.
 */
package com.bravelor.ypai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.R;
import com.bravelor.ypai.base.BaseActivity;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.ForgetPwdTask;
import com.bravelor.ypai.proto.resp.Resp;
import com.bravelor.ypai.util.TextImageUtils;
import com.bravelor.ypai.view.CountDownButton;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {


    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private CountDownButton codeButton;
    private TextView submitButton;
    private ToggleButton passwordToggle;
    private ImageView backImageView;
    /**
     * Filled by validateInputs and read by submitReset, so they hold the text from the last check;
     * null means getTextOrNull returned nothing for that field.
     */
    private String phone;
    private String password;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initViews();
        bindListeners();
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.password_phone_edit);
        codeEdit = (EditText) findViewById(R.id.password_code_edit);
        passwordEdit = (EditText) findViewById(R.id.password_pwd_edit);
        codeButton = (CountDownButton) findViewById(R.id.tv_code_btn);
        // The button is handed the phone EditText itself rather than a number, and its usage as
        // the string 3.
        codeButton.setMobile(phoneEdit);
        codeButton.setUsage(String.valueOf(3));
        backImageView = (ImageView) findViewById(R.id.iv_pass_back);
        submitButton = (TextView) findViewById(R.id.password_button);
        passwordToggle = (ToggleButton) findViewById(R.id.togglePwd);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //否则隐藏密码
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_button:
                // submitReset runs only after validateInputs has returned true and set the three
                // fields it reads.
                if (validateInputs()) {
                    submitReset();
                }
                break;
            case R.id.iv_pass_back:
                finish();
                break;
        }
    }

    private void submitReset() {
        // 参数：手机号码、密码、验证码
        ForgetPwdTask task = new ForgetPwdTask(this, true, new ForgetPwdTask.Callback() {
            @Override
            public void onResult(String data) {
                if (data != null) {
                    try {
                        Resp resp = JSON.parseObject(data, Resp.class);
                        if (resp == null) {
                            UserSession.getInstance().showToast(ForgetPwdActivity.this, getResString(R.string.net_error));
                            return;
                        }
                        if (resp.getCode() != 1) {
                            UserSession.getInstance().showToast(ForgetPwdActivity.this, resp.getMessage());
                            return;
                        }
                        UserSession.getInstance().showToast(ForgetPwdActivity.this, "修改成功，请重新登录");
                        // The login screen is started before finish, so the user lands on it once
                        // this activity closes.
                        Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                        UserSession.getInstance().showToast(ForgetPwdActivity.this, getResString(R.string.data_error));
                    }
                }
            }
        });
        // ForgetPwdTask receives the values in the order phone, password, code.
        task.execute(new String[]{phone, password, code});
    }

    /**
     * Checks phone, password and code in that order and stops at the first missing one with its
     * toast; all three fields are reassigned on every call, even when it returns false.
     */
    private boolean validateInputs() {
        phone = TextImageUtils.getTextOrNull(phoneEdit);
        password = TextImageUtils.getTextOrNull(passwordEdit);
        code = TextImageUtils.getTextOrNull(codeEdit);

        if (phone == null) {
            UserSession.getInstance().showToast(this, getResString(R.string.phone_not_null));
            return false;
        }
        if (password == null) {
            UserSession.getInstance().showToast(this, getResString(R.string.pwd_not_null));
            return false;
        }
        if (code == null) {
            UserSession.getInstance().showToast(this, getResString(R.string.code_not_null));
            return false;
        }
        return true;
    }
}
