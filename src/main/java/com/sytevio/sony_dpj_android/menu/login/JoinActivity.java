/*
 * Shows the activity_join2 layout and registers itself in MyApplication.exitList; it extends
 * AppCompatActivity directly rather than BaseActivity2.
 */
package com.sytevio.sony_dpj_android.menu.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;

public class JoinActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join2);
		// 加入销毁List
		MyApplication.exitList.add(this);
	}
}
