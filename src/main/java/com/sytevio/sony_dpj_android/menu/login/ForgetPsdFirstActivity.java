/*
 * First password-recovery screen: it sets the status bar height, wires the back icon through
 * ViewUtil.finishActivity, and registers itself in MyApplication.exitList; its get-code button
 * only opens the second step.
 */
package com.sytevio.sony_dpj_android.menu.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

/**
 * 忘记密码第一步
 */
public class ForgetPsdFirstActivity extends BaseActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_psd_first);
		initView();
		// 加入销毁List
		MyApplication.exitList.add(this);
	}

	private void initView() {
		//设置状态栏
		ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
		//关闭按钮点击事件
		ViewUtil.finishActivity(findViewById(R.id.forgetPsdActivityIvBack), this);
		//获取验证码点击事件
		findViewById(R.id.forgetPsdActivityIvGetCode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the second step with no extras, because that screen asks for the phone
				// number itself; finish() is not called, so this screen stays beneath it on the
				// back stack.
				startActivity(new Intent(ForgetPsdFirstActivity.this, ForgetPsdSecondActivity.class));
			}
		});
	}
}
