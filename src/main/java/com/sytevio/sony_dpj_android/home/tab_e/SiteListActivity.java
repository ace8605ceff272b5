/*
 * Lists the sites of one city within an activity and manages the user's sign-in state for that
 * city. A pull-to-refresh, triggered automatically after creation, posts getcityinfolist.
 * parseJson then sets the sign controls from user_status and rebuilds the shared SiteInfo list
 * that backs the adapter. Tapping a row opens SiteDetailActivity; questionnaire rows, like the
 * sign button, first pass a judgeticket check before navigating. signSucceed lets the sign screen
 * flip the controls to signed. A static field exposes the latest instance.
 */
package com.sytevio.sony_dpj_android.home.tab_e;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.custom_view.EffectButton;
import com.sytevio.sony_dpj_android.custom_view.OverTextView;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteListActivity extends BaseActivity2 implements SignCallBack {

    private String activity_id = "";
    private String city_id = "";
    private String city_name = "";
    private String citypartid = "";
    private List<SiteInfo> list;
    private SiteListAdapter adapter;
    private PullToRefreshListView mListView;
    private OverTextView tvSign;
    private EffectButton btnSign;
    private String activity_status = "";
    /**
     * Static handle to the latest instance so other screens can reach it; cleared when that
     * instance is destroyed.
     */
    public static SiteListActivity instance = null;
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    /**
     * Counts resumes so that onResume can tell the first one, which directly follows onCreate,
     * from later ones.
     */
    private int flag = 0;
    private ImageView ivAlreadySigned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_list);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            activity_id = bundle.getString(StringConfig.activityId, "");
            city_id = bundle.getString(StringConfig.cityId, "");
            city_name = bundle.getString(StringConfig.cityName, "");
            activity_status = bundle.getString(StringConfig.activityStatus, "");
        }
        initView();
        initDialog();
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The first refresh is posted to the list's queue with a 500 ms delay instead of being
        // started directly; the refresh listener set in initView then calls initData.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.autoRefresh();
            }
        }, 500);

        // Set last, so any other screen that reads instance sees a fully initialised activity.
        instance = this;
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
    }

    private void initData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("activity_id", activity_id);
        hashMap.put("city_id", city_id);

        // Both callbacks close the refresh header, so the list never stays stuck in its refreshing
        // state.
        JwHttpUtil.post(this, null, "getcityinfolist", true, hashMap, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                stopRefresh();
            }

            @Override
            public void stringCallBack(String response) {
                stopRefresh();
                parseJson(response);
            }
        });
    }

    private void parseJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (200 == jsonObject.optInt("code")) {
                // A missing key gives -1, which falls into the last branch and hides both sign
                // controls.
                int user_status = jsonObject.optInt("user_status", -1);  //用户签到状态 0:未签到 1、2:已签到
                // The sign button is offered only when activity_status is "1" and the user has not
                // signed. For example, status "1" with user_status 0 shows the button, while
                // status "2" with user_status 0 hides everything.
                if ("1".equals(activity_status) && user_status == 0) {
                    tvSign.setText("我要签到");
                    btnSign.setVisibility(View.VISIBLE);
                    ivAlreadySigned.setVisibility(View.GONE);
                } else if (user_status == 1 || user_status == 2) {
                    tvSign.setText("已签到");
                    btnSign.setVisibility(View.GONE);
                    ivAlreadySigned.setVisibility(View.VISIBLE);
                } else {
                    btnSign.setVisibility(View.GONE);
                    ivAlreadySigned.setVisibility(View.GONE);
                }
                citypartid = jsonObject.optString("citypartid", "");
                // The list is cleared only when info_list is present, so a response without that
                // key leaves the previous rows on screen.
                if (jsonObject.has("info_list")) {
                    list.clear();
                    JSONArray jsonArray = jsonObject.optJSONArray("info_list");
                    // Every field uses optString, so an absent key becomes "" rather than throwing
                    // an exception.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        SiteInfo siteInfo = new SiteInfo();
                        siteInfo.setInfo_id(jo.optString("info_id"));
                        siteInfo.setInfo_name(jo.optString("info_name"));
                        siteInfo.setUpdate(jo.optString("update"));
                        siteInfo.setImage_url(jo.optString("image_url"));
                        siteInfo.setInfo_url(jo.optString("info_url"));
                        siteInfo.setIs_questionnaire(jo.optString("is_questionnaire"));
                        siteInfo.setCitypartid(jo.optString("citypartid"));
                        list.add(siteInfo);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void stopRefresh() {
        // Completion is delayed by 300 ms rather than applied at once, on both the success path
        // and the error path.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 300);
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));

        ViewUtil.finishActivity(findViewById(R.id.sitelistActivityIvBack), this);
        OverTextView tvTitle = (OverTextView) findViewById(R.id.sitelistActivityTvTitle);
        tvTitle.setText(city_name + "站");
        mListView = (PullToRefreshListView) findViewById(R.id.sitelistActivityListView);
        ViewUtil.initPullToRefreshText(mListView);
        list = new ArrayList<>();
        adapter = new SiteListAdapter(this, list);
        mListView.setAdapter(adapter);
        initListener();

        tvSign = (OverTextView) findViewById(R.id.sitelistActivityTvSign);
        tvSign.setVisibility(View.GONE);
        tvSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSignActivity();
            }
        });

        btnSign = (EffectButton) findViewById(R.id.activityIvSign);
        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSignActivity();
            }
        });
        btnSign.setVisibility(View.GONE);
        ivAlreadySigned = (ImageView) findViewById(R.id.activityIvAlreadySigned);
    }

    private void toSignActivity() {
        myProgressDialog.show(StringConfig.loding);
        // judgeticket is posted with an empty parameter map.
        JwHttpUtil.post(SiteListActivity.this, myProgressDialog, "judgeticket", true, new HashMap<String, String>(), new JwHttpUtil.JwHttpCallBack() {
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
                    // optInt with -1 treats a missing code as a failure, so the server's message
                    // is shown instead of opening the sign screen.
                    if (200 == jsonObject.optInt("code", -1)) {
                        Intent intent = new Intent(SiteListActivity.this, SignActivity.class);
                        intent.putExtra(StringConfig.activityId, activity_id);
                        intent.putExtra(StringConfig.cityName, city_name);
                        intent.putExtra(StringConfig.cityId, city_id);
                        startActivity(intent);
                    } else {
                        warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Built before any request and declared final, so that the judgeticket callback
                // below can start it later.
                final Intent intent = new Intent();
                intent.setClass(SiteListActivity.this, SiteDetailActivity.class);
                // Row indices are offset by one: position 0 is treated as a row before the
                // adapter's first item, so the list index is position - 1.
                intent.putExtra(StringConfig.infoId, list.get(position - 1).getInfo_id());
                intent.putExtra(StringConfig.infoUrl, list.get(position - 1).getInfo_url());
                intent.putExtra(StringConfig.isQuestions, list.get(position - 1).getIs_questionnaire());
                // Passes the city-level citypartid from the latest getcityinfolist response, not
                // the row's own value.
                intent.putExtra(StringConfig.citypartid, citypartid);
                intent.putExtra(StringConfig.activityId, activity_id);
                // Only questionnaire rows require a successful judgeticket response before
                // opening. For other rows the intent starts at once; when that row has a non-empty
                // URL, SiteDetailActivity loads it without adding the ticket.
                if ("1".equals(list.get(position - 1).getIs_questionnaire())) {
                    myProgressDialog.show(StringConfig.loding);
                    JwHttpUtil.post(SiteListActivity.this, myProgressDialog, "judgeticket", true, new HashMap<String, String>(), new JwHttpUtil.JwHttpCallBack() {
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
                                    startActivity(intent);
                                } else {
                                    warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only increments flag, because onCreate has already scheduled a refresh.
        // Later resumes refresh only when the stored loged value is "-1", then clear that value so
        // the refresh happens once.
        if (flag > 0) {
            if ("-1".equals(SPUtil.getString(StringConfig.loged))) {
                mListView.autoRefresh();
                SPUtil.putString(StringConfig.loged, "");
            }
        } else {
            flag++;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle only if it still points here, so a newer instance's
        // registration survives an older instance's destruction.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void signSucceed() {
        tvSign.setText("已签到");
        btnSign.setVisibility(View.GONE);
        ivAlreadySigned.setVisibility(View.VISIBLE);
    }
}
