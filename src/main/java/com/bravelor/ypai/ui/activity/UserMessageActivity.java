/*
 * Shows the account screen: masked phone number, inviter ID, real-name status and WeChat binding
 * status, read from UserSession in refreshUserInfo. Tapping a row opens a dialog or starts an
 * action. For the inviter ID, a successful verify enables the confirm button and confirming binds
 * the ID. The real-name dialog submits a name. The WeChat row sends an authorization request, and
 * a String event delivered on EventBus to getWeChatCode finishes the binding. After each
 * successful server call the on-screen text and the session copy are updated, and a bound inviter
 * ID or WeChat account turns its row off for good.
 */
package com.bravelor.ypai.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.R;
import com.bravelor.ypai.application.MyApplication;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.base.BaseActivity;
import com.bravelor.ypai.http.task.AutonymTask;
import com.bravelor.ypai.http.task.BindMasterIdTask;
import com.bravelor.ypai.http.task.VerifyMasterIdTask;
import com.bravelor.ypai.http.task.WeChatBindTask;
import com.bravelor.ypai.proto.resp.Resp;
import com.bravelor.ypai.proto.resp.RespMasterId;
import com.bravelor.ypai.proto.resp.RespUserInfo;
import com.bravelor.ypai.proto.resp.vo.RealNameInfo;
import com.bravelor.ypai.proto.resp.vo.UserInfo;
import com.bravelor.ypai.ui.fragment.MeFragment;
import com.bravelor.ypai.util.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description: 账户信息activity
 */

public class UserMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in initViews and used for every task, toast and session lookup, so
     * initViews must run before any of them.
     */
    private Context context;
    private TextView phoneText;
    private TextView inviteIdText;
    private TextView weixinText;
    /**
     * The dialog fields below are replaced each time a dialog opens, so server callbacks read the
     * views of the most recently opened dialog, which keep their text after dismiss.
     */
    private EditText realNameInput, personIdInput;
    private Button personIdConfirmButton, verifyButton;
    private TextView verifyHintText,titleText;
    private RelativeLayout headLayout,personIdLayout,realNameLayout,wechatLayout;
    private TextView realNameText;
    private ImageView backImage;
    /**
     * Hold the nickname and avatar URL from the last WeChat bind so notifyMeFragment can send
     * them.
     */
    private String nickName,headUrl;
    private View menuologyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usermessage);
        initViews();
        // Runs after initViews because it writes to the views found there and needs context.
        refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Rows whose listener was cleared after binding no longer reach this switch.
        switch (v.getId()) {
            case R.id.personID:
                showPersonIdDialog();
                break;
            case R.id.layout_personid_autonym:
                showRealNameDialog();
                break;
            case R.id.binding_wechat_layout:
                startWeChatLogin();
                break;
            default:
                break;
        }
    }
    /**
     * 提交实名认证信息
     * @param realName
     */
    private void submitRealName(String realName) {
        // On code 1, the name is taken again from realNameInput rather than from the realName
        // argument and copied to the label and to the session's RealNameInfo. Any other code shows
        // the server message. A null result does nothing. Parse errors, and errors while updating
        // the session, end in the "数据异常" toast.
        new AutonymTask(context, false, new AutonymTask.Callback() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        Resp resp=JSON.parseObject(result,Resp.class);
                        if(resp != null) {
                            // handleLoginExpired sees every parsed response before the code is
                            // checked.
                            handleLoginExpired(resp.getCode(), resp.getMessage());
                            if (resp.getCode()==1) {
                                if (realNameInput.getText().toString().isEmpty()) {
                                    return;
                                }
                                //设置实名字段
                                realNameText.setText(realNameInput.getText().toString());
                                if (realNameInput.getText().toString().isEmpty()) {
                                    return;
                                }
                                UserSession.getInstance().getRealNameInfo(context).setRealName(realNameInput.getText().toString());
                            } else {
                                UserSession.getInstance().showToast(context, resp.getMessage());
                            }
                        } else {
                            UserSession.getInstance().showToast(context, "数据异常");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        UserSession.getInstance().showToast(context, "数据异常");
                    }
                }

            }
        }).execute(realName);
    }

    /**
     * 验证邀请人ID
     * @param inviteId
     */
    private void verifyMasterId(Long inviteId) {
        // On code 1 with non-empty data, shows data as the verify hint and enables the confirm
        // button with its active style. On code 1 with empty data, or on any other code, only the
        // server message is toasted.
        new VerifyMasterIdTask(context, false, new VerifyMasterIdTask.Callback() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    RespMasterId respMasterId = JSON.parseObject(result, RespMasterId.class);
                    if (respMasterId.getCode() == 1) {
                        if (respMasterId.getData().isEmpty()) {
                            UserSession.getInstance().showToast(context, respMasterId.getMessage());
                            return;
                        }
                        //设置验证信息
                        verifyHintText.setVisibility(View.VISIBLE);
                        verifyHintText.setText(respMasterId.getData());
                        //button可点击
                        personIdConfirmButton.setEnabled(true);
                        personIdConfirmButton.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_me_embody_bg));
                        personIdConfirmButton.setTextColor(getResources().getColor(R.color.colorNavigationBg));

                        // Any later edit hides the hint and disables the confirm button again, so
                        // the ID must be verified again before it can be bound.
                        personIdInput.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                //输入框的内容有变化就取消显示
                                if (before > 0 || count > 0) {
                                    verifyHintText.setVisibility(View.GONE);
                                    //button取消可点击
                                    personIdConfirmButton.setEnabled(false);
                                    personIdConfirmButton.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_rectangle_focus_gray_bg));
                                    personIdConfirmButton.setTextColor(getResources().getColor(R.color.colorVideoNavCommon));
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                    } else {
                        UserSession.getInstance().showToast(context, respMasterId.getMessage());
                    }
                }
            }
        }).execute(String.valueOf(inviteId));
    }

    /**
     * 拉新绑定邀请人ID
     * @param inviteId
     */
    public void bindMasterId(Long inviteId) {
        // On code 1, the trimmed text of personIdInput, not the inviteId argument, becomes the
        // shown ID and the session masterId, and the row is turned off. A text that Long.valueOf
        // cannot parse ends in the "数据错误" toast.
        new BindMasterIdTask(context, true, new BindMasterIdTask.BindMasterIdCallback() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        Resp resp = JSON.parseObject(result, Resp.class);
                        if (resp.getCode() == 1) {
                            //更新邀请人ID
                            String newId = personIdInput.getText().toString().trim();
                            inviteIdText.setText(newId);
                            //更新UserSession中的masterId
                            UserSession.getInstance().getUserInfo(context).setMasterId(Long.valueOf(newId));
                            //取消监听
                            personIdLayout.setOnClickListener(null);
                            personIdLayout.setEnabled(false);
                        } else {
                            UserSession.getInstance().showToast(context, resp.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        UserSession.getInstance().showToast(context, "数据错误");
                    }
                }
            }
        }).execute(String.valueOf(inviteId));
    }


    private void startWeChatLogin() {
        // Needs the app-wide WeChat API to be created and the WeChat app to be installed;
        // otherwise it only shows a toast.
        if (MyApplication.wxApi != null && MyApplication.wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for access to the user's profile, and state is sent back
            // unchanged with the authorization response.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_login";
            MyApplication.wxApi.sendReq(req);
        } else {
            UserSession.getInstance().showToast(context, "用户未安装微信");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of initViews; context is this same activity.
        EventBus.getDefault().unregister(context);
    }

    /**
     * 微信授权码返回时调用
     * @param wxCode
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getWeChatCode(String wxCode) {
        if (wxCode != null) {
            LogUtil.warn("GHQ", wxCode);
            new WeChatBindTask(context, true, new WeChatBindTask.Callback() {
                @Override
                public void onResult(String result) {
                    if (result != null) {
                        RespUserInfo respUserInfo = JSON.parseObject(result, RespUserInfo.class);
                        if (respUserInfo.getCode() == 1) {
                            nickName = respUserInfo.getData().getNickname();
                            LogUtil.warn("GHQ", "GHQ---------" + nickName);
                            // An empty nickname stops here, before the row is marked as bound; a
                            // non-empty nickname is saved to the session even if the avatar check
                            // below stops later.
                            if (nickName.isEmpty()) {
                                return;
                            }
                            weixinText.setText("已绑定");
                            UserSession.getInstance().getUserInfo(context).setNickname(nickName);

                            headUrl = respUserInfo.getData().getHeadImg();
                            LogUtil.warn("GHQ", "GHQ---------" + headUrl);
                            // An empty avatar URL stops before MeFragment is notified and before
                            // the row is turned off, so the user can bind again.
                            if (headUrl.isEmpty()) return;
                            notifyMeFragment();
                            UserSession.getInstance().getUserInfo(context).setHeadImg(headUrl);
                            //取消监听
                            wechatLayout.setOnClickListener(null);
                            wechatLayout.setEnabled(false);
                        } else {
                            UserSession.getInstance().showToast(context, respUserInfo.getMessage());
                        }
                    }
                }
            }).execute(wxCode);
        }
    }

    /**
     * 通知MeFragment更新微信昵称及头像
     */
    private void notifyMeFragment() {
        // what 0 plus the bundle keys nickName and headUrl must match what MeFragment's static
        // handler reads; the message goes to that handler's thread.
        Message msg=new Message();
        msg.what=0;
        Bundle bundle=new Bundle();
        bundle.putString("nickName", nickName);
        bundle.putString("headUrl", headUrl);
        msg.setData(bundle);
        MeFragment.messageHandler.sendMessage(msg);
    }

    /**
     * 更新界面信息
     */
    private void refreshUserInfo() {
        UserInfo userInfo = UserSession.getInstance().getUserInfo(context);
        String phoneTempStr=userInfo.getMobileNum();
        // getMobileNum must not return null, because isEmpty is called on it directly.
        if(!phoneTempStr.isEmpty())
        {
            //登录的手机号需要加‘*’保护
            phoneTempStr = phoneTempStr.replaceAll("(\\d{3})(\\d{4})(\\d{4})", "$1****$3");
            phoneText.setText(phoneTempStr);
        }
        Long masterId = userInfo.getMasterId();
        // Both null and 0 mean no inviter yet; the row stays clickable and shows "填写".
        if (masterId == null || masterId == 0) {
            inviteIdText.setText("填写");
        } else {
            inviteIdText.setText(String.valueOf(masterId));
            //已有邀请人ID则不可再编辑
            personIdLayout.setOnClickListener(null);
            personIdLayout.setEnabled(false);
        }
        //更新实名和微信
        RealNameInfo realNameInfo =UserSession.getInstance().getRealNameInfo(context);
        if (realNameInfo != null) {
            String realName = realNameInfo.getRealName();
            if (realName != null) {
                realNameText.setText(realName);
            } else {
                realNameText.setText("未实名");
            }
            String openId =realNameInfo.getOpenId();
            LogUtil.warn("GHQ", "GHQ openId:" + openId);
            // A non-empty openId counts as an existing WeChat binding, so the row is turned off as
            // it is after a bind.
            if (openId != null && !openId.equals("")) {
                weixinText.setText("已绑定");
                wechatLayout.setOnClickListener(null);
                wechatLayout.setEnabled(false);
            } else {
                weixinText.setText("未绑定");
            }
        } else {
            realNameText.setText("未实名");
            weixinText.setText("未绑定");
        }
    }


    private void initViews() {
        context = this;
        //初始化布局视图
        headLayout = (RelativeLayout) findViewById(R.id.usermsg_head);
        phoneText = (TextView) findViewById(R.id.binding_phone);
        inviteIdText = (TextView) findViewById(R.id.invite_personID);
        weixinText = (TextView) findViewById(R.id.binding_weixin);
        // The back button, title and calendar icon are looked up inside the header layout, not the
        // whole screen.
        backImage = (ImageView) headLayout.findViewById(R.id.return_imageView);
        titleText = (TextView) headLayout.findViewById(R.id.tx_title);
        menuologyView = headLayout.findViewById(R.id.img_menology);
        //隐藏标题栏右侧图标
        menuologyView.setVisibility(View.GONE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText.setText("账户信息");

        personIdLayout = (RelativeLayout) findViewById(R.id.personID);
        personIdLayout.setOnClickListener(this);
        realNameText = (TextView) findViewById(R.id.personid_autonym);
        realNameLayout = (RelativeLayout) findViewById(R.id.layout_personid_autonym);
        realNameLayout.setOnClickListener(this);
        wechatLayout = (RelativeLayout) findViewById(R.id.binding_wechat_layout);
        wechatLayout.setOnClickListener(this);

        //注册以接收微信授权码
        EventBus.getDefault().register(context);
    }

    //弹出确认提交对话框
    private void showRealNameDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.item_autonym_dialog, null);
        realNameInput=(EditText)dialogView.findViewById(R.id.et_autonym);
        Button confirmButton=(Button) dialogView.findViewById(R.id.btn_autonym);
        // The dialog is shown before its window content is replaced, which puts dialogView in
        // place of the AlertDialog's default layout.
        final AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(dialogView);
        //清除该标志，使对话框中的EditText能弹出软键盘
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog closes first, and an empty name is then ignored without a message; a
                // name of only spaces is still submitted.
                if (realNameInput.getText().toString().isEmpty()) {
                    return;
                }
                submitRealName(realNameInput.getText().toString());
            }
        });
    }

    //弹出确认提交对话框
    private void showPersonIdDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.item_personid_dialog, null);
        // These fields are replaced on each open, so verifyMasterId and bindMasterId act on this
        // dialog's views.
        personIdInput = (EditText) dialogView.findViewById(R.id.editText);
        personIdConfirmButton = (Button) dialogView.findViewById(R.id.btn_personid);
        verifyButton = (Button) dialogView.findViewById(R.id.btn_verify);
        verifyHintText = (TextView) dialogView.findViewById(R.id.tx_verify);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(dialogView);
        //清除该标志，使对话框中的EditText能弹出软键盘
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);


        personIdConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // An empty or all-space ID shows a toast; otherwise the untrimmed text is parsed
                // as a Long, for example "1024" becomes 1024.
                if (personIdInput.getText() == null || "".equals(personIdInput.getText().toString().trim())) {
                    UserSession.getInstance().showToast(UserMessageActivity.this, "ID不能为空");
                    return;
                }
                bindMasterId(Long.valueOf(personIdInput.getText().toString()));
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty or all-space ID does nothing; otherwise the text is parsed as a Long
                // and sent for verification.
                if (personIdInput.getText() == null || "".equals(personIdInput.getText().toString().trim())) {
                    return;
                } else {
                    verifyMasterId(Long.valueOf(personIdInput.getText().toString()));
                }
            }
        });
    }

}
