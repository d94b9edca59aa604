package com.bravelor.ypai.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.R;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.UserBalanceTask;
import com.bravelor.ypai.proto.resp.RespUserInfo;
import com.bravelor.ypai.proto.resp.vo.UserInfo;
import com.bravelor.ypai.ui.activity.EmBodyActivity;
import com.bravelor.ypai.ui.activity.FriendActivity;
import com.bravelor.ypai.ui.activity.LoginActivity;
import com.bravelor.ypai.ui.activity.NotecaseActivity;
import com.bravelor.ypai.ui.activity.UserMessageActivity;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.TextImageUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 我的: the user's name, avatar and id, the coin balance with its value in yuan, and the entries to
 * the wallet (withdrawal), the bills, the invites and the account.
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * Other screens post here without a null check, also while this page has no view yet (the
     * pager keeps only the pages next to the shown one), so it is set in the constructor, which
     * MainActivity runs when it builds its pages.
     * what 0: "nickName" and "headUrl" after WeChat is bound (UserMessageActivity).
     * what 1: "msg_balance", the coin balance left after a withdrawal, as text (EmBodyActivity).
     * what 2: "msg_wechat_code", the WeChat authorisation code (WXEntryActivity).
     */
    public static Handler messageHandler;

    private View rootView;
    private Context context;

    private SimpleDraweeView avatarView;
    private TextView nicknameText;
    private TextView userIdText;
    private TextView balanceText;
    private TextView moneyText;
    private LinearLayout walletLayout, billsLayout, inviteLayout, accountLayout;

    public MeFragment() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 0:
                        showWeChatUser(data.getString("nickName"), data.getString("headUrl"));
                        break;
                    case 1:
                        try {
                            showBalance(Double.valueOf(data.getString("msg_balance")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // The same code reaches UserMessageActivity through EventBus, which binds
                        // it and then sends what 0. Binding here too would bind it twice.
                        LogUtil.debug("MeFragment", "wechat code received");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initViews() {
        context = getActivity();

        avatarView = rootView.findViewById(R.id.iv_me_avatar);
        nicknameText = rootView.findViewById(R.id.tv_me_nickname);
        userIdText = rootView.findViewById(R.id.tv_me_user_id);
        balanceText = rootView.findViewById(R.id.tv_me_balance);
        moneyText = rootView.findViewById(R.id.tv_me_money);

        walletLayout = rootView.findViewById(R.id.ll_me_wallet);
        walletLayout.setOnClickListener(this);
        billsLayout = rootView.findViewById(R.id.ll_me_bills);
        billsLayout.setOnClickListener(this);
        inviteLayout = rootView.findViewById(R.id.ll_me_invite);
        inviteLayout.setOnClickListener(this);
        accountLayout = rootView.findViewById(R.id.ll_me_account);
        accountLayout.setOnClickListener(this);
    }

    /**
     * Name, avatar and id of the logged-in user. The name is the WeChat nickname once WeChat is
     * bound, otherwise the phone number with its middle four digits masked.
     */
    private void showUserInfo() {
        UserInfo userInfo = UserSession.getInstance().getUserInfo(context);
        String name = userInfo.getNickname();
        if (TextImageUtils.isBlank(name) && userInfo.getMobileNum() != null) {
            name = userInfo.getMobileNum().replaceAll("(\\d{3})(\\d{4})(\\d{4})", "$1****$3");
        }
        nicknameText.setText(name);
        userIdText.setText("ID：" + userInfo.getId());
        if (!TextImageUtils.isBlank(userInfo.getHeadImg())) {
            TextImageUtils.loadImage(avatarView, userInfo.getHeadImg(), 100, 100);
        }
    }

    private void showWeChatUser(String nickName, String headUrl) {
        if (rootView == null) {
            return;
        }
        if (!TextImageUtils.isBlank(nickName)) {
            nicknameText.setText(nickName);
        }
        if (!TextImageUtils.isBlank(headUrl)) {
            TextImageUtils.loadImage(avatarView, headUrl, 100, 100);
        }
    }

    /**
     * Coins as the wallet shows them, and their value in yuan: 1000 coins make one yuan, rounded
     * half up to two decimals, so 12345.0 shows 12.35.
     */
    private void showBalance(double balance) {
        if (rootView == null) {
            return;
        }
        balanceText.setText(balance + "");
        BigDecimal money = new BigDecimal(balance).divide(new BigDecimal(1000), 2, RoundingMode.HALF_UP);
        moneyText.setText("≈" + money + "元");
    }

    private void loadBalance() {
        new UserBalanceTask(context, false, new UserBalanceTask.Listener() {
            @Override
            public void onResult(String result) {
                if (result == null) {
                    return;
                }
                RespUserInfo resp = JSON.parseObject(result, RespUserInfo.class);
                if (resp == null) {
                    return;
                }
                if (resp.getCode() == 1) {
                    showBalance(resp.getData().getUserAccount().getBalance());
                } else if (resp.getCode() == 999) {
                    // Same as the other tabs: the login has expired, so the user logs in again.
                    UserSession.getInstance().showToast(context, resp.getMessage());
                    startActivity(new Intent(context, LoginActivity.class));
                    getActivity().finish();
                } else {
                    UserSession.getInstance().showToast(context, resp.getMessage());
                }
            }
        }).execute();
    }

    public void openActivity(Class<?> activity) {
        Intent intent = new Intent(context, activity);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_me_wallet:
                openActivity(EmBodyActivity.class);
                break;
            case R.id.ll_me_bills:
                openActivity(NotecaseActivity.class);
                break;
            case R.id.ll_me_invite:
                openActivity(FriendActivity.class);
                break;
            case R.id.ll_me_account:
                openActivity(UserMessageActivity.class);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached view, as on the other tabs: found and bound once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_me, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is reached only when logged in (MainActivity's gate), but its view can be made
        // earlier as a neighbour of the shown page. Reloading on every resume shows coins earned
        // and a login made since.
        if (UserSession.getInstance().isLoggedIn(context)) {
            showUserInfo();
            loadBalance();
        }
    }
}
