/*
 * Sends form-encoded POST requests through OkHttpUtils and hands the reply text to a
 * JwHttpCallBack. Each overload builds the URL by appending the path to NetConfig.head, and it
 * first swaps in a placeholder head when that value does not begin with "http". The first overload
 * always puts an empty ticket into the caller's map; the others put the stored ticket only when
 * isNeedTicket is true. The first two overloads pass any body straight to stringCallBack. The
 * Context overload parses it first: code 408 clears the stored ticket, warns and calls
 * exitSucceed, and a non-JSON body shows a service error, both without calling the callback.
 */
package com.sytevio.sony_dpj_android.http_utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.inter.LoginSuccessCallBack;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于OkHttp3 封装的网络请求工具
 */
public class JwHttpUtil {
    /**
     * At most one of the two methods runs per request, and neither runs when the callback passed
     * is null.
     */
    public interface JwHttpCallBack {
        /**
         * 请求成功时的操作，参数"string"为服务器返回的字符串
         */
        public void stringCallBack(String string);

        /**
         * 网络请求失败时的处理
         */
        public void netError();
    }


    /**
	 * OkhttpUtils3封装
	 * 
	 * @param path
	 * @param map
	 * @param jwHttpCallBack
	 */
	public static synchronized void post(String path, Map<String, String> map, final JwHttpCallBack jwHttpCallBack) {
        // 服务器地址无效时改用占位地址
        if (!NetConfig.head.startsWith("http")) {
            NetConfig.head = "http://nopath/";
        }
		// The path is concatenated with no separator, so head is expected to end with "/" as the
		// placeholder does.
		String url = NetConfig.head + path;
		Log.i("=========path==========",url);
		LogUtil.d("===Util====", "=============>head:"+url);
		// The caller's map is modified: its ticket entry is set to an empty string, replacing any
		// value it held, so the map must accept put.
		map.put("ticket", "");
		PostFormBuilder client = OkHttpUtils.post().addHeader("Connection", "close");
		client.url(url).params(map).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				if (jwHttpCallBack != null) {
					jwHttpCallBack.netError();
				}
				e.printStackTrace();
			}

			@Override
			public void onResponse(String string, int id) {
				Log.d("网络请求", "onResponse: " + string);
				if (jwHttpCallBack != null) {
					// The body is passed on whatever its code field holds, 408 included.
					jwHttpCallBack.stringCallBack(string);
				}
			}
		});
	}


	/**
     * OkhttpUtils3封装
	 * @param isNeedTicket 为true时，向参数中添加={"ticket",SPUtil.getString(StringConfig.ticket)}
     * @param path
     * @param params
     * @param jwHttpCallBack
     */
	public static synchronized void post(String path,boolean isNeedTicket, Map<String, String> params, final JwHttpCallBack jwHttpCallBack) {


        // 服务器地址无效时改用占位地址
        if(!NetConfig.head.startsWith("http")){
            NetConfig.head= "http://nopath/";
        }
		// The class-level lock from synchronized makes all three overloads take turns over this
		// check-and-replace of NetConfig.head.
		String url = NetConfig.head + path;
		LogUtil.d("===Util====", "=============>head:"+url);
        if(isNeedTicket){
            // The stored ticket is read at send time and stays in the caller's map after the call.
            params.put("ticket",SPUtil.getString(StringConfig.ticket));
        }
		PostFormBuilder client = OkHttpUtils.post().addHeader("Connection", "close");

		client.url(url).params(params).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				if (jwHttpCallBack != null) {
					jwHttpCallBack.netError();
				}
				e.printStackTrace();
			}

			@Override
			public void onResponse(String string, int id) {
				Log.d("网络请求", "onResponse: " + string);
				if (jwHttpCallBack != null) {
					jwHttpCallBack.stringCallBack(string);
				}
			}
		});
	}


    /**
     *
     * @param context 目的：新建WarnDialog
     * @param path
     * @param isNeedTicket
     * @param params
     * @param jwHttpCallBack
     */
    public static synchronized void post(final Context context, final Dialog myProgressDialog, String path,boolean isNeedTicket, Map<String, String> params, final JwHttpCallBack jwHttpCallBack) {
        // 服务器地址无效时改用占位地址
        if(!NetConfig.head.startsWith("http")){
            // context is used only to build WarnDialogs in the reply handler; myProgressDialog may
            // be null and is cancelled here only on the paths that skip the callback.
            NetConfig.head= "http://nopath/";
        }
        String url = NetConfig.head + path;
        LogUtil.d("===Util====", "=============>head:"+url);
        if(isNeedTicket){
            params.put("ticket",SPUtil.getString(StringConfig.ticket));
        }
        PostFormBuilder client = OkHttpUtils.post().addHeader("Connection", "close");
        client.url(url).params(params).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (jwHttpCallBack != null) {
                    jwHttpCallBack.netError();
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(String string, int id) {
                Log.d("网络请求", "onResponse: " + string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    //如果ticket过期，或用户未登录
                    if(408 == jsonObject.optInt("code", -1)){
                        // optInt falls back to -1 for a missing code, so {"code":408} takes this
                        // branch while {"code":200} or {} goes to the callback.
                        if(myProgressDialog!=null){
                            myProgressDialog.cancel();
                        }
                        WarnDialog warnDialog = DialogUtil.createWarnDialog(context);
                        // The stored ticket is checked before it is cleared below: empty means the
                        // user never logged in, otherwise it expired; clearing first would always
                        // show notLogin.
                        if("".equals(SPUtil.getString(StringConfig.ticket))){
                            warnDialog.show(StringConfig.notLogin);
                        }else{
                            warnDialog.show(StringConfig.ticketOverTime);
                        }
                        SPUtil.putString(StringConfig.ticket, "");
                        if(ManageActivity2.instance!= null){
                            LoginSuccessCallBack loginSuccessCallBack = ManageActivity2.instance;
                            // When the static instance is set, the main activity is told through
                            // LoginSuccessCallBack to handle the logout.
                            loginSuccessCallBack.exitSucceed();
                        }
                    }else{
                        if (jwHttpCallBack != null) {
                            jwHttpCallBack.stringCallBack(string);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(myProgressDialog!=null){
                        myProgressDialog.cancel();
                    }
                    // A body that is not JSON is reported as a service error, and the callback is
                    // not called.
                    WarnDialog warnDialog = DialogUtil.createWarnDialog(context);
                    warnDialog.show(StringConfig.serviceError);
                }

            }
        });
    }


}
