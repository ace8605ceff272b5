/*
 * Menu screen with three banner images, each starting one screen: the first opens
 * WarrantyActivity, the second MaintenanceActivity and the third ServiceNetworkActivity. initView
 * also hands the status-bar view and the back view to ViewUtil.
 */
package com.sytevio.sony_dpj_android.menu.service_network;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

public class ServiceMenuActivity extends BaseActivity2 {
    //banner
    private ImageView ivBanner1, ivBanner2, ivBanner3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_menu);

        initView();
    }

    private void initView() {
        View tvStateBar = findViewById(R.id.tvStateBar);
        // ViewUtil receives the tvStateBar view to set its height.
        ViewUtil.setStateBarHeight(tvStateBar);

        View ivBack = findViewById(R.id.serviceMenuActivityIvBack);
        // ViewUtil wires the back view to this activity, passed as the second argument.
        ViewUtil.finishActivity(ivBack,this);

        ivBanner1 = (ImageView)findViewById(R.id.ivBanner1);
        ivBanner2 = (ImageView)findViewById(R.id.ivBanner2);
        ivBanner3 = (ImageView)findViewById(R.id.ivBanner3);
        // Each banner starts its activity from this one, which stays in place underneath.
        ivBanner1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ServiceMenuActivity.this, WarrantyActivity.class));
            }
        });
        ivBanner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ServiceMenuActivity.this, MaintenanceActivity.class));
            }
        });
        ivBanner3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ServiceMenuActivity.this, ServiceNetworkActivity.class));
            }
        });
    }


}
