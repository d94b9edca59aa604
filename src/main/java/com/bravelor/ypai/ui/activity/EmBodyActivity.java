/*
 * Runs the withdrawal screen: it loads the user's coin balance, lets the user pick one of six
 * fixed amounts, submits that pick and then lowers the shown balance. The six radio buttons are
 * split over two RadioGroups whose listeners clear each other, so only one stays checked, while
 * onClick records selectedIndex and the amount label. The Sure button sends selectedIndex through
 * WithdrawTask, and the response code picks a dialog or refreshBalance. refreshBalance subtracts
 * the amount from balance, shows the result raw and divided by 1000, and passes it to MeFragment's
 * handler, so loadBalance must have set balance first.
 */
package com.bravelor.ypai.ui.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.R;
import com.bravelor.ypai.base.BaseActivity;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.UserBalanceTask;
import com.bravelor.ypai.http.task.WithdrawTask;
import com.bravelor.ypai.proto.resp.Resp;
import com.bravelor.ypai.proto.resp.RespUserInfo;
import com.bravelor.ypai.proto.resp.vo.UserAccount;
import com.bravelor.ypai.ui.fragment.MeFragment;
import com.bravelor.ypai.util.LogUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class EmBodyActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private RelativeLayout rootLayout;
    private ImageView backImageView, menuImageView;
    private TextView virtualMoneyView, moneyView, identifiedMoneyView,
            weixinView, copyView, titleView, sendWechatView;
    private RadioGroup groupOne, groupTwo;
    private RadioButton amountRadio1, amountRadio2, amountRadio3, amountRadio4,
            amountRadio5, amountRadio6;
    private Button sureButton;
    /**
     * Balance divided by 1000 at two decimals; only loadBalance assigns this field.
     */
    private BigDecimal bodyMoney;
    private String identifiedMoneyText;
    /**
     * Raw coin balance from the server; null until loadBalance's callback succeeds, then replaced
     * after each successful withdrawal.
     */
    private Double balance;
    /**
     * Index 1 to 6 of the chosen amount, sent as the withdrawal code; it starts at 1 to match
     * amountRadio1 being checked in initViews.
     */
    private int selectedIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_embody);
        initViews();
        initData();
    }

    private void initViews() {
        context = this;
        // The header views (back, title, menu) are looked up inside this included layout, the
        // other views in the whole activity.
        rootLayout = (RelativeLayout) findViewById(R.id.ild_embody);

        virtualMoneyView = (TextView) findViewById(R.id.embody_virtual_money);
        moneyView = (TextView) findViewById(R.id.embody_money);
        identifiedMoneyView = (TextView) findViewById(R.id.money_be_identified);
        weixinView = (TextView) findViewById(R.id.tx_weixin);
        copyView = (TextView) findViewById(R.id.embody_copy);
        sureButton = (Button) findViewById(R.id.btn_sure_embody);
        sureButton.setOnClickListener(this);
        copyView.setOnClickListener(this);

        backImageView = (ImageView) rootLayout.findViewById(R.id.return_imageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        titleView = (TextView) rootLayout.findViewById(R.id.tx_title);
        titleView.setText("提现");
        menuImageView = (ImageView) rootLayout.findViewById(R.id.img_menology);
        // The shared header's menu icon is hidden on this screen.
        menuImageView.setVisibility(View.GONE);

        sendWechatView = (TextView) findViewById(R.id.tx_sendto_wechat);
        sendWechatView.setOnClickListener(this);

        groupOne = (RadioGroup) findViewById(R.id.rg_manhole_state_one);
        groupOne.setOnCheckedChangeListener(new StateOneCheckListener());
        groupTwo = (RadioGroup) findViewById(R.id.rg_manhole_state_two);
        groupTwo.setOnCheckedChangeListener(new StateTwoCheckListener());
        amountRadio1 = (RadioButton) findViewById(R.id.embody_01);
        amountRadio1.setOnClickListener(this);
        // setChecked fires groupOne's listener, which clears groupTwo, but not onClick, so
        // identifiedMoneyView keeps its layout text until a button is tapped.
        amountRadio1.setChecked(true);
        amountRadio2 = (RadioButton) findViewById(R.id.embody_02);
        amountRadio2.setOnClickListener(this);
        amountRadio3 = (RadioButton) findViewById(R.id.embody_03);
        amountRadio3.setOnClickListener(this);
        amountRadio4 = (RadioButton) findViewById(R.id.embody_04);
        amountRadio4.setOnClickListener(this);
        amountRadio5 = (RadioButton) findViewById(R.id.embody_05);
        amountRadio5.setOnClickListener(this);
        amountRadio6 = (RadioButton) findViewById(R.id.embody_06);
        amountRadio6.setOnClickListener(this);


        identifiedMoneyText = identifiedMoneyView.getText().toString().trim();
    }

    // 选状态监听
    private class StateOneCheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Runs both when a button is checked and when clearCheck reports -1. Only a checked
            // button of this group breaks out to clear the other group, so clearing groupTwo fires
            // its listener with -1, which returns without clearing groupOne back.
            switch (checkedId) {
                case R.id.embody_01:
                    if (amountRadio1.isChecked()) {
                        break;
                    }
                    return;
                case R.id.embody_02:
                    if (amountRadio2.isChecked()) {
                        break;
                    }
                    return;
                case R.id.embody_03:
                    if (amountRadio3.isChecked()) {
                        break;
                    }
                    return;

                default:
                    return;
            }
            groupTwo.clearCheck();
        }
    }

    /**
     * Mirror of StateOneCheckListener for buttons 4 to 6: a checked one clears groupOne.
     */
    private class StateTwoCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.embody_04:
                    if (amountRadio4.isChecked()) {
                        break;
                    }
                    return;
                case R.id.embody_05:
                    if (amountRadio5.isChecked()) {
                        break;
                    }
                    return;
                case R.id.embody_06:
                    if (amountRadio6.isChecked()) {
                        break;
                    }
                    return;

                default:
                    return;
            }
            groupOne.clearCheck();
        }
    }

    private void initData() {
        loadBalance();
    }

    /**
     * Called after a withdrawal reply with code 1. The amount subtracted is 1000 times the label
     * set in onClick, e.g. index 3 (label 10) with balance 12345.0 writes 2345.0, and scaleMoney
     * then shows 2.35.
     */
    private void refreshBalance() {
        if (selectedIndex == 1) {
            virtualMoneyView.setText(balance - 2000 + "");
        } else if (selectedIndex == 2) {
            virtualMoneyView.setText(balance - 5000 + "");
        } else if (selectedIndex == 3) {
            virtualMoneyView.setText(balance - 10000 + "");
        } else if (selectedIndex == 4) {
            virtualMoneyView.setText(balance - 20000 + "");
        } else if (selectedIndex == 5) {
            virtualMoneyView.setText(balance - 50000 + "");
        } else if (selectedIndex == 6) {
            virtualMoneyView.setText(balance - 100000 + "");
        }

        // The value is read back from the view, so Double.valueOf parses the text written above,
        // e.g. "10345.0". It is the balance from now on, so a next withdrawal subtracts from it.
        String balanceMoney = virtualMoneyView.getText().toString().trim();
        balance = Double.valueOf(balanceMoney);
        LogUtil.debug("GHQ", "GHQ balanceMoney:" + balanceMoney);
        // This local shadows the field, so the bodyMoney field keeps the value from loadBalance.
        BigDecimal bodyMoney = scaleMoney(Double.valueOf(balanceMoney));
        LogUtil.debug("GHQ", "GHQ bodyMoney:" + bodyMoney);
        if (bodyMoney == null) {
            return;
        }
        moneyView.setText(bodyMoney + "");

        //刷新我的余额
        if (balanceMoney.isEmpty()) {
            return;
        }
        // what 1 and the key msg_balance carry the new balance text to MeFragment's static
        // messageHandler.
        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("msg_balance", balanceMoney);
        message.setData(bundle);
        MeFragment.messageHandler.sendMessage(message);
    }

    /**
     * Shown for response code -12; its button dismisses the dialog and opens UserMessageActivity.
     */
    private void showBindWechatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_wechat_dialog, null);
        Button bindWechatButton = (Button) view.findViewById(R.id.btn_wechat);
        final AlertDialog dialog = builder.create();
        // The dialog is shown first and its window content replaced afterwards, so the inflated
        // layout takes the place of the AlertDialog's default frame; clearing
        // FLAG_ALT_FOCUSABLE_IM lets views in it take soft-keyboard input.
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        bindWechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openActivity(UserMessageActivity.class);

            }
        });
    }

    /**
     * Shown for response code -11; it reuses the same layout with the hint_name text and the
     * button label swapped, and its button also leads to UserMessageActivity.
     */
    private void showHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_wechat_dialog, null);
        TextView hintNameText = (TextView) view.findViewById(R.id.tx_hint_name);
        hintNameText.setText(R.string.hint_name);
        Button bindWechatButton = (Button) view.findViewById(R.id.btn_wechat);
        bindWechatButton.setText(R.string.hint_name_count);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        bindWechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openActivity(UserMessageActivity.class);

            }
        });
    }

    // 提交申请
    private void submitWithdraw(final Integer emBodyCode) {
        new WithdrawTask(context, true, new WithdrawTask.Listener() {
            @Override
            public void onResult(String data) {
                // The server message is toasted for any parsed reply; then -12, -11 and 1 each
                // pick a follow-up, and any other code stops at the toast.
                if (data != null) {
                    Resp resp = JSON.parseObject(data, Resp.class);
                    LogUtil.debug("GHQ", "GHQ resp:" + resp.getCode());
                    UserSession.getInstance().showToast(context, resp.getMessage());
                    if (resp.getCode() == -12) {
                        showBindWechatDialog();
                    } else if (resp.getCode() == -11) {
                        showHintDialog();
                    } else if (resp.getCode() == 1) {
                        refreshBalance();
                    }
                }
            }
        }).execute(String.valueOf(emBodyCode));

        LogUtil.debug("GHQ", "emBodyCode:" + emBodyCode);
    }

    @Override
    public void onClick(View view) {
        // Each amount button sets the label and the index sent to the server: 2 and 1, 5 and 2, 10
        // and 3, 20 and 4, 50 and 5, 100 and 6.
        switch (view.getId()) {
            case R.id.embody_01:
                identifiedMoneyView.setText("2");
                selectedIndex = 1;
                LogUtil.debug("GHQ", selectedIndex);
                break;
            case R.id.embody_02:
                identifiedMoneyView.setText("5");
                selectedIndex = 2;
                LogUtil.debug("GHQ", selectedIndex);
                break;
            case R.id.embody_03:
                identifiedMoneyView.setText("10");
                selectedIndex = 3;
                LogUtil.debug("GHQ", selectedIndex);
                break;
            case R.id.embody_04:
                identifiedMoneyView.setText("20");
                selectedIndex = 4;
                LogUtil.debug("GHQ", selectedIndex);
                break;
            case R.id.embody_05:
                identifiedMoneyView.setText("50");
                selectedIndex = 5;
                LogUtil.debug("GHQ", selectedIndex);
                break;
            case R.id.embody_06:
                identifiedMoneyView.setText("100");
                selectedIndex = 6;
                LogUtil.debug("GHQ", selectedIndex);
                break;
            case R.id.embody_copy:
                copyWechat();
                break;// 复制微信号
            case R.id.tx_sendto_wechat:
                openActivity(UserMessageActivity.class);
                break;
            case R.id.btn_sure_embody:
                // An empty label blocks the request; otherwise only selectedIndex is sent, not the
                // label.
                String identifyMoney = identifiedMoneyView.getText().toString().trim();
                if (identifyMoney.isEmpty()) {
                    UserSession.getInstance().showToast(context, "请选择提现额度 ！");
                } else {
                    Integer emBodyCode = selectedIndex;
                    submitWithdraw(emBodyCode);
                    LogUtil.info("GHQ", "valueOf:" + emBodyCode);
                }
                break;
        }
    }

    //数执保留两位小数
    public BigDecimal scaleMoney(double coins) {
        // Divides coins by 1000 and rounds half-up to two places, e.g. 12345.0 gives 12.345 and
        // then 12.35.
        BigDecimal amount = new BigDecimal(coins);
        BigDecimal coinsPerYuan = new BigDecimal(1000);
        return amount.divide(coinsPerYuan, 2, RoundingMode.HALF_UP);
    }

    /**
     * Starts the given activity with an explicit Intent without finishing this one, so it stays
     * below on the back stack.
     */
    public void openActivity(Class<?> activity) {
        Intent intent = new Intent(context, activity);
        context.startActivity(intent);
    }

    // 复制微信号
    public void copyWechat() {
        // Puts the trimmed text of weixinView on the system clipboard and then toasts success.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(weixinView.getText().toString().trim());
        UserSession.getInstance().showToast(context, "复制成功");
    }

    public void loadBalance() {
        // Every failure path toasts and finishes the activity: a code other than 1, a null reply,
        // or an exception while parsing or reading the account. A null parse result reaches
        // resp.getMessage() in the else branch and so ends in the catch block with the network
        // error toast.
        UserBalanceTask userBalanceTask = new UserBalanceTask(context, false, new UserBalanceTask.Listener() {
            @Override
            public void onResult(String data) {
                try {
                    if (data != null) {
                        RespUserInfo resp = JSON.parseObject(data, RespUserInfo.class);
                        if (resp != null && resp.getCode() == 1) {
                            // 设置虚拟币余额
                            UserAccount userAccount = resp.getData().getUserAccount();
                            // balance is loaded here and lowered by refreshBalance at each
                            // withdrawal, so it must be loaded before a withdrawal succeeds.
                            balance = userAccount.getBalance();
                            virtualMoneyView.setText(balance + "");


                            // Shows the balance raw and, through scaleMoney, divided by 1000, e.g.
                            // 12345.0 and 12.35.
                            bodyMoney = scaleMoney(balance);

                            moneyView.setText(bodyMoney + "");
                        } else {
                            UserSession.getInstance().showToast(EmBodyActivity.this, resp.getMessage());
                            finish();
                        }
                    } else {
                        UserSession.getInstance().showToast(EmBodyActivity.this, "数据错误");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UserSession.getInstance().showToast(EmBodyActivity.this, "网络错误");
                    finish();
                }
            }
        });
        userBalanceTask.execute();
    }
}
