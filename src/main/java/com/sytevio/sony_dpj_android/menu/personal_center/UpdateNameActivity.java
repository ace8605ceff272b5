/*
 * Lets the user edit their nickname, prefilled from the "nickName" intent extra, and posts the
 * trimmed text to the "changeusernickname" endpoint. The save button calls update(), whose
 * response goes to parseJson(), which shows the outcome in a WarnDialog. On success, flag is set
 * to 1, so the dialog's confirm button then notifies PersonalCenterActivity and ManageActivity2
 * through their static instance fields and closes this screen. A text watcher on the field shows
 * the clear icon only while the field holds text.
 */
package com.sytevio.sony_dpj_android.menu.personal_center;

import android.os.Bundle;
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
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNameActivity extends BaseActivity2 {


    private EditText editText;
    private ImageView ivClear;

    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    /**
     * 0 means the warn dialog's confirm button only closes the dialog; parseJson sets 1 after a
     * successful update so the next confirm also finishes the activity.
     */
    private int flag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);

        // initView must run before initData: the text watcher is already attached when the extra
        // is set, so a non-empty nickname fires afterTextChanged and the clear icon starts
        // visible.
        initView();
        initData();
        initDialog();
        MyApplication.exitList.add(this);
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);

        warnDialog = DialogUtil.createWarnDialog(this);
        warnDialog.setOnBtnSureClickedListener(new WarnDialog.OnBtnSureCallBack() {
            @Override
            public void btnSureClicked() {
                // Error and network messages leave flag at 0, so confirming them keeps the user on
                // this screen to retry.
                if (flag == 1) {
                    // The activity finishes only when PersonalCenterActivity.instance is non-null;
                    // flag is reset either way, so a later confirm does nothing.
                    if (null != PersonalCenterActivity.instance) {
                        PersonalCenterActivity.instance.updateSucceed();
                        if (null != ManageActivity2.instance) {
                            ManageActivity2.instance.loginSucceed();
                        }
                        finish();
                    }

                    flag = 0;
                }
            }
        });
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getString returns null for a missing key, and setText(null) leaves the field empty.
            editText.setText(bundle.getString("nickName"));
        }
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.updateNameActivityTvCancel), this);

        editText = (EditText) findViewById(R.id.updateNameActivityEtName);

        findViewById(R.id.updateNameActivityTvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update();
            }
        });

        ivClear = (ImageView) findViewById(R.id.updateNameActivityIvClear);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the clear button's setText(""), which hides the
                // icon again.
                if (editable.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }
        });
    }

    private void update() {
        myProgressDialog.show(StringConfig.updateCity);
        Map<String, String> params = new HashMap<>();
        // Trimmed before sending, so "  Bob " is posted as "Bob"; the field itself is not changed.
        params.put("user_nickname", editText.getText().toString().trim());
        JwHttpUtil.post(this, myProgressDialog, "changeusernickname", true, params, new JwHttpUtil.JwHttpCallBack() {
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

    private void parseJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing "code" defaults to -1, so such a response is treated as a failure and the
            // server's message is shown.
            if (200 == jsonObject.optInt("code", -1)) {
                int isSucceed = jsonObject.optInt("is_success", -1);
                // Success requires both code 200 and is_success 0; any other is_success value,
                // including a missing one (-1), shows the server message.
                if (isSucceed == 0) {
                    flag = 1;
                    warnDialog.show(StringConfig.updateSuccess);
                } else {
                    warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
                }
            } else {
                warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
