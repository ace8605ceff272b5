/*
 * Dialog that shows a phone number with call and cancel actions; calling closes it and opens the
 * dialer prefilled with the number. show(String) is the entry point.
 */
package com.sytevio.sony_dpj_android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;

/**
 * 拨打电话: 显示号码, 点击呼叫后打开拨号界面
 */
public class PhoneDialog extends Dialog {
    private Activity activity;
    private View customView;
    private TextView tvPhone;
    private String telephone = "";

    public PhoneDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Inflated once here but attached in onCreate, which runs on the first show.
        customView = LayoutInflater.from(activity).inflate(R.layout.dialog_phone, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(customView);
        tvPhone = (TextView) findViewById(R.id.phoneDialogTvPhone);
        findViewById(R.id.phoneDialogTvCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                // ACTION_DIAL only opens the dialer; the user still places the call. The number is
                // read at click time, so the latest value passed to show is used.
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone)));
            }
        });
        findViewById(R.id.phoneDialogTvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void show(String telephone) {
        this.telephone = telephone;
        // tvPhone is found in onCreate, which the first show triggers, so the text is set only
        // after super.show().
        super.show();
        tvPhone.setText(telephone);
    }
}
