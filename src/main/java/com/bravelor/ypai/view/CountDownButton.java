/*
 * A compound view that requests an SMS verification code for a mobile number and then blocks
 * repeat requests with a visible seconds countdown. A click reads the number from the bound
 * EditText and validates it. It then either reports the remaining seconds or runs SendCodeTask,
 * and a success response starts the countdown. A background thread calls tick about every 50 ms
 * and posts messages to a Handler, which updates the button on the thread that built the view. On
 * construction, a countdown stored in preferences under need2CountDown and lastTime resumes with
 * the seconds still left.
 */
package com.bravelor.ypai.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.R;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.SendCodeTask;
import com.bravelor.ypai.proto.resp.RespUserInfo;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.PreferenceUtils;

public class CountDownButton extends LinearLayout{
	public interface CountDownListener {

	}

	private static int tickWhat; // 倒计时每秒发送一次
	private static int finishedWhat; // 走到终点 -->停止计时
	static {
		tickWhat = 0;
		finishedWhat = 1;
	}
	private String TAG="CountDownButton";
	private Button button;
	/**
	 * Counts 50 ms loop passes; every 20th pass counts as one second.
	 */
	long elapsedTicks;
	private Context hostContext;//该对象的宿主
	private int needCountDown=0;  //需要倒计时的秒数
	/**
	 * The timer loop runs while this stays true; the Handler clears it on the finish message.
	 */
	private boolean counting;
	/**
	 * Decremented on the timer thread and shown on the button by the Handler.
	 */
	long secondsLeft;
	private Thread timerThread;
	private String mobile;  //手机号码
	private String usage;   //验证码使用场景
	private EditText mobileEditText;
	private TextView promptTextView;
	private String promptText;

	CountDownHandler handler;

	public CountDownButton(final Context context,AttributeSet attr){
		super(context,attr);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_countdown_button, this);
		hostContext=context;

		handler = new CountDownHandler();

		// Resumes a countdown stored in preferences. Example: need2CountDown 60 with lastTime 20.5
		// s ago leaves 60 - 20 = 40 seconds after integer division. Zero, or a period already
		// elapsed, leaves the button idle.
		needCountDown=  (int) PreferenceUtils.getPreference(context, "need2CountDown", 0);
		Long currentTime=System.currentTimeMillis();
		Long lastTime=(Long) PreferenceUtils.getPreference(context, "lastTime", 0l);
		if(needCountDown>0){
			int secondsLeftToCountDown = needCountDown - (int)((currentTime - lastTime) / DateUtils.SECOND_IN_MILLIS);
			if(secondsLeftToCountDown > 0){
				counting = true;
				secondsLeft = secondsLeftToCountDown;
				// Handler messages are processed on this thread's looper, so they cannot run
				// before the constructor assigns button below.
				startCountDown();
			}
		}

		button = (Button) findViewById(R.id.tbn_count_down);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is re-read on every click; without a bound EditText, mobile stays
				// null and validation fails with a toast.
				if(mobileEditText != null) CountDownButton.this.mobile = mobileEditText.getText().toString().trim();
				if(checkCanRequest()){
					if(counting){
						Toast.makeText(context,secondsLeft +"s后重新获取", Toast.LENGTH_LONG).show();
					}else{
						requestSmsCode();
					}
				}
			}
		});
	}
	private boolean checkCanRequest(){
		if(!isMobileValid()) {
			return false;
		}
		return true;
	}

	/**
	 * 判断手机号码是否合法
	 */
	private boolean isMobileValid(){
		// matches requires the whole string to be exactly 11 digits beginning with 1; null or
		// empty input shows the same error toast.
		if(mobile == null || mobile.length() < 1 || !mobile.matches("1(\\d){10}")){
			Toast.makeText(hostContext, "手机号输入错误", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 请求短信验证码
	 */
	private void requestSmsCode(){
		LogUtil.log(TAG, "mobile = "+ mobile);
		LogUtil.log(TAG, "useage = "+ usage);
		SendCodeTask sendCodeTask = new SendCodeTask(hostContext, true, new SendCodeTask.Listener() {
			@Override
			public void onResult(String responseContent) {
				// A null response is ignored, leaving the button text as it was.
				if(responseContent != null){
					try{
						RespUserInfo respUserInfo = JSON.parseObject(responseContent, RespUserInfo.class);
						if (respUserInfo == null) {
							UserSession.getInstance().showToast(hostContext, "网络错误");
							button.setText("获取验证码");
							return;
						}
						// Only code 1 counts as success; any other code shows the server's message
						// and resets the button text.
						if (respUserInfo .getCode() != 1) {
							String errorInfo = respUserInfo.getMessage();
							UserSession.getInstance().showToast(hostContext, errorInfo);
							button.setText("获取验证码");
							return;
						}

						//返回1，则发送成功！
						UserSession.getInstance().showToast(hostContext, "发送成功，请留意手机短信");

						// Shows 60 at once while the timer starts at 59, so the first tick
						// message, about a second later, displays 59.
						button.setText("(60)重新获取");
						button.setTextColor(Color.GRAY);
						counting = true;
						secondsLeft = 59;
						startCountDown();
						if (promptTextView != null){
							promptTextView.setVisibility(View.VISIBLE);
							promptTextView.setText(promptText);
						}
					}catch (Exception e){
						UserSession.getInstance().showToast(hostContext, "网络错误");
					}

				}
			}
		});
		sendCodeTask.execute(mobile,usage);
	}

	public void startCountDown(){
		LogUtil.log(TAG,"in toCountDown...");
		// Each call starts a new thread; its loop ends only once counting becomes false.
		timerThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (counting) {

						// Subtracts tick's own run time from the 50 ms sleep so each pass lasts
						// close to 50 ms; a tick taking 50 ms or more skips the sleep.
						long base=System.currentTimeMillis();
						tick();
						long need2Wait=System.currentTimeMillis()-base;
						if(need2Wait<50) {
							try {
								Thread.sleep(50 - need2Wait);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		timerThread.start();
	}


	public void tick()
	{
		this.elapsedTicks += 1L;

		// Every 20th pass, about once a second. Example: starting from secondsLeft 3, it sends 3,
		// 2 and 1, then a finish message on the next second. Finish messages repeat each second
		// until the Handler clears counting.
		if (this.elapsedTicks % 20L == 0L)
		{
			if (this.secondsLeft > 0L)
			{
				Message msgTick = new Message();
				msgTick.what = tickWhat;
				Bundle bundle=new Bundle();
				bundle.putString("time",String.valueOf(this.secondsLeft));
				msgTick.setData(bundle);
				// The bundle carries the value before the decrement, so the button shows the
				// current second.
				handler.sendMessage(msgTick);
				this.secondsLeft -= 1L;
			}
			else
			{
				Message msgFinished=new Message();
				msgFinished.what=finishedWhat;
				Bundle bundle=new Bundle();
				bundle.putString("time",String.valueOf(this.secondsLeft));
				msgFinished.setData(bundle);
				handler.sendMessage(msgFinished);
			}

		}
	}

	/**
	 * Runs on the looper of the thread that created the view, so it can change the button. Tick
	 * messages disable clicks and show the seconds; the finish message stops the timer loop and
	 * restores the idle text, color and prompt.
	 */
	private class CountDownHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int message=msg.what;
			if (tickWhat == message){
				Bundle data = msg.getData();
				String time=data.getString("time");
				button.setText("(" + time + ")重新获取");
				button.setClickable(false);
				return;
			}
			if(finishedWhat==message){
				// Clearing counting ends the timer thread's loop and lets the next click send a
				// new code.
				counting=false;
				button.setText("获取验证码");
				button.setClickable(true);
				button.setTextColor(Color.WHITE);
				if (promptTextView != null) promptTextView.setText("验证码十分钟有效");
				return;
			}
		}
	}

	public Context getHostContext() {
		return hostContext;
	}

	public void setCountDownButtonListener(CountDownListener listener) {

	}

	public void setImageResource(int id){
		this.button.setBackgroundResource(id);
	}

	/**
	 * Only stores the view; the number is read from it on each click.
	 */
	public void setMobile(EditText mobileET) {
		this.mobileEditText = mobileET;
		LogUtil.log(TAG, "mobileET = " + mobileET);
	}

	/**
	 * After a successful send, the prompt view becomes visible with this text; its text is
	 * replaced when the countdown finishes.
	 */
	public void setPromptText(TextView promptTV, String promptText) {
		this.promptTextView = promptTV;
		this.promptText = promptText;
	}

	public void setTextViewText(String text){
		this.button.setText(text);
	}

	/**
	 * Passed to SendCodeTask as the second argument after the mobile number.
	 */
	public void setUsage(String usage) {
		this.usage = usage;
	}

	public void setHostContext(Context hostContext) {
		this.hostContext = hostContext;
	}
}
