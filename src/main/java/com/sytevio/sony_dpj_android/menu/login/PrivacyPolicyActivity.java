/*
 * Shows the privacy policy screen, in one of two modes chosen by the "version" extra. With no
 * version it is a plain viewer with a back button. With a version it shows agree and refuse
 * buttons, and agree stays disabled during a countdown. A background thread sends the remaining
 * count to a main-thread Handler, which relabels the button and enables it at zero. Agreeing
 * stores the version and a read flag in the "data" preferences and opens ManageActivity2. Tapping
 * the policy text fetches the policy, caches it and opens it in a web view.
 */
package com.sytevio.sony_dpj_android.menu.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicyActivity extends BaseActivity2 implements View.OnClickListener {

    ImageView btn_back;
    TextView txtPrivacyPolicy;
    LinearLayout layoutBtn; // version为空时隐藏
    Button btnAgree; // 同意
    Button btnRefuse; // 不同意
    /**
     * The thread decrements before sending, so the labels run from 10 down to 1 a second apart,
     * and the message with 0 enables the button about ten seconds after the first.
     */
    int count = 11; // 倒计时按钮的次数
    /**
     * Set to 1 while a getPrivacyPolicy request is in flight and back to 0 on network error or
     * after the response, so repeated taps cannot start overlapping requests.
     */
    int loadPrivacyStatus = 0; // 0 : 请求隐私政策的数据状态[没有请求]
    /**
     * Uses the application context, so the preferences are usable in a field initializer before
     * onCreate runs; the same "data" file holds the privacy policy keys and the agreed
     * version_name.
     */
    SharedPreferences sp = MyApplication.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);

    String version = ""; // [version_name]

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so the
     * countdown thread's messages are handled on the UI thread where changing the button is
     * allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 > 0) {
                btnAgree.setText("同意" + "(" + msg.arg1 + ")");
            } else {
                btnAgree.setText("同意");
                btnAgree.setEnabled(true);
                btnAgree.setTextColor(Color.WHITE);
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // （manage）
        version = getIntent().getStringExtra("version"); // 获取[点击声明后]，传过来的字段[可能是null、空、其他]
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // （布局控件）
        btn_back = findViewById(R.id.btn_return);
        btn_back.setOnClickListener(this);
        layoutBtn = findViewById(R.id.layout_btn);
        btnAgree = findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(this);
        btnRefuse = findViewById(R.id.btn_refuse);
        btnRefuse.setOnClickListener(this);
        // （初始化数据）
        sp.getString("privacy_policy_url", "");
        txtPrivacyPolicy = findViewById(R.id.text_privacy_policy);
        // 接口：getPrivacyPolicy
        txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPrivacyPolicy();
            }
        });
        // 布局[tvStateBar]的高度
        initTvStateBarHeight();
        MyApplication.exitList.add(this);
        // 初始化[某些按钮的视图]
        initButton();
    }

    /**初始化[某些按钮的视图]**/
    private void initButton() {
        // 两种情况
        // 1、version：null或""
        // 2、version：不为null且不为""
        if (version == null || "".equals(version)) {
            // Viewing mode: only the back button is offered, and no countdown is started.
            layoutBtn.setVisibility(View.GONE);
            btn_back.setVisibility(View.VISIBLE);
        } else {
            btn_back.setVisibility(View.GONE);
            layoutBtn.setVisibility(View.VISIBLE);
            // 初始化“确定”：[启用状态] = false
            btnAgree.setEnabled(false);
            // 初始化“确定”：[启用状态]的[按钮样式颜色]
            btnAgree.setTextColor(getResources().getColor(R.color.theme_gray));

            // [监听]“确定”按钮的按下状态的变化
            btnAgree.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // 按下：弱色
                        btnAgree.setTextColor (Color.argb(100, 255, 255, 255));
                    } else {
                        // 松开：浅色
                        btnAgree.setTextColor (Color.WHITE);
                    }
                    // Returning false leaves the touch unconsumed, so the click listener still
                    // receives the tap; this only swaps the text colour while pressed.
                    return false;
                }
            });

            // 开始倒计时“确定”按钮，且使其为[未启用状态]
            count();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // 返回/不同意
            case R.id.btn_return:
            // Back and refuse share one path, both finishing with RESULT_OK.
            case R.id.btn_refuse:
                exit();
                break;
            // 同意
            case R.id.btn_agree:
                // [x5内核初始化]
                QbSdk.initX5Environment(getApplicationContext(),  new QbSdk.PreInitCallback() {
                    @Override
                    public void onCoreInitFinished() {
                        LogUtil.d("@@@");
                    }
                    @Override
                    public void onViewInitFinished(boolean isX5) {
                        LogUtil.d("@@@" + isX5);
                    }
                });
                // （manage）
                startActivity(new Intent(this, ManageActivity2.class));
                // [过渡动画]
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // 覆盖[version_name]
                sp.edit().putString("version_name", version).putBoolean("read_privacy", true).apply();
                // （finish）
                finish();
                break;

            default:
                break;

        }
    }

    // 设置状态栏占位的高度
    private void initTvStateBarHeight() {
        // TextView tvStateBar
        TextView tvStateBar = findViewById(R.id.tvStateBar);
        // 布局参数
        ViewGroup.LayoutParams params = tvStateBar.getLayoutParams();
        // 赋值
        params.height = SPUtil.getInt(StringConfig.stateBarHeight);
        // 再设置
        tvStateBar.setLayoutParams(params);
    }

    /**
     * 这是一个触发“确定”的倒计时效果按钮的方法
     */
    private void count() {
        // 禁用按钮
        btnAgree.setEnabled(false);

        // 开启线程
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Because count is decremented inside the loop, the last pass sends arg1 = 0
                    // and then sleeps once more before the loop exits.
                    while(count > 0) {
                        count --;

                        Message message = Message.obtain();
                        message.arg1 = count;

                        handler.sendMessage(message);
                        // 该线程进入休眠状态
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the countdown early; unless the 0 message was already
                    // sent, the agree button stays disabled.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**android自带的返回键*/
    @Override
    public void onBackPressed() {
        // The system back key reports RESULT_OK as well, the same result as exit(), so the caller
        // cannot tell back from refuse.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**函数抽取[退出该活动]**/
    private void exit() {
        setResult(RESULT_OK);
        finish();
    }

    /**获取隐私政策**/
    private void getPrivacyPolicy() {
        if (loadPrivacyStatus == 1) {
            return;
        }
        loadPrivacyStatus = 1;
        // sp：[隐私政策--版本号]
        String version = sp.getString("privacy_policy_version", "0");
        Map<String, String> subParams = new HashMap<>();
        subParams.put("version", version);
        JwHttpUtil.post("getPrivacyPolicy", true, subParams, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                loadPrivacyStatus = 0;
            }
            @Override
            public void stringCallBack(String string) {
                LogUtil.d("===manage===", "=====>检查隐私政策的更新:" + string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // When flag is false, the returned version, url and text replace the cached
                    // copies; in both cases the url from this response is the one opened.
                    if (!jsonObject.getBoolean("flag")) {
                        sp.edit().putString("privacy_policy_version", jsonObject.getString("version"))
                                .putString("privacy_policy_url", jsonObject.getString("url"))
                                .putString("privacy_policy_content", jsonObject.getString("text")).apply();
                    }
                    // 打开隐私政策网页
                    startActivity(new Intent(PrivacyPolicyActivity.this, PrivacyPolicyWebViewActivity.class).putExtra("url", jsonObject.getString("url")));
                } catch (JSONException e) {
                    // If parsing fails, no web view is opened, but the status is still reset on
                    // the next line so the text can be tapped again.
                    e.printStackTrace();
                }
                loadPrivacyStatus = 0;
            }
        });
    }
}
