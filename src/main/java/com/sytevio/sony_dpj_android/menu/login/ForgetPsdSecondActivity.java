/*
 * Second step of password recovery, where the user enters a phone number, an SMS code and a new
 * password twice. Tapping the code label checks the phone, posts getsecuritycode and, once the
 * server confirms, starts a background countdown. That countdown feeds the handler, which relabels
 * the code label each second and re-enables it at zero. Tapping the update label checks the form
 * and posts resetpassword with the password's MD5; on success flag is set, so the warn dialog's
 * sure button closes the screen. A global layout listener lifts the scroll view above the soft
 * keyboard while a password field has focus.
 */
package com.sytevio.sony_dpj_android.menu.login;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.IntConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.MD5Utils;
import com.sytevio.sony_dpj_android.utils.MatchUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码第二步
 */
public class ForgetPsdSecondActivity extends BaseActivity2 {

	private TextView tvCode;
	/**
	 * Seconds left in the SMS countdown; count() sets it on the main thread and its worker thread
	 * decrements it.
	 */
	private int count;
	private MyProgressDialog myProgressDialog;
	private WarnDialog warnDialog;
	private EditText etPhone;
	private EditText etMessageCode;
	private EditText etPassword;
	private EditText etRePsd;
	/**
	 * Set to 1 after a successful reset so that the next press of the warn dialog's sure button
	 * finishes the activity; that handler resets it to 0.
	 */
	private int flag;

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage edits tvCode there; arg1 carries the seconds remaining from count().
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.arg1 > 0) {
				tvCode.setText("重新获取(" + msg.arg1 + ")");
			} else {
				tvCode.setText("重新获取");
				tvCode.setClickable(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_psd_second);
		initView();
		initDialog();
		// 加入销毁List
		MyApplication.exitList.add(this);
	}

	private void initDialog() {
		//等待Dialog
		myProgressDialog = DialogUtil.createMyProgressDialog(this);
		//提示Dialog
		warnDialog = DialogUtil.createWarnDialog(this);
		warnDialog.setOnBtnSureClickedListener(new WarnDialog.OnBtnSureCallBack() {
			@Override
			public void btnSureClicked() {
				//更新密码
				if (flag == 1) {
					finish();
					flag = 0;
				}

			}
		});
	}

	private void initView() {
		//设置状态栏
		ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
		//关闭按钮点击事件
		ViewUtil.finishActivity(findViewById(R.id.forgetPsdSecondActivityIvBack), this);
		//手机号EditText
		etPhone = (EditText) findViewById(R.id.forgetPsdSecondActivityEtPhone);
		//验证码
		etMessageCode = (EditText) findViewById(R.id.forgetPsdSecondActivityEtMessageCode);
		//设置新密码
		etPassword = (EditText) findViewById(R.id.forgetPsdSecondActivityEtPassword);
		//确认新密码
		etRePsd = (EditText) findViewById(R.id.forgetPsdSecondActivityEtRePassword);
		//获取验证码
		initTvMessageClickedListener();
		//更新密码
		initTvUpdatePsdClickedListener();
		initScrollView();
	}

	/**
	 * scrollView
	 */
	private void initScrollView() {
		final ScrollView mScrllView = (ScrollView) findViewById(R.id.forgetPsdActivityScrollView);
		final View decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Acts only while a password field has focus; in any other case the margin set
				// earlier is left unchanged.
				if (etPassword.isFocused() || etRePsd.isFocused()) {
					// 应用可以显示的区域。此处包括应用占用的区域
					Rect rect = new Rect();
					decorView.getWindowVisibleDisplayFrame(rect);
					int screenHeight = decorView.getRootView().getHeight(); // 当前屏幕的高度
					// Height hidden below the visible frame, mostly the soft keyboard: for
					// example, a root of 1920 with a visible bottom of 1100 gives an 820 margin,
					// and 0 once the keyboard is gone.
					int heightDifference = screenHeight - rect.bottom;
					// This cast requires the scroll view's parent to be a LinearLayout.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mScrllView.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, heightDifference);
					mScrllView.requestLayout(); // 请求重新布局
				}
			}
		});
	}

	/**
	 * 更新密码
	 */
	private void initTvUpdatePsdClickedListener() {
		findViewById(R.id.forgetPsdSecondActivityTvUpdatePsd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePassword();
			}
		});
	}

	/**
	 * 更新密码
	 */
	private void updatePassword() {
		//手机号
		String phoneNum = etPhone.getText().toString().trim();
		//验证码
		String messageCode = etMessageCode.getText().toString().trim();
		//密码
		String password = etPassword.getText().toString().trim();
		//重复密码
		String rePassword = etRePsd.getText().toString().trim();
		//手机号判空
		if (phoneNum.length() == 0) {
			// Checks run in order and only the first failure is shown; the inputs were trimmed, so
			// spaces alone count as empty.
			warnDialog.show(StringConfig.noPhone);
		}
		//验证码判空
		else if (messageCode.length() == 0) {
			warnDialog.show(StringConfig.noMessage);
		}
		//密码判空
		else if (password.length() == 0) {
			warnDialog.show(StringConfig.noPassword);
		}
		//密码位数不够
		else if (password.length() < 4) {
			// The minimum of 4 is counted after trimming, and the trimmed repeat must then match
			// it exactly.
			warnDialog.show(StringConfig.lessPassword);
		}
		//确认密码和密码不同
		else if (!rePassword.equals(password)) {
			warnDialog.show(StringConfig.psdNotSame);
		} else {//发送请求

			myProgressDialog.show(StringConfig.updateCity);
			String url_update_password = "resetpassword";
			Map<String, String> map = new HashMap<>();
			//手机号
			map.put("user_mobile", phoneNum);
			//验证码
			map.put("security_code", messageCode);
			//密码
			map.put("pass_word", MD5Utils.toMD5Lower(password));

			// Only the lowercase MD5 hex of the password goes into the map, not the typed text.
			JwHttpUtil.post(url_update_password, false, map, new JwHttpUtil.JwHttpCallBack() {
				@Override
				public void netError() {
					myProgressDialog.cancel();
					warnDialog.show(StringConfig.netError);
				}

				@Override
				public void stringCallBack(String response) {
					myProgressDialog.cancel();
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Both keys fall back to -1, so a missing code or success flag leads to a
						// branch that shows the server's message.
						if (200 == jsonObject.optInt("code", -1)) {//请求成功

							if (jsonObject.optInt(StringConfig.jsonResIsSucceed, -1) == 0) {//更新密码成功
								flag = 1;
								warnDialog.show(StringConfig.updatePsdSucceed);
							} else {//更新密码失败
								warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
							}

						} else {//请求失败
							warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
						}

					} catch (JSONException e) {
						// An unparsable response only prints the stack trace; the progress dialog
						// was already cancelled above.
						e.printStackTrace();
					}
				}
			});


		}

	}

	private void initTvMessageClickedListener() {
		tvCode = (TextView) findViewById(R.id.forgetPsdSecondActivityTvGetCode);
		tvCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMessageCode();
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getMessageCode() {
		//手机号
		String phone = etPhone.getText().toString().trim();
		//手机号判断是否正确
		if (MatchUtil.isPhone(phone)) {
			myProgressDialog.show(StringConfig.updateCity);
			//获取验证码url
			String url_message_code = "getsecuritycode";
			Map<String, String> map = new HashMap<>();
			//手机号
			map.put("user_mobile", phone);
			//行为
			map.put("action", "reset");
			// Value for the "time" field: the lowercase MD5 of the concatenated lowercase MD5 of
			// characters 0–5 and of 6–10; substring(6, 11) throws unless the phone has at least 11
			// characters.
			String key = MD5Utils.toMD5Lower(MD5Utils.toMD5Lower(phone.substring(0, 6)) + MD5Utils.toMD5Lower(phone.substring(6, 11)));
			//key
			map.put("time", key);

			JwHttpUtil.post(url_message_code, false, map, new JwHttpUtil.JwHttpCallBack() {
				@Override
				public void netError() {
					myProgressDialog.cancel();
					warnDialog.show(StringConfig.netError);
				}

				@Override
				public void stringCallBack(String response) {
					LogUtil.d("===忘记密码页面===", "验证码:" + response);
					myProgressDialog.cancel();
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (200 == jsonObject.optInt("code", -1)) {//请求成功
							// Without a fallback, optInt returns 0 for a missing key, which also
							// takes the success branch here.
							if (jsonObject.optInt(StringConfig.jsonResIsSucceed) == 0) {//发送短信成功
								warnDialog.show(StringConfig.sendMessage);
								//自动消失
								warnDialog.setAutoCancel(true);
								// The countdown starts only after the server reports that the SMS
								// was sent.
								count();
							} else {//发送短信失败
								warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
							}
						} else {//请求失败
							warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});


		} else {
			warnDialog.show(StringConfig.notPhoneNum);
		}

	}

	private void count() {
		// Stays unclickable until the handler receives arg1 0; each call restarts the count from
		// IntConfig.count.
		tvCode.setClickable(false);
		count = IntConfig.count;
		new Thread() {
			@Override
			public void run() {
				super.run();

				try {
					// The decrement comes before sending, so with IntConfig.count at 3 the
					// messages carry 2, 1 and 0, one second apart, and the last one re-enables the
					// label.
					while (count > 0) {
						count--;

						Message message = Message.obtain();
						message.arg1 = count;
						handler.sendMessage(message);

						Thread.sleep(1000);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
