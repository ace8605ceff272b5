package com.sytevio.sony_dpj_android.old;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class VolleyHandler {

	private Context mContext;
	private int httpMethod = Method.GET;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private OnHttpResponseListener mOnHttpResponseListener;

	public VolleyHandler(Context context) {
		mContext = context;

		mQueue = Volley.newRequestQueue(mContext);
	}

	/**
	 * 设置Http请求Method. <br/>
	 * Method_GET 0 <br/>
	 * Method_POST 1 <br/>
	 */
	public void setHttpMethod(int httpMethod){
		this.httpMethod = httpMethod;
	}

	public void setOnHttpResponseListener(OnHttpResponseListener onHttpResponseListener) {
		mOnHttpResponseListener = onHttpResponseListener;
	}

	public void doStringRequest(final UrlHandler url) {
		if (httpMethod == Method.GET) {
			stringRequest = new StringRequest(url.toGetString(), responseListener, responseErrorListener);
		} else if (httpMethod == Method.POST) {
			stringRequest = new StringRequest(Method.POST, url.toPostString(), responseListener, responseErrorListener){
				protected Map<String,String> getParams()throws AuthFailureError{
					return url.getHttpParams();
				}
			};
		}

		// 设置超时时间和重试机制
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
		mQueue.start(); // again, if an earlier request of this handler stopped the queue
		mQueue.add(stringRequest);
	}

	public void cancel() {
		stringRequest.cancel();
		mQueue.stop();
	}

	private Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			mQueue.stop();
			if (mOnHttpResponseListener != null) {
				mOnHttpResponseListener.onResponse(response);
			}
		}
	};

	private Response.ErrorListener responseErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			mQueue.stop();
			if (mOnHttpResponseListener != null) {
				mOnHttpResponseListener.onErrorResponse(error);
			}
		}
	};

	public interface OnHttpResponseListener {
		void onResponse(String response);

		void onErrorResponse(VolleyError error);
	}

	/**
	 * 判断网络是否可连接
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobIfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobIfo != null && mobIfo.getState() == NetworkInfo.State.CONNECTED) {
				result = true;
			} else {
				NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
					result = true;
				}
			}
			if (!result) {
				Log.i("http", "网络连接不可用，请您先连接到网络");
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
