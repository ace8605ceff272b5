/*
 * Changes the account password. Three fields are read and checked locally, and only then are the
 * old and new passwords passed through MD5Utils.toMD5Lower and posted to "changepassword".
 * parseJson() reports the result in a WarnDialog. A success sets flag so the dialog's confirm
 * button closes the screen.
 */
package com.sytevio.sony_dpj_android.menu.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.MD5Utils;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePsdActivity extends BaseActivity2 {

    private EditText etOldPsd;
    private EditText etNewPsd;
    private EditText etRePsd;

    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    /**
     * Set to 1 only by a successful parseJson; the confirm callback then finishes the activity and
     * resets it to 0.
     */
    private int flag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_psd);

        initView();
        initDialog();
        MyApplication.exitList.add(this);
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);

        warnDialog = DialogUtil.createWarnDialog(this);
        warnDialog.setOnBtnSureClickedListener(new WarnDialog.OnBtnSureCallBack() {
            @Override
            public void btnSureClicked() {
                if (flag == 1) {
                    finish();
                    flag = 0;
                }
            }
        });
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.updatePsdActivityTvCancel), this);

        etOldPsd = (EditText) findViewById(R.id.updatePsdActivityEtOldPsd);
        etNewPsd = (EditText) findViewById(R.id.updatePsdActivityEtNewPsd);
        etRePsd = (EditText) findViewById(R.id.updatePsdActivityEtRePsd);

        findViewById(R.id.updatePsdActivityTvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePsd();
            }
        });

    }

    private void updatePsd() {
        String oldPsd = etOldPsd.getText().toString().trim();
        String newPsd = etNewPsd.getText().toString().trim();
        String rePsd = etRePsd.getText().toString().trim();

        // The checks run in this order, so the mismatch message wins. For example, new "abcd" with
        // an empty confirmation reports psdNotSame rather than psdNull.
        if (!newPsd.equals(rePsd)) {
            warnDialog.show(StringConfig.psdNotSame);
        } else if (oldPsd.length() == 0 || newPsd.length() == 0 || rePsd.length() == 0) {
            warnDialog.show(StringConfig.psdNull);
        } else if (newPsd.length() < 4) {
            warnDialog.show(StringConfig.psdLess);
        } else {
            myProgressDialog.show(StringConfig.updateCity);
            HashMap<String, String> params = new HashMap<>();
            // Only the MD5Utils results are put in the request parameters, not the typed text.
            params.put("old_password", MD5Utils.toMD5Lower(oldPsd));
            params.put("new_password", MD5Utils.toMD5Lower(newPsd));
            JwHttpUtil.post(this, myProgressDialog, "changepassword", true, params, new JwHttpUtil.JwHttpCallBack() {
                @Override
                public void netError() {
                    myProgressDialog.cancel();
                    warnDialog.show(StringConfig.netError);
                }

                @Override
                public void stringCallBack(String response) {
                    // parseJson cancels the progress dialog itself before parsing, so this branch
                    // does not.
                    parseJson(response);
                }
            });
        }
    }

    private void parseJson(String response) {
        myProgressDialog.cancel();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Unlike the nickname screen, a missing "code" defaults to 200 here, so a response
            // with only is_success is still judged by that field.
            int code = jsonObject.optInt("code", 200);
            if (200 == code) {
                int isSucceed = jsonObject.optInt(StringConfig.jsonResIsSucceed, -1);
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
