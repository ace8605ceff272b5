/*
 * Holds the QQ app id and key; ShareUitl passes appid to Tencent.createInstance.
 */
package com.sytevio.sony_dpj_android.qqapi;

public interface Constants {
	/**
	 * 腾讯QQ分享
	 */
	public static final String appid = "YOUR_QQ_APP_ID";
	public static final String appKey = "YOUR_QQ_APP_KEY";

}
