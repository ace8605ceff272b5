/*
 * Runs the registration screen. It checks the form in a fixed order, asks the server for an SMS
 * code and posts the sign-up, and reports every outcome through one shared WarnDialog. A
 * successful code request starts a countdown on a worker thread. Each tick goes through the
 * handler, which shows the seconds left on the code view and makes it clickable again at zero. The
 * city comes back from SelectCityActivity through onActivityResult and fills cityId, which join
 * requires. After a successful sign-up, flag makes the dialog's confirm button call
 * ManageActivity2.loginSucceed, close LoginActivity and close this screen.
 */
package com.sytevio.sony_dpj_android.menu.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.menu.personal_center.SelectCityActivity;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.MD5Utils;
import com.sytevio.sony_dpj_android.utils.MatchUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivityNext extends BaseActivity2 implements View.OnClickListener {
    private ImageView btn_agree;
    private TextView  txt_privacy_policy;
    private TextView  txt_alter;

    private EditText       etPhone;
    private EditText       etMessageCode;
    private EditText       etNickName;
    private EditText       etPassword;
    private TextView tvCity;
    private WarnDialog     warnDialog;
    private TextView tvCode;
    /**
     * Seconds left in the resend countdown. count() sets it, and its worker thread decrements it
     * once per second.
     */
    private int count;
    /**
     * Set to 1 only when registration succeeds. The confirm callback reads it to decide whether
     * pressing the dialog button ends the flow, then resets it to 0.
     */
    private int flag;
    private MyProgressDialog myProgressDialog;
    private Context          context;

    /**
     * Receives one message per countdown tick, with the remaining seconds in arg1. A positive
     * value is shown in brackets after the label. A value of 0 restores the plain label and makes
     * the view clickable again, undoing what count() disabled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg = msg.arg1;
            if (0 < arg) {
                tvCode.setText("重新获取" + "(" + arg + ")");
            } else {
                tvCode.setText("重新获取");
                tvCode.setClickable(true);
            }
        }
    };
    /**
     * Empty until a city is picked, and join refuses to submit while it is empty.
     */
    private String cityId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        initView();
        initDialog();
        context = this;
        MyApplication.exitList.add(this);
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        warnDialog.setOnBtnSureClickedListener(new WarnDialog.OnBtnSureCallBack() {
            @Override
            public void btnSureClicked() {
                // While flag is 0, as for validation or server messages, this callback does
                // nothing beyond the button press itself.
                if (flag == 1) {
                    if (ManageActivity2.instance != null) {
                        ManageActivity2.instance.loginSucceed();
                    }
                    if (LoginActivity.instance != null) {
                        LoginActivity.instance.finish();
                    }
                    // Resetting before finishing keeps a later dialog from repeating the login
                    // hand-off.
                    flag = 0;
                    finish();
                }
            }
        });
    }

    private void initView() {
        etPhone = (EditText) findViewById(R.id.joinActivityEtPhone);
        etMessageCode = (EditText) findViewById(R.id.joinActivityEtMessageCode);
        etNickName = (EditText) findViewById(R.id.joinActivityEtNickName);
        etPassword = (EditText) findViewById(R.id.joinActivityEtPassword);
        tvCity = (TextView) findViewById(R.id.joinActivityTvCity);
        btn_agree=(ImageView)findViewById(R.id.checkbox_agree);
        txt_privacy_policy=(TextView)findViewById(R.id.text_privacy_policy);
        txt_alter=(TextView)findViewById(R.id.checkbox_alter);
        txt_alter.setOnClickListener(this);
        btn_agree.setOnClickListener(this);
        txt_privacy_policy.setOnClickListener(this);

        initTvStateBarHeight();
        initIvBackClicked();
        // Also assigns tvCode, which the handler and count() rely on.
        initTvGetCodeClickedListener();
        initRlSelectCityClickedListener();
        initTvJoinClickedListener();
        initScrollView();
    }

    private void initScrollView() {
        final ScrollView mScrllView = (ScrollView) findViewById(R.id.joinActivityScrollView);
        final View decorView = getWindow().getDecorView();
        // Runs on every layout pass of the window, so the margin follows the keyboard as it opens
        // and closes, but only while the password field has focus.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (etPassword.isFocused()) {
                    Rect rect = new Rect();
                    decorView.getWindowVisibleDisplayFrame(rect);
                    int screenHeight = decorView.getRootView().getHeight();
                    // Height of the window hidden below the visible frame, mostly the soft
                    // keyboard. For example, a root height of 1920 and a rect.bottom of 1200 give
                    // a bottom margin of 720. When the keyboard closes, rect.bottom moves down and
                    // the difference shrinks.
                    int heightDifference = screenHeight - rect.bottom;
                    // The cast requires the scroll view to sit directly inside a LinearLayout.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                            mScrllView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                    mScrllView.requestLayout();
                }
            }
        });
    }

    private void initTvJoinClickedListener() {
        findViewById(R.id.joinActivityTvJoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
    }

    private void join() {
        String phoneNum = etPhone.getText().toString().trim();
        String nickName = etNickName.getText().toString().trim();
        String messageCode = etMessageCode.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // The checks run in this order and only the first failure is reported, so a form with
        // several gaps shows one message per attempt.
        if (phoneNum.length() == 0) {
            warnDialog.show(StringConfig.noPhone);
        } else if (!MatchUtil.isPhone(phoneNum)) {
            warnDialog.show(StringConfig.notPhoneNum);
        } else if (messageCode.length() == 0) {
            warnDialog.show(StringConfig.noMessage);
        } else if (nickName.length() == 0) {
            warnDialog.show(StringConfig.noNickName);
        } else if (password.length() == 0) {
            warnDialog.show(StringConfig.noPassword);
        } else if (password.length() < 4) {
            warnDialog.show(StringConfig.lessPassword);
        } else if (cityId.length() == 0) {
            warnDialog.show(StringConfig.noCity);
        }else if (btn_agree.getTag().equals("0")){
            warnDialog.show(StringConfig.registerNoAgree);
        }else {
            myProgressDialog.show(StringConfig.updateCity);
            Map<String, String> map = new HashMap<>();
            map.put("user_nickname", nickName);
            map.put("city_id", cityId);
            map.put("user_mobile", phoneNum);
            map.put("security_code", messageCode);
            // Only the lower-case MD5 hex of the password is sent.
            map.put("pass_word", MD5Utils.toMD5Lower(password));
            JwHttpUtil.post("register", false, map, new JwHttpUtil.JwHttpCallBack() {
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
                        // Success needs both code 200 and the success field equal to 0. If either
                        // fails, the server's message is shown instead.
                        if (200 == jsonObject.optInt("code")) {
                            if (jsonObject.optInt(StringConfig.jsonResIsSucceed) == 0) {
                                // Marks success so the confirm button of the dialog shown below
                                // finishes the flow. The ticket and the phone number are stored as
                                // the login session.
                                flag = 1;
                                SPUtil.putString(StringConfig.ticket, jsonObject.optString("ticket"));
                                SPUtil.putString(StringConfig.name, phoneNum);
                                warnDialog.show(StringConfig.joinSucceed);
                            } else {
                                warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
                            }
                        } else {
                            warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        warnDialog.show(StringConfig.netError);
                    }
                }
            });
        }
    }

    private void initRlSelectCityClickedListener() {
        findViewById(R.id.joinActivityRlSelectCity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinActivityNext.this, SelectCityActivity.class);
                intent.putExtra("cityName", "");
                // Request code 0 is the one matched in onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (data != null && data.getExtras() != null) {
                    tvCity.setText(data.getExtras().getString("picked_city"));
                    cityId = data.getExtras().getString("cityId");
                }
                break;
        }
    }

    private void initTvGetCodeClickedListener() {
        tvCode = (TextView) findViewById(R.id.joinActivityTvGetCode);
        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessageCode();
            }
        });
    }

    private void getMessageCode() {
        String phone = etPhone.getText().toString().trim();
        // Without a valid number, no request is sent and the countdown does not start.
        if (MatchUtil.isPhone(phone)) {
            myProgressDialog.show(StringConfig.updateCity);
            Map<String, String> map = new HashMap<String, String>();
            map.put("user_mobile", phone);
            map.put("action", "register");
            // The time field is a digest of the number: the MD5 of the MD5 hex of characters 0 to
            // 5 joined with the MD5 hex of characters 6 to 10, all lower case. For 13800001111 the
            // two parts are 138000 and 01111. substring(6, 11) needs at least 11 characters, so it
            // relies on MatchUtil.isPhone having accepted the number. Characters past the eleventh
            // are ignored.
            String md5Phone = MD5Utils.toMD5Lower(phone.substring(0, 6));
            String md5RandomNum = MD5Utils.toMD5Lower(phone.substring(6, 11));
            String key = MD5Utils.toMD5Lower(md5Phone + md5RandomNum);
            map.put("time", key);
            JwHttpUtil.post("getsecuritycode", false, map, new JwHttpUtil.JwHttpCallBack() {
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
                        if (200 == jsonObject.optInt("code", -1)) {
                            if (jsonObject.optInt(StringConfig.jsonResIsSucceed) == 0) {
                                warnDialog.show(StringConfig.sendMessage);
                                // The countdown starts only after the server confirms the code was
                                // sent.
                                warnDialog.setAutoCancel(true);
                                count();
                            } else {
                                warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
                            }
                        } else {
                            warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        warnDialog.show(StringConfig.netError);
                    }
                }
            });
        } else {
            warnDialog.show(StringConfig.notPhoneNum);
        }
    }

    /**
     * Disables the code view, then counts down on a worker thread. count is decremented before
     * each message, so with a start of 3 the handler gets 2, 1 and 0, one second apart. The 0
     * message re-enables the view.
     */
    private void count() {
        tvCode.setClickable(false);
        count = IntConfig.count;
        new Thread() {
            public void run() {
                super.run();
                try {
                    while (count > 0) {
                        count--;
                        // The handler was created on the main thread, so the label updates run
                        // there rather than on this worker thread.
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

    private void initIvBackClicked() {
        findViewById(R.id.joinActivityIvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTvStateBarHeight() {
        TextView tvStateBar = (TextView) findViewById(R.id.tvStateBar);
        ViewGroup.LayoutParams layoutParams = tvStateBar.getLayoutParams();
        // The placeholder takes the stored status-bar height, so the content starts below the
        // status bar.
        layoutParams.height = SPUtil.getInt(StringConfig.stateBarHeight);
        tvStateBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // The checkbox image and its text label flip the same tag and image, so tapping either one
        // toggles consent.
        switch (v.getId()) {
            case R.id.checkbox_agree:
                if(btn_agree.getTag().equals("0")){
                    btn_agree.setTag("1");
                    btn_agree.setImageResource(R.drawable.checkbox_checked);
                }else{
                    btn_agree.setImageResource(R.drawable.checkbox_normal);
                    btn_agree.setTag("0");
                }
                break;
            case R.id.checkbox_alter:
                if(btn_agree.getTag().equals("0")){
                    btn_agree.setTag("1");
                    btn_agree.setImageResource(R.drawable.checkbox_checked);
                }else{
                    btn_agree.setImageResource(R.drawable.checkbox_normal);
                    btn_agree.setTag("0");
                }
                break;
            case R.id.text_privacy_policy:
                Intent intent = new Intent(this, PrivacyPolicyActivity.class);
                startActivity(intent);
                break;
        }
    }
}
