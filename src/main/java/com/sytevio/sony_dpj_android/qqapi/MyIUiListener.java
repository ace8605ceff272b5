/*
 * Reports how a QQ share ended by showing a MyToast with a fixed message for completion, error or
 * cancel, ignoring the result object and UiError.
 */
package com.sytevio.sony_dpj_android.qqapi;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class MyIUiListener implements IUiListener {

	private Context context;

	public MyIUiListener(Context context) {
		this.context = context;
	}

	@Override
	public void onComplete(Object object) {
		new MyToast(context).show("分享成功");
	}

	@Override
	public void onError(UiError error) {
		new MyToast(context).show("分享失败");
	}

	@Override
	public void onCancel() {
		new MyToast(context).show("取消了分享");
	}
}
