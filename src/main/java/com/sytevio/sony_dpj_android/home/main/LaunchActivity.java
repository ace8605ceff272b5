/*
 * Shows the launch screen and decides which screen opens next. On first run (read_privacy unset in
 * the "data" preferences) getPrivacyPolicy runs alone: it sends the stored policy version and
 * saves any newer version, URL and text. On later runs it starts the QbSdk browser core and, if
 * NetConfig.isGetHead is set, downloads a text file whose content becomes NetConfig.head. One
 * second later it either falls back to a fixed base address or calls loadImage to show a splash
 * picture. Most paths end in toHomeActivity, which compares the stored version_name with the app's
 * version name and opens ManageActivity2 or PrivacyPolicyActivity.
 */
package com.sytevio.sony_dpj_android.home.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.http_utils.ImageLoadUtil;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.menu.login.PrivacyPolicyActivity;
import com.sytevio.sony_dpj_android.utils.FileUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.VersionUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */

public class LaunchActivity extends AppCompatActivity {

    private BitmapUtils bitmapUtils;

    private ImageView ivStart;
    private ImageView ivPic;
    private boolean loadPrivacy = true;
    /**
     * 0 means idle and 1 means a privacy request is running; only getPrivacyPolicy reads or writes
     * it.
     */
    private int loadPrivacyStatus = 0;
    /**
     * Resolved when the field is initialised, before onCreate, so MyApplication.getContext() must
     * already be usable when the activity is constructed; holds read_privacy, privacy_policy_* and
     * version_name.
     */
    SharedPreferences sp = MyApplication.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);

    /**
     * Runs on every focus gain and stores the system status_bar_height dimen under stateHeight; if
     * the resource id is 0 nothing is stored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");

            if (resourceId>0){
                int statesHeight = getResources().getDimensionPixelSize(resourceId);

                // Below KitKat the translucent status flag set in onCreate does not exist, so the
                // layout is not drawn under the status bar and the stored height is 0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    statesHeight = 0;
                }
                SPUtil.putInt("stateHeight", statesHeight);
            }
        }
    }

    /**
     * Marks the KitKat-only FLAG_TRANSLUCENT_STATUS use for lint; it adds no runtime version
     * check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //状态栏会覆盖着布局
        getWindow().addFlags(WindowManager.LayoutParams.
                FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_launch);
        //初次运行应用
        if (!sp.getBoolean("read_privacy",false)) {
            // If the privacy notice has not been read yet, the browser core, base address download
            // and splash image are all skipped. The current policy version is fetched and stored
            // first; toHomeActivity then routes by stored version name.
            getPrivacyPolicy();
        } else {
            //加载腾讯浏览器
            QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    LogUtil.d("@@@");
                }

                @Override
                public void onViewInitFinished(boolean b) {
                    //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                    LogUtil.d("@@@" + b);
                }
            });
            if(NetConfig.isGetHead){
                final HttpUtils httpUtils = new HttpUtils();
                // The old copy is deleted first because the download is started with resume
                // enabled, which would otherwise continue from a stale file.
                final String path = getCacheDir() + "/dpj_app_IF.html";//缓存路径

                File file = new File(path);
                if (file.exists()) { //如果存在则删除这个文件
                    file.delete();
                }
                // The download is asynchronous, so the one-second check below can run before it
                // finishes and then sees whatever NetConfig.head held before.
                httpUtils.download("https://pro.sony.com.cn/cn/dpj_app_IF.html",
                        path,
                        true,//如果目标文件存在，接着未完成的部分继续下载。服务器不支持
                        // RANGE时将从新下载。
                        true,
                        new RequestCallBack<File>() {

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                String s = FileUtil.ReadTxtFile(path);
                                LogUtil.d("===备用接口===", "======iiii:" + s);
                                NetConfig.head = s;
                                if ("".equals(NetConfig.head) || !NetConfig.head.startsWith("http")) {
                                    s = "http://nopath/";
                                    NetConfig.head = s;
                                }
                                NetConfig.appUrl = NetConfig.head + "html/share.html";
                                // s is saved after the correction, so the stored value always
                                // equals NetConfig.head.
                                SPUtil.putString(StringConfig.head, s);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // On failure only head is corrected; appUrl and the stored
                                // preference keep their previous values.
                                if ("".equals(NetConfig.head) || !NetConfig.head.startsWith("http")) {
                                    NetConfig.head = "http://nopath/";
                                }

                            }
                        });
            }

            ivStart = (ImageView) findViewById(R.id.launchStart);
            ivPic = (ImageView) findViewById(R.id.launchPic);
            bitmapUtils = new BitmapUtils(this);
            ImageLoadUtil.initBitmapUtil(bitmapUtils);

            //延迟加载启动界面
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Without a usable base address the splash image request is skipped and the
                    // next screen opens after 200 ms.
                    if ("".equals(NetConfig.head) || !NetConfig.head.startsWith("http")) {
                        NetConfig.head = "http://nopath/";
                        NetConfig.appUrl = NetConfig.head + "html/share.html";
                        toHomeActivity(200);
                    } else {
                        //得到首页图片
                        loadImage();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Posts "getstartimage" with no parameters. Only a JSON reply with code 200 and a non-empty
     * image_url shows a picture; every other reply, a parse error or a network error leaves after
     * 200 ms.
     */
    private void loadImage() {
        Map<String,String> map=new HashMap<>();
        JwHttpUtil.post("getstartimage", map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                toHomeActivity(200);
            }

            @Override
            public void stringCallBack(String data) {
                LogUtil.d("===启动页===", "=====>" +data);
                try {
                    JSONObject jo = new JSONObject(data);
                    if (200 == jo.optInt("code")) {
                        String imageUrl = jo.optString("image_url");
                        if (imageUrl != null && imageUrl.length() > 0) {
                            MyApplication.imageLoader.displayImage(imageUrl, ivPic, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    toHomeActivity(200);
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // Fades ivStart from opaque to transparent over 500 ms;
                                    // setFillAfter keeps it transparent. The screen then leaves
                                    // 2500 ms after the load finished, so the picture stays
                                    // visible about 2 s after the fade.
                                    AlphaAnimation alphaAnimation =new AlphaAnimation(1,0);
                                    alphaAnimation.setDuration(500);
                                    alphaAnimation.setFillAfter(true);
                                    ivStart.startAnimation(alphaAnimation);
                                    toHomeActivity(2500);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        } else {
                            toHomeActivity(200);
                        }
                    } else {
                        toHomeActivity(200);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toHomeActivity(200);
                }

            }
        });

    }

    private void getPrivacyPolicy() {
        // loadPrivacyStatus 1 marks a request in flight, so repeated calls send only one request.
        // It is reset after a response, but not on netError, which goes on to the next screen.
        if(loadPrivacyStatus != 1){
            loadPrivacyStatus = 1;
            // "0" is sent when no version has been stored yet.
            String version = sp.getString("privacy_policy_version", "0");
            Map<String,String> map=new HashMap<>();
            map.put("version",version);
            JwHttpUtil.post("getPrivacyPolicy", true, map, new JwHttpUtil.JwHttpCallBack() {
                @Override
                public void netError() {
                    toHomeActivity(200);
                }

                @Override
                public void stringCallBack(String response) {
                    LogUtil.d("===manage===", "=====>检查隐私政策的更新:" + response);
                    try {
                        JSONObject jo = new JSONObject(response);
                        // getBoolean and getString throw if a key is missing; the catch then skips
                        // navigation, and only the status reset below runs.
                        boolean flag = jo.getBoolean("flag");
                        //判断是否有新的隐私政策更新
                        if(!flag){ //如果有新的隐私政策则保存到sp里面
                            sp.edit()
                                    .putString("privacy_policy_version", jo.getString("version"))
                                    .putString("privacy_policy_url", jo.getString("url"))
                                    .putString("privacy_policy_content", jo.getString("text"))
                                    .apply();
                        }
                        loadPrivacy = true;
                        //加载首页
                        toHomeActivity(200);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after both a parsed reply and a JSON error, so a later call can send
                    // a new request.
                    loadPrivacyStatus = 0;
                }
            });
        }
    }

    /**
     * delayMillis is the delay in milliseconds before leaving this screen. The main screen opens only when
     * the stored version_name equals the current version name. Otherwise the privacy page is shown
     * and given that version.
     */
    private void toHomeActivity(int delayMillis){
        // Both branches post a runnable after delayMillis that starts the target, applies the
        // right_in/left_out transition and finishes this activity, so the launch screen is not
        // kept in the back stack.
        final String version = VersionUtil.getVersionName(this);
        String version_name = sp.getString("version_name", "");
        if (version_name.equals(version)) {//如果是最新的版本直接加载主页
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    Intent intent = new Intent(LaunchActivity.this,ManageActivity2.class);
                    LaunchActivity.this.startActivity(intent);
                    LaunchActivity.this.overridePendingTransition(R.anim.right_in,R.anim.left_out);
                    LaunchActivity.this.finish();
                }
            }, delayMillis);
        } else {//如果不是最新的版本则跳转到隐私政策页面
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    Intent intent = new Intent(LaunchActivity.this,PrivacyPolicyActivity.class);//跳转到隐私首页
                    intent.putExtra("version",version);
                    LaunchActivity.this.startActivity(intent);
                    LaunchActivity.this.overridePendingTransition(R.anim.right_in,R.anim.left_out);
                    LaunchActivity.this.finish();
                }
            }, delayMillis);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
