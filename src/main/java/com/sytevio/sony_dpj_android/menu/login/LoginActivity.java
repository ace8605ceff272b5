/*
 * Runs the login screen. It checks that both fields are filled and that the name has 11 characters
 * starting with 1, then posts the number and an MD5 of the password to the login endpoint. A
 * successful reply stores the session ticket and user name, creates a folder for the user under
 * the download directory, notifies ManageActivity2, and returns result code 9 with a loginBack
 * extra before finishing. The static instance lets JoinActivityNext close this screen after a
 * registration. The clear icons next to each field show only while that field has text.
 */
package com.sytevio.sony_dpj_android.menu.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.MD5Utils;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity2 {
    /**
     * Set in onCreate and read by JoinActivityNext to finish this screen after a sign-up.
     */
    public static LoginActivity instance;
    private EditText etName;
    private EditText etPsd;
    private WarnDialog warnDialog;
    private TextView tvWarnMessage;
    /**
     * Captured when login starts, so parseJson stores the number that was submitted, and names the
     * folder after it, even if the field changes while the request runs.
     */
    private String name;
    private MyProgressDialog progressDialog;
    private ImageView ivClearName;
    private ImageView ivClearPsd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initProgressDialog();
        initView();
        MyApplication.exitList.add(this);
        instance=this;
    }

    private void initProgressDialog() {
        progressDialog = new MyProgressDialog(this, StringConfig.login);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warnDialog = new WarnDialog(this);
        warnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.loginActivityIvBack),this);
        etName = (EditText) findViewById(R.id.loginActivityEtName);
        etPsd = (EditText) findViewById(R.id.loginActivityEtPassword);
        findViewById(R.id.loginActivityLlForgetPsd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,ForgetPsdSecondActivity.class));
            }
        });
        findViewById(R.id.loginActivityTvJoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, JoinActivityNext.class));
            }
        });
        initTvLoginClickedListener();
        initIvClearBtn();
    }

    private void initIvClearBtn() {
        ivClearName=(ImageView)findViewById(R.id.loginActivityIvclearName);
        ivClearPsd=(ImageView)findViewById(R.id.loginActivityIvclearPsd);
        ivClearName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this icon again.
                etName.setText("");
            }
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear icon visible only while the field holds text.
                if (s.length()>0){
                    ivClearName.setVisibility(View.VISIBLE);
                }else{
                    ivClearName.setVisibility(View.GONE);
                }
            }
        });
        ivClearPsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPsd.setText("");
            }
        });
        etPsd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()>0){
                    ivClearPsd.setVisibility(View.VISIBLE);
                }else{
                    ivClearPsd.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initTvLoginClickedListener() {
        findViewById(R.id.loginActivityTvLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        name = etName.getText().toString().trim();
        String password = etPsd.getText().toString().trim();
        if (name.length() > 0 && password.length() > 0) {
            // Only the form is checked here, so any 11-character entry starting with 1 passes.
            if (name.length() == 11 && name.startsWith("1")) {
                progressDialog.show();
                HashMap<String, String> map = new HashMap<>();
                map.put("user_mobile", name);
                // The password is trimmed, and only its lower-case MD5 hex is sent.
                map.put("pass_word", MD5Utils.toMD5Lower(password));
                JwHttpUtil.post("login", map, new JwHttpUtil.JwHttpCallBack() {
                    @Override
                    public void netError() {
                        progressDialog.cancel();
                        warnDialog.show(StringConfig.netError);
                    }

                    @Override
                    public void stringCallBack(String response) {
                        progressDialog.cancel();
                        parseJson(response);
                    }
                });
            } else {
                //无效手机号
                warnDialog.show(StringConfig.notPhone);
            }
        } else {
            //未输入完整
            warnDialog.show(StringConfig.loginNotComplete);
        }
    }

    private void parseJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing code reads as -1 and, like any code other than 200, shows no message. A
            // parse failure is only printed.
            if (200 == jsonObject.optInt("code", -1)) {
                if (jsonObject.optInt("is_success", -1) == 0) {
                    //登录成功
                    SPUtil.putString(StringConfig.ticket, jsonObject.optString("ticket"));
                    SPUtil.putString(StringConfig.name, name);
                    SPUtil.putString(StringConfig.loged,"-1");

                    //创建用户文件夹
                    File file = new File(StringConfig.downLoadBook + "/" + name);
                    // mkdirs creates the per-user folder under downLoadBook along with any missing
                    // parents, and its result is not checked.
                    file.mkdirs();
                    if (ManageActivity2.instance!=null) {
                        ManageActivity2.instance.loginSucceed();
                    }
                    Intent intent=new Intent();
                    intent.putExtra(StringConfig.loginBack,StringConfig.loginBack);
                    // Result code 9 with the loginBack extra tells a caller that started this
                    // screen for a result that the login went through.
                    setResult(9,intent);
                    finish();
                } else {
                    //登录不成功，显示提示
                    warnDialog.show(jsonObject.optString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
