/*
 * Registers an account from phone number, SMS code and password. A CountDownButton linked to the
 * phone field is set up for usage 1, and a toggle switches the password field between plain and
 * masked text. On the register click the three fields are read into members and checked, phone and
 * password are saved to preferences, and register sends them through RegTask together with the
 * CHANNEL value from the app's manifest meta-data. A reply with code 1 stores the user, token and
 * account info, clears the session, posts message 18 to MainActivity's handler when it exists, and
 * finishes; other codes show the server's message.
 */
package com.bravelor.ypai.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.R;
import com.bravelor.ypai.base.BaseActivity;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.RegTask;
import com.bravelor.ypai.proto.resp.RespUserInfo;
import com.bravelor.ypai.util.PreferenceUtils;
import com.bravelor.ypai.util.TextImageUtils;
import com.bravelor.ypai.view.CountDownButton;

/**
 * 注册
 */
public class RegActivity extends BaseActivity implements View.OnClickListener {

    // 手机号码，验证码，密码
    private EditText phoneEdit, codeEdit, pwdEdit;
    // 验证码
    private CountDownButton codeButton;
    // 注册按钮，登录按钮
    private TextView registerButton, loginLink;
    // 显示/隐藏密码
    private ToggleButton togglePwd;
    // 手机号，密码，验证码
    private String phone, pwd, code;


    /**
     * 绑定UI组件
     */
    private void bindViews() {
        phoneEdit = (EditText) findViewById(R.id.register_phone_edit);
        codeEdit = (EditText) findViewById(R.id.register_code_edit);
        pwdEdit = (EditText) findViewById(R.id.register_pwd_edit);
        codeButton = (CountDownButton) findViewById(R.id.tv_code_btn);
        // The button gets the phone field itself rather than a copy of its text taken now.
        codeButton.setMobile(phoneEdit);
        // 验证码发送用途，1注册需要发送
        codeButton.setUsage(String.valueOf(1));

        loginLink = (TextView) findViewById(R.id.register_to_login);
        registerButton = (TextView) findViewById(R.id.register_button);
        togglePwd = (ToggleButton) findViewById(R.id.togglePwd);
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        registerButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);

        // Checked shows the password as plain text and unchecked masks it; the starting state is
        // whatever the layout sets.
        togglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());    //设置密码可见
                } else {
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());      //设置密码隐藏
                }
            }
        });
    }

    /**
     * 提交注册
     */
    private void register() {
        // The true flag goes to RegTask unchanged; a null reply string falls through without any
        // message.
        RegTask regTask = new RegTask(this, true, new RegTask.Listener() {
            @Override
            public void onResult(String result) {
                try {
                    if (result != null) {
                        // A null parse result shows the network toast, while a parse that throws
                        // is swallowed by the outer catch with no message at all.
                        RespUserInfo resp = JSON.parseObject(result, RespUserInfo.class);
                        if (resp == null) {
                            UserSession.getInstance().showToast(RegActivity.this, "网络异常");
                            return;
                        }
                        // Here the reply's data is the user itself, so user, token and account
                        // come straight from getData(), and no real-name, coin or config values
                        // are stored.
                        if (resp.getCode() == 1) {
                            //存储用户信息
                            PreferenceUtils.putPreference(RegActivity.this, "com.ypai.video.USER", JSON.toJSONString(resp.getData()));
                            // 存储Token
                            PreferenceUtils.putPreference(RegActivity.this, "com.ypai.video.TOKEN", resp.getData().getAccessToken());
                            // 存储账户信息
                            PreferenceUtils.putPreference(RegActivity.this, "com.ypai.video.ACCOUNT_INFO", JSON.toJSONString(resp.getData().getUserAccount()));
                            // The session is cleared only after the new user, token and account
                            // are stored.
                            UserSession.getInstance().clearSession();
                            if (MainActivity.messageHandler != null) {
                                MainActivity.messageHandler.sendEmptyMessage(18);
                            }
                            // finish comes before uploadRecords, whose failure is caught apart
                            // from the outer catch so the stored registration stands.
                            finish();
                            try {
                                uploadRecords();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            UserSession.getInstance().showToast(RegActivity.this, resp.getMessage());
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        // 注册时渠道
        try {
            // The channel comes from the manifest's CHANNEL meta-data entry, and Bundle.getInt
            // yields 0 when the key is absent. The request is sent only inside this try, so a
            // failed package lookup sends nothing and shows no message.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Integer channel = appInfo.metaData.getInt("CHANNEL");
            channel = channel != null ? channel : 999;
            // Arguments are passed as phone, password, code and channel, taken from the members
            // validateInput filled.
            regTask.execute(phone, pwd, code, String.valueOf(channel));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否通过验证
     *
     * @return boolean
     */
    private boolean validateInput() {
        // The fields are copied into members that register then sends, so validateInput must run
        // before register.
        phone = TextImageUtils.getTextOrNull(phoneEdit);
        pwd = TextImageUtils.getTextOrNull(pwdEdit);
        code = TextImageUtils.getTextOrNull(codeEdit);
        // Checks run as phone, then password, then code, so only the first empty field is
        // reported.
        if (phone == null) {
            UserSession.getInstance().showToast(this, "手机号不能为空");
            return false;
        }
        if (pwd == null) {
            UserSession.getInstance().showToast(this, "密码不能为空");
            return false;
        }
        if (code == null) {
            UserSession.getInstance().showToast(this, "验证码不能为空");
            return false;
        }
        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_button:
                if (validateInput()) {
                    // Phone and password are saved before the request, read again from the fields
                    // rather than the members.
                    PreferenceUtils.putPreference(this, "com.ypai.video.PHONE", TextImageUtils.getTextOrNull(phoneEdit));
                    PreferenceUtils.putPreference(this, "com.ypai.video.PWD", TextImageUtils.getTextOrNull(pwdEdit));
                    register();
                }
                break;
            case R.id.register_to_login:
                // Finishing here lets the login screen replace registration instead of stacking on
                // top of it.
                startActivity(new Intent(this, LoginActivity.class));

                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout is set before bindViews, and bindViews before setListeners, because the listeners
        // attach to the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_phone);

        bindViews();
        setListeners();
    }
}
