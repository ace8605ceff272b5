/*
 * Edits the user's email address: the address passed in the intent prefills the field, and Save
 * checks the trimmed text with MatchUtil.isEmail on a background thread. The result goes to a
 * main-thread Handler, which either shows an invalid-address warning or POSTs the address to
 * changeuseremail. A successful response sets flag, so confirming the success dialog calls
 * updateSucceed on PersonalCenterActivity.instance and closes this screen.
 */
package com.sytevio.sony_dpj_android.menu.personal_center;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.MatchUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateEmailActivity extends BaseActivity2{
    private ImageView ivClear;
    private EditText editText;
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    private int flag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_email);
        // initView must run before initData because initData writes into editText. The dialogs are
        // created last because they are only used after later clicks.
        initView();
        initData();
        initDialog();

        MyApplication.exitList.add(this);
    }

    private void initDialog(){
        myProgressDialog=DialogUtil.createMyProgressDialog(this);
        warnDialog=DialogUtil.createWarnDialog(this);

        warnDialog.setOnBtnSureClickedListener(new WarnDialog.OnBtnSureCallBack() {
            @Override
            public void btnSureClicked() {
                // Only the confirmation that follows a successful update closes the screen. If
                // PersonalCenterActivity.instance is null the screen stays open, but flag is still
                // reset.
                if (flag==1){
                    if (PersonalCenterActivity.instance!=null){
                        PersonalCenterActivity.instance.updateSucceed();
                        finish();
                    }
                    flag=0;
                }
            }
        });
    }

    private void initData(){
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // The TextWatcher is already attached, so a non-empty prefilled address also makes the
            // clear icon visible.
            editText.setText(bundle.getString("email"));
        }
    }

    private void initView(){
        // 设置状态栏高度
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));

        // 取消
        ViewUtil.finishActivity(findViewById(R.id.updateNameActivityTvCancel),this);

        editText= (EditText) findViewById(R.id.updateNameActivityEtName);

        // 保存
        findViewById(R.id.updateNameActivityTvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });

        ivClear= (ImageView) findViewById(R.id.updateNameActivityIvClear);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0){
                    ivClear.setVisibility(View.VISIBLE);
                }else {
                    ivClear.setVisibility(View.GONE);
                }
            }
        });
    }

    private void update(){
        final String emailAddress=editText.getText().toString().trim();
        // The progress dialog covers both validation and the request. It is cancelled by the
        // Handler for an invalid address, or by the HTTP callbacks.
        myProgressDialog.show(StringConfig.updateCity);
        new Thread(){
            @Override
            public void run() {
                super.run();
                boolean isEmail = MatchUtil.isEmail(emailAddress);
                Message message=Message.obtain();
                if (isEmail){
                    // arg1 carries the check result to the Handler: 1 for a valid address, 2 for
                    // an invalid one.
                    message.arg1=1;
                }else{
                    message.arg1=2;
                }
                handler.sendMessage(message);
            }
        }.start();

    }

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs where the dialogs can be shown.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1==1){
                isEmailAndUpdate();
            }else if (msg.arg1==2){
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.notEmailAddress);
            }
        }
    };

    private void isEmailAndUpdate(){
        Map<String,String> map=new HashMap<>();
        // The address is read again from the field at send time and trimmed before it is sent as
        // user_email.
        map.put("user_email",editText.getText().toString().trim());
        JwHttpUtil.post(this, myProgressDialog, "changeuseremail", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.netError);
            }

            @Override
            public void stringCallBack(String response) {
                myProgressDialog.cancel();
                parseJson(response);
            }
        });
    }

    private void parseJson(String response){
        try {
            JSONObject jsonObject=new JSONObject(response);

            // Same response contract as the city update: code 200 with is_success 0 means success;
            // any other result shows the server message read under StringConfig.jsonResMessage.
            // Only the success branch sets flag.
            if (200 == jsonObject.optInt("code", -1)) {
                if (jsonObject.optInt("is_success", -1) == 0) {
                    flag=1;
                    warnDialog.show(StringConfig.updateSuccess);
                } else {
                    warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
                }
            } else {
                warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
            }
        } catch (JSONException e) {
            // A non-JSON response only logs; the progress dialog was already cancelled by the
            // caller, and no message appears.
            e.printStackTrace();
        }
    }
}
