/*
 * Lets the user submit a sign-in code for one activity in one city. onCreate reads the activity
 * id, city id and city name from the extras, then sets up dialogs and views. submit checks the
 * code and posts it with both ids, and parseJson reads the reply. On success flag becomes 1 and
 * the warn dialog can no longer be cancelled. Its OK button then tells the open SiteListActivity,
 * if any, and closes this screen.
 */
package com.sytevio.sony_dpj_android.home.tab_e;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到: 在某个城市的活动现场输入签到码并提交 (submitsign). 成功后通知 SiteListActivity 并关闭.
 */
public class SignActivity extends BaseActivity2 {

    /**
     * Each of these stays empty when the extras are missing, and is sent as it is.
     */
    private String activity_id = "";
    private String city_id = "";
    private String city_name = "";
    private EditText etCode;
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    /**
     * 1 after a successful sign-in, so the OK button of the warn dialog closes the screen.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            activity_id = bundle.getString(StringConfig.activityId, "");
            city_id = bundle.getString(StringConfig.cityId, "");
            city_name = bundle.getString(StringConfig.cityName, "");
        }
        initDialog();
        initView();
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        // Registered once here. While flag is 0 this handler does nothing, so after an error the
        // user stays on the screen to retry.
        warnDialog.setOnBtnSureClickedListener(new WarnDialog.OnBtnSureCallBack() {
            @Override
            public void btnSureClicked() {
                if (flag == 1) {
                    // The static instance may be null once that screen is gone; the call is then
                    // skipped and this screen still closes.
                    if (null != SiteListActivity.instance) {
                        SiteListActivity.instance.signSucceed();
                    }
                    finish();
                }
            }
        });
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.signActivityIvBack), this);
        TextView tvCity = (TextView) findViewById(R.id.signActivityTvCity);
        // For example, a city name of 北京 shows as "北京站", and a missing name shows only "站".
        tvCity.setText(city_name + "站");
        etCode = (EditText) findViewById(R.id.signActivityEtCode);
        findViewById(R.id.signActivityTvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed, so a code of only spaces counts as empty and is rejected before any request.
        String code = etCode.getText().toString().trim();
        if ("".equals(code)) {
            warnDialog.show("请填写签到码");
            return;
        }
        myProgressDialog.show(StringConfig.updateCity);
        Map<String, String> params = new HashMap<>();
        params.put("activity_id", activity_id);
        params.put("city_id", city_id);
        params.put(StringConfig.activityCode, code);
        // The context form handles 408 (not logged in / session expired) itself.
        JwHttpUtil.post(this, myProgressDialog, "submitsign", true, params, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.netError);
            }

            @Override
            public void stringCallBack(String response) {
                LogUtil.d("===签到===", "=========>" + response);
                myProgressDialog.cancel();
                parseJson(response);
            }
        });
    }

    private void parseJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Success needs both code 200 and the success field equal to 0. For example, code 200
            // with the success field at 1 shows the server message instead.
            if (200 == jsonObject.optInt("code", -1) && jsonObject.optInt(StringConfig.jsonResIsSucceed, -1) == 0) {
                flag = 1;
                // Only the OK button leaves, so the site list is always told.
                warnDialog.setCancelable(false);
                warnDialog.show(StringConfig.signSuccess);
            } else {
                // Also reached on non-200 codes; flag stays 0, so the user can correct the code
                // and submit again.
                warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
            }
        } catch (JSONException e) {
            // An unparsable reply is only logged; the progress dialog was already cancelled, so
            // the screen stays usable.
            e.printStackTrace();
        }
    }
}
