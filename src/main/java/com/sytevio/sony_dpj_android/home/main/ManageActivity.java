/*
 * Hosts the main screen: a title bar, a SlidingMenu toggled by the menu icon, a search button and
 * a RadioGroup of tabs. onCreate creates the two tab fragments once and shows TabAFragment;
 * checkChange then swaps them in one container and updates the title and page. Search passes page
 * as its category, and the customer service item opens ServiceNetworkActivity. On focus gain it
 * stores the status bar height read from the window's visible frame.
 */
package com.sytevio.sony_dpj_android.home.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.BaseActivity;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.custom_view.SlidingMenu;
import com.sytevio.sony_dpj_android.home.tab_a.TabAFragment;
import com.sytevio.sony_dpj_android.home.tab_b.TabBFragment;
import com.sytevio.sony_dpj_android.menu.service_network.ServiceNetworkActivity;
import com.sytevio.sony_dpj_android.utils.SPUtil;

public class ManageActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    private RelativeLayout titleLayout;
    private TabAFragment mTabAFragment;
    private TabBFragment mTabBFragment;
    private Context context;
    private SlidingMenu mMenu;
    /**
     * 0 for the home tab and 1 for the news tab; the third tab does not change it.
     */
    private int page = 0;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);
        initView();

        // The same two instances are reused on every tab switch; replace removes whichever
        // fragment is in the container before adding the new one.
        mTabAFragment = new TabAFragment();
        mTabBFragment = new TabBFragment();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.manageActivityFragmentContainer, mTabAFragment);
        transaction.commit();

        // Set after initView, which is fine because the listeners only read context when clicked,
        // after onCreate has returned.
        context = this;
    }


    private void initView() {
        this.titleLayout = (RelativeLayout)findViewById(R.id.manageActivityRlTitleLayout);
        this.mMenu = (SlidingMenu)findViewById(R.id.id_menu);
        this.tvTitle = (TextView)findViewById(R.id.manageActivityTvTitle);
        initIvMenuClickedListener();
        initIvSearchClickedListener();
        initMenuItemClickedListener();
        RadioGroup group = (RadioGroup) this.findViewById(R.id.tab_group);
        group.setOnCheckedChangeListener(checkChange);
    }

    private void initIvSearchClickedListener() {
        this.findViewById(R.id.manageActivityIvSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent();
                i.setClass(ManageActivity.this,SearchActivity.class);
                // Sent as a string, so the search screen gets "0" or "1".
                i.putExtra("category",""+page);
                startActivity(i);
            }
        });
    }

    private void initMenuItemClickedListener() {
        this.findViewById(R.id.customerservice).setOnClickListener(menuItemClickListener);
    }

    private void initIvMenuClickedListener() {
        findViewById(R.id.manageActivityIvMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMenu.toggle();
            }
        });
    }

    /**
     * For home_tab_btn_3 the transaction is committed with no operations, leaving fragment, title
     * and page as they were; the default case shows TabAFragment but keeps the title and page
     * unchanged.
     */
    RadioGroup.OnCheckedChangeListener checkChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            switch (checkId) {
                case R.id.home_tab_btn_1:// 首页
                    titleLayout.setBackgroundResource(R.drawable.img_navigationbarbg);
                    transaction.replace(R.id.manageActivityFragmentContainer, mTabAFragment);
                    tvTitle.setText("首页");
                    page = 0;
                    break;
                case R.id.home_tab_btn_2:// 新闻
                    titleLayout.setBackgroundResource(R.color.colorblack);
                    transaction.replace(R.id.manageActivityFragmentContainer, mTabBFragment);
                    tvTitle.setText("新闻");
                    page = 1;
                    break;
                case R.id.home_tab_btn_3:// 其他

                    break;
                default:
                    transaction.replace(R.id.manageActivityFragmentContainer, mTabAFragment);
                    break;
            }

            transaction.commit();
        }
    };

    /**
     * Registered only on customerservice in initMenuItemClickedListener, so the switch has one
     * case.
     */
    View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.customerservice:
                    startActivity(new Intent(context,ServiceNetworkActivity.class));
                    break;
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // Uses the top of the decor view's visible display frame, not the status_bar_height
            // dimen, and overwrites stateHeight on each focus gain.
            int statesHeight = frame.top;
            SPUtil.putInt("stateHeight", statesHeight);
        }
    }

}
