/*
 * Runs the home screen, which hosts six tab fragments, a left sliding menu, sharing and update
 * checks. A bottom RadioGroup drives tab switching: every existing tab fragment is hidden, then
 * the chosen one is added on first use and shown after that. The page index picked there is later
 * passed to SearchActivity. The menu header reflects login state. It is rebuilt from a server
 * response fetched with the ticket stored in SPUtil, and that ticket is cleared whenever the fetch
 * or its response fails. Dialogs are created once in onCreate and reused by the version check, the
 * share buttons, the WeChat callback and the login prompts. On resume, a downloaded file can
 * replace the shared NetConfig.head base address.
 */
package com.sytevio.sony_dpj_android.home.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.custom_view.CircleImageView;
import com.sytevio.sony_dpj_android.custom_view.OverTextView;
import com.sytevio.sony_dpj_android.dialog.MyAlertDialog;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.ShareDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.tab_a.TabAFragment;
import com.sytevio.sony_dpj_android.home.tab_b.TabBFragment;
import com.sytevio.sony_dpj_android.home.tab_c.jw_tab_c.TabCFragment;
import com.sytevio.sony_dpj_android.home.tab_d.TabDFragment;
import com.sytevio.sony_dpj_android.home.tab_e.SelectTabECallBack;
import com.sytevio.sony_dpj_android.home.tab_e.TabEFragment;
import com.sytevio.sony_dpj_android.home.tab_f.TabFFragment;
import com.sytevio.sony_dpj_android.http_utils.HttpUtil;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.inter.LoginSuccessCallBack;
import com.sytevio.sony_dpj_android.inter.OnSelectTabAListener;
import com.sytevio.sony_dpj_android.menu.AboutActivity;
import com.sytevio.sony_dpj_android.menu.MyJoinedActivity;
import com.sytevio.sony_dpj_android.menu.collection.CollectionActivity;
import com.sytevio.sony_dpj_android.menu.login.JoinActivityNext;
import com.sytevio.sony_dpj_android.menu.login.LoginActivity;
import com.sytevio.sony_dpj_android.menu.login.PrivacyPolicyActivity;
import com.sytevio.sony_dpj_android.menu.personal_center.PersonalCenterActivity;
import com.sytevio.sony_dpj_android.menu.service_network.ServiceMenuActivity;
import com.sytevio.sony_dpj_android.qqapi.ShareUitl;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.FileUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.StringUtil;
import com.sytevio.sony_dpj_android.wxapi.WXCallBackListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页管理Activity
 */

public class ManageActivity2 extends BaseActivity2 implements LoginSuccessCallBack, OnMenuAndSearchClickedListener, WXCallBackListener {
    /**
     * Index of the visible tab, from 0 (tab A) to 5 (download centre), set in checkChange and sent
     * as the "category" extra by the search icon.
     */
    private int page = 0;
    /**
     * Static handle to this activity, assigned at the end of onCreate.
     */
    public static ManageActivity2 instance = null;
    private RelativeLayout titleLayout;     //标题布局
    private TextView tvTitle;               //中间显示的文字
    private LinearLayout llLoginMain;       //左菜单  登陆
    private LinearLayout layoutPersonCenter;//左菜单  个人中心
    private OverTextView tvNickName;        //左侧menu昵称
    private OverTextView tvActivityCount;   //左侧menu活动数量
    private OverTextView tvEnjoyCount;      //左侧menu喜欢数量
    private CircleImageView ivHead;         //左侧menu头像
    private TabAFragment mTabAFragment;     //各个TabFragment
    private TabBFragment mTabBFragment;
    private TabCFragment mTabCFragment;
    private TabDFragment mTabDFragment;
    private TabEFragment mTabEFragment;
    private TabFFragment mTabFFragment;
    /**
     * When 1, the next confirm click on warnDialog opens LoginActivity and resets this to 0; it is
     * set by showAlertToLogin and by the ticket-expired branch of parseJson.
     */
    private int flag = 0;                   //标签  提示登陆
    private MyProgressDialog myProgressDialog;  //进度dialog
    /**
     * Time of the last back press that showed the toast; starting at 0 means the first press
     * always shows the toast instead of exiting.
     */
    private long exitTime = 0;          //计时 两次惦记推出程序
    /**
     * Parsed in onCreate from the package versionName and compared as a number with the server's
     * version in checkVersion.
     */
    private double currentVersion = 1.0;//当前版本号
    /**
     * Filled from the "url" field of a successful checkVersion response and opened by the alert
     * dialog's confirm button.
     */
    private String appUrl = "";         //跳转浏览器的下载地址
    private WarnDialog warnDialog;      //报错dialog
    private ShareDialog shareDialog;    //分享dialog
    private MyAlertDialog alertDialog;  //提示dialog
    private IWXAPI api;                 //微信分享类
    private Bitmap mBitmap;             //分享的图片Bitmap
    private Bitmap thumb;
    /**
     * Request code for the login, join and personal centre screens; onActivityResult has no case
     * for it, but checkLogin still runs after each result.
     */
    private final int LOGIN = 123;      //登陆的请求code
    private FragmentManager fragmentManager;    //fragment管理类
    private Context context;
    private SlidingMenu mMenu;

    private OnSelectTabAListener onSelectTabAListener;
    private TextView tvStateBar;

    /**
     * Deliberately does not call super, so the framework stores no instance state for this
     * activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Builds the views first, including the sliding menu and the first tab, then the dialogs, then
     * the WeChat API object, and finally reads the installed version.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage2);
        getWindow().setBackgroundDrawableResource(R.drawable.image_menu_background);
        //初始化所有View
        initView();
        //初始化所有dialog
        initDialog();
        //创建微信分享类
        api = WXAPIFactory.createWXAPI(ManageActivity2.this, "YOUR_WX_APP_ID");
        String version = getVersionName(this);
        // versionName is converted to a double so that the comparison in checkVersion is numeric,
        // for example 1.1 against a server value of 1.2.
        currentVersion = Double.valueOf(version);
        LogUtil.d("===manage===", "=======>当前版本:" + currentVersion);

        // context is only read inside click listeners, and those run after onCreate has returned.
        context = this;
        instance = this;

    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        // The progress dialog is cancelled in both the network-error and response paths before any
        // result dialog is shown.
        myProgressDialog.show("正在检查更新");
        Map<String, String> map = new HashMap<>();
        map.put("device", "1");

        JwHttpUtil.post("versioninfo", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.netError);
            }

            @Override
            public void stringCallBack(String response) {

                LogUtil.d("===manage===", "=====>检查更新:" + response);
                myProgressDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-numeric code becomes -1 and falls to the else branch. With
                    // code 200, a server version of 1.2 against a current 1.1 shows the update
                    // prompt, while 1.1 or lower reports the latest version.
                    if (200 == jsonObject.optInt("code", -1)) {
                        double version = jsonObject.optDouble("version", 1.0);
                        appUrl = jsonObject.optString("url", "");
                        if (version > currentVersion) {
                            alertDialog.show("发现新版本,是否更新?");
                        } else {
                            warnDialog.show("您当前为最新版本");
                        }
                    } else {
                        // Any non-200 code shows the server's own message; malformed JSON is
                        // caught below and shows the generic service error.
                        warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    warnDialog.show(StringConfig.serviceError);
                }
            }
        });
    }

    /**
     * 获得版本
     */
    public String getVersionName(Context context) {
        // Returned unchanged if the package lookup throws, so onCreate then parses "1.0".
        String version = "1.0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * 初始化dialog
     */
    private void initDialog() {
        //进度dialog创建
        myProgressDialog = DialogUtil.createMyProgressDialog(ManageActivity2.this);
        //报错dialog
        warnDialog = DialogUtil.createWarnDialog(ManageActivity2.this);
        //报错dialog按钮点击监听
        warnDialog.setOnBtnSureClickedListener(new WarnDialog.OnBtnSureCallBack() {
            @Override
            public void btnSureClicked() {
                // Only redirects to login when a prior login prompt set flag; ordinary warnings
                // just close.
                if (flag == 1) {
                    startActivity(new Intent(ManageActivity2.this, LoginActivity.class));
                    flag = 0;
                }
            }
        });
        //分享dialog
        shareDialog = new ShareDialog(this);
        //分享dialog显示方式
        DialogLayoutUtil.makeDialogBottom(shareDialog);
        //分享dialog点击监听
        initShareClickedListener();
        alertDialog = DialogUtil.createAlertDialog(ManageActivity2.this);
        //提示dialog点击监听
        alertDialog.setOnBtnSureClickedListener(new MyAlertDialog.OnBtnSureCallBack() {
            @Override
            public void btnSureClicked() {
                // Opens appUrl in whatever app handles ACTION_VIEW; it is empty unless
                // checkVersion has received a 200 response.
                Uri uri = Uri.parse(appUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });

    }

    /**
     * 初始化分享dialog点击事件
     */
    private void initShareClickedListener() {
        shareDialog.setOnShareBtnClickListener(new ShareDialog.OnShareBtnClickListener() {
            @Override
            public void wxFriends() {//微信好友
                // The 0/1 argument is passed straight through as the WeChat scene.
                shareWay(0);
            }

            @Override
            public void wxCircle() {//微信圈
                shareWay(1);
            }

            @Override
            public void qq() {//qq
                // QQ and Qzone share the same title, description and NetConfig.appUrl as WeChat,
                // with an icon path built on the current NetConfig.head.
                String share_img_url = NetConfig.head + "icon/ic_launcher.png";
                String share_url = NetConfig.appUrl;
                String share_title = "索尼显示";
                String share_description = "“索尼显示”APP可实时更新索尼投影机业务的最新动态，汇总优势技术资讯、案例文章，提供产品及服务信息的快速查询。";

                new ShareUitl(ManageActivity2.this, ManageActivity2.this).shareToQQ(share_title, share_url, share_description, share_img_url);
            }

            @Override
            public void qzone() {   //qq空间
                String share_img_url = NetConfig.head + "icon/ic_launcher.png";
                String share_url = NetConfig.appUrl;
                String share_title = "索尼显示";
                String share_description = "“索尼显示”APP可实时更新索尼投影机业务的最新动态，汇总优势技术资讯、案例文章，提供产品及服务信息的快速查询。";

                new ShareUitl(ManageActivity2.this, ManageActivity2.this).shareToQZone(share_title, share_url, share_description, share_img_url);
            }

            @Override
            public void sina() {

            }
        });
    }

    /**
     * 微信分享方式
     *
     * @param wxType 0为好友 1为朋友圈
     */
    private void shareWay(int wxType) {
        // Sharing only proceeds when WeChat is installed and reports API support; otherwise the
        // no-WeChat warning is shown.
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            //发送信息给微信
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = NetConfig.appUrl;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "索尼显示";
            msg.description = "“索尼显示”APP可实时更新索尼投影机业务的最新动态，汇总优势技术资讯、案例文章，提供产品及服务信息的快速查询。";

            // The launcher-share resource is decoded and copied into a mutable ARGB_8888 bitmap,
            // which is then turned into the thumbnail bytes.
            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_share);
            mBitmap = thumb.copy(Bitmap.Config.ARGB_8888, true);

            msg.thumbData = Util.bmpToByteArray(mBitmap, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Following the WeChat SDK scene values, 0 sends to a chat session and 1 posts to the
            // timeline.
            req.scene = wxType;
            api.sendReq(req);
        } else {
            warnDialog.show(StringConfig.noWeixin);
        }
    }

    private String buildTransaction(String type) {
        // Produces a per-request id, for example "webpage" followed by the current millisecond
        // count; a null type yields the millisecond count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 初始化所有View
     */
    private void initView() {
        // Order matters: the sliding menu must exist before its header views are looked up, and
        // the tab listener is attached before tab 1 is checked.
        tvStateBar = (TextView) findViewById(R.id.tvStateBar);
        //获得标题layout
        titleLayout = (RelativeLayout) findViewById(R.id.manageActivityRlTitleLayout);

        //初始化SlidingMenu

        initSlidingMenu();
        //获得标题文字 id
        tvTitle = (TextView) findViewById(R.id.manageActivityTvTitle);
        //左上角的menu被点击
        initIvMenuClickedListener();
        //搜索被点击
        initIvSearchClickedListener();
        //获得rg id
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.tab_group);
        //设置rg监听
        radioGroup.setOnCheckedChangeListener(checkChange);
        //设置tab1为选中
        ((RadioButton) findViewById(R.id.home_tab_btn_1)).setChecked(true);

        //创建tab1
        mTabAFragment = new TabAFragment();
        // Tab A is created here directly; the other tabs are created lazily the first time their
        // button is checked.
        addFragment(mTabAFragment);
    }

    /**
     * 设置slidingmenu必要信息
     */
    private void initSlidingMenu() {
        // The menu is attached to the content, so the title bar and tabs slide with it.
        mMenu = new SlidingMenu(this);
        mMenu.setMode(SlidingMenu.LEFT);
        // 设置触摸屏幕的模式
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT, true);
        mMenu.setMenu(R.layout.left_menu);//左侧菜单item
        // 设置滑动菜单视图的偏移量
        mMenu.setBehindOffset(200);
        // 设置渐入渐出效果的值
        mMenu.setBehindScrollScale(0.25f);
        mMenu.setFadeDegree(0.35f);

        mMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The menu grows from 0.85 scale and is shifted 400 px left when closed
                // (percentOpen 0) to full size with no shift when open (1). At half open the scale
                // is 0.925 and the shift is -200.
                float scale = 0.85f + 0.15f * percentOpen;
                canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
                canvas.translate(-400 * (1 - percentOpen), 0);
            }
        });
        mMenu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The content shrinks toward its left edge, from 1.0 at closed to 0.85 when fully
                // open.
                float scale = 1.0f - 0.15f * percentOpen;
                canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
            }
        });

        // The listeners must be bound first because they also look up imgNewPrivacyPolicy;
        // initMenuState then fills the header.
        initMenuItemClickedListener();
        initMenuState();
    }

    /**
     * 设置初始的菜单
     */
    private void initMenuState() {
        // The menu header views are looked up once here and reused by setExitState, setLoginState
        // and parseJson.
        tvNickName = (OverTextView) mMenu.findViewById(R.id.leftMenuNickName);
        llLoginMain = (LinearLayout) mMenu.findViewById(R.id.leftMenuLlLogin);
        tvActivityCount = (OverTextView) mMenu.findViewById(R.id.leftMenuTvActivityCount);
        tvEnjoyCount = (OverTextView) mMenu.findViewById(R.id.leftMenuTvEnjoyCount);
        ivHead = (CircleImageView) findViewById(R.id.leftMenuCirCleHead);
        // A stored ticket triggers a server fetch, and the UI switches to the logged-in layout
        // only when that fetch returns code 200; with no ticket, the logged-out layout is shown
        // immediately.
        if (!StringUtil.isNull(SPUtil.getString(StringConfig.ticket))) {
            initLeftMenuData();
        } else {
            setExitState();
        }
    }

    /*
     *设置为未登录状态的UI
     */
    private void setExitState() {
        // Shows the login entry, hides the nickname and counters and restores the default avatar.
        llLoginMain.setVisibility(View.VISIBLE);
        tvNickName.setVisibility(View.GONE);
        tvActivityCount.setVisibility(View.GONE);
        tvEnjoyCount.setVisibility(View.GONE);
        ivHead.setImageResource(R.drawable.image_headimage);
    }

    /**
     * 设置为登录状态的UI
     */
    private void setLoginState() {
        // Does not set the avatar or texts; parseJson fills them before calling this.
        tvNickName.setVisibility(View.VISIBLE);
        tvActivityCount.setVisibility(View.VISIBLE);
        tvEnjoyCount.setVisibility(View.VISIBLE);

        llLoginMain.setVisibility(View.GONE);
    }

    /**
     * 首页去请求服务器左侧菜单的变化内容
     */
    private void initLeftMenuData() {
        LogUtil.d("===Mana2==", "============>首页去请求:");
        // Sends the stored ticket with the request; the response is handled in parseJson.
        new HttpUtil().get(NetConfig.head + "getleftinfo", SPUtil.getString(StringConfig.ticket), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is treated like a logout: the ticket and name are cleared, so
                // the next checkLogin makes no request.
                warnDialog.show(StringConfig.netError);
                setExitState();
                SPUtil.putString(StringConfig.ticket, "");
                SPUtil.putString(StringConfig.name, "");
                e.printStackTrace();
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                if (response.code() == 200) {
                    // Parsing is posted with runOnUiThread because parseJson updates views and
                    // dialogs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                parseJson(response.body().string());
                            } catch (IOException e) {
                                warnDialog.show(StringConfig.netError);
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // A non-200 HTTP status shows only the number and leaves the stored ticket
                    // untouched.
                    warnDialog.show("" + response.code());
                }
            }
        });
    }

    /**
     * 解析 左侧菜单数据的json
     */
    private void parseJson(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            // Code 408 means the ticket expired. flag is set so that confirming the warning opens
            // LoginActivity, and the ticket and name are wiped.
            if (408 == jsonObject.optInt("code", -1)) {
                flag = 1;
                warnDialog.show(StringConfig.ticketOverTime);
                setExitState();
                SPUtil.putString(StringConfig.ticket, "");
                SPUtil.putString(StringConfig.name, "");
            } else if (200 == jsonObject.optInt("code", -1)) {
                //昵称
                tvNickName.setText(jsonObject.getString("user_nickname"));
                //参与活动数量
                String activity_total = jsonObject.optString("activity_total");
                // The counts come back through optString, so a missing or JSON-null field yields
                // an empty string or "null". Both cases, along with blanks, are shown as "0".
                if (!"".equals(activity_total.trim()) && !"null".equals(activity_total.trim())) {
                    tvActivityCount.setText(activity_total);
                } else {
                    tvActivityCount.setText("0");
                }
                //收藏数量
                String collect_total = jsonObject.optString("collect_total");
                if (!"".equals(collect_total.trim()) && !"null".equals(collect_total.trim())) {
                    tvEnjoyCount.setText(collect_total);
                } else {
                    tvEnjoyCount.setText("0");
                }
                //头像
                MyApplication.displayImage(jsonObject.optString("user_image_url"), ivHead);
                setLoginState();
            } else {
                // Any code other than 408 or 200 also logs the user out locally, after showing the
                // server message.
                warnDialog.show(jsonObject.optString("message"));
                setExitState();
                SPUtil.putString(StringConfig.ticket, "");
                SPUtil.putString(StringConfig.name, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索被点击监听
     */
    private void initIvSearchClickedListener() {
        // Searches within the current tab by passing page as "category"; clickedSearch does the
        // same with a caller-supplied type.
        findViewById(R.id.manageActivityIvSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ManageActivity2.this, SearchActivity.class);
                intent.putExtra("category", page);
                startActivity(intent);
            }
        });
    }

    /**
     * 左侧菜单点击监听
     */
    private void initMenuItemClickedListener() {
        // The new-policy badge starts hidden and is only shown by getPrivacyPolicy once the stored
        // read flag is false.
        imgNewPrivacyPolicy = (ImageView) mMenu.findViewById(R.id.img_new_privacy_policy);
        imgNewPrivacyPolicy.setVisibility(View.GONE);

        mMenu.findViewById(R.id.join).setOnClickListener(menuItemClickListener);//加入我们
        mMenu.findViewById(R.id.login).setOnClickListener(menuItemClickListener);
        mMenu.findViewById(R.id.customerservice).setOnClickListener(menuItemClickListener);//客服
        mMenu.findViewById(R.id.takepartinactivity).setOnClickListener(menuItemClickListener);
        layoutPersonCenter = (LinearLayout) mMenu.findViewById(R.id.personcenter);
        layoutPersonCenter.setOnClickListener(menuItemClickListener);//个人信息
        mMenu.findViewById(R.id.leftMenuCirCleHead).setOnClickListener(menuItemClickListener);
        mMenu.findViewById(R.id.leftMenuNickName).setOnClickListener(menuItemClickListener);
        mMenu.findViewById(R.id.favorites).setOnClickListener(menuItemClickListener);
        mMenu.findViewById(R.id.shareapp).setOnClickListener(menuItemClickListener);//分享应用
        mMenu.findViewById(R.id.checkversion).setOnClickListener(menuItemClickListener);//检查版本
        mMenu.findViewById(R.id.about).setOnClickListener(menuItemClickListener);
        mMenu.findViewById(R.id.privacy_policy).setOnClickListener(menuItemClickListener);
    }

    /**
     * 点击左侧菜单栏item监听
     */
    View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Request code LOGIN is used for join, login and personal centre; privacy policy uses
            // 888 so onActivityResult can mark it read.
            switch (v.getId()) {
                case R.id.join:     //加入我们
                    startActivityForResult(new Intent(context, JoinActivityNext.class), LOGIN);
                    break;
                case R.id.login:    //登入
                    startActivityForResult(new Intent(context, LoginActivity.class), LOGIN);
                    break;
                case R.id.customerservice:  //客户服务
                    startActivity(new Intent(context, ServiceMenuActivity.class));
                    break;
                case R.id.takepartinactivity: //参与的活动
                    // These three entries need both a stored ticket and a visible nickname, so
                    // they stay blocked until parseJson has had a 200 response; the avatar and
                    // nickname entries check only the ticket.
                    if (StringUtil.isNull(SPUtil.getString(StringConfig.ticket)) || tvNickName.getVisibility() != View.VISIBLE) {
                        showAlertToLogin();
                    } else {
                        startActivity(new Intent(context, MyJoinedActivity.class));
                    }
                    break;
                case R.id.personcenter://个人中心
                    if (StringUtil.isNull(SPUtil.getString(StringConfig.ticket)) || tvNickName.getVisibility() != View.VISIBLE) {
                        showAlertToLogin();
                    } else {
                        startActivityForResult(new Intent(context, PersonalCenterActivity.class), LOGIN);
                    }
                    break;
                case R.id.favorites:    //收藏
                    if (StringUtil.isNull(SPUtil.getString(StringConfig.ticket)) || tvNickName.getVisibility() != View.VISIBLE) {
                        showAlertToLogin();
                    } else {
                        startActivity(new Intent(context, CollectionActivity.class));
                    }
                    break;
                case R.id.shareapp:         //分享应用
                    shareDialog.show();
                    break;
                case R.id.checkversion:     //检查版本
                    checkVersion();
                    break;
                case R.id.about:            //关于
                    startActivity(new Intent(context, AboutActivity.class));
                    break;
                case R.id.leftMenuCirCleHead://头像
                    if (StringUtil.isNull(SPUtil.getString(StringConfig.ticket))) {
                        showAlertToLogin();
                    } else {
                        startActivityForResult(new Intent(context, PersonalCenterActivity.class), LOGIN);
                    }
                    break;
                case R.id.leftMenuNickName: //昵称
                    if (StringUtil.isNull(SPUtil.getString(StringConfig.ticket))) {
                        showAlertToLogin();
                    } else {
                        startActivityForResult(new Intent(context, PersonalCenterActivity.class), LOGIN);
                    }
                    break;
                case R.id.privacy_policy:// 隐私权政策
                    Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                    // On return with RESULT_OK, onActivityResult stores read_privacy as true and
                    // hides the badge.
                    startActivityForResult(intent, 888);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 账号未登录显示提示
     */
    private void showAlertToLogin() {
        // Setting flag before showing the warning makes its confirm button open LoginActivity.
        flag = 1;
        warnDialog.show(StringConfig.notLogin);
    }

    /**
     * 菜单开关点击监听
     */
    private void initIvMenuClickedListener() {
        findViewById(R.id.manageActivityIvMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens immediately, while the login data and privacy-policy check
                // refresh it asynchronously when their responses arrive.
                checkLogin();
                getPrivacyPolicy();
                mMenu.toggle();
            }
        });
    }

    private ImageView imgNewPrivacyPolicy;
    /**
     * Initialised when the activity object is constructed, before onCreate, using the application
     * context and the "data" preferences file.
     */
    SharedPreferences sp = MyApplication.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);

    private void getPrivacyPolicy() {
        // Sends the last stored policy version, "0" when none is stored, so the server can decide
        // whether a newer one exists.
        String version = sp.getString("privacy_policy_version", "0");
        Map<String, String> map = new HashMap<>();
        map.put("version", version);

        JwHttpUtil.post("getPrivacyPolicy", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
            }

            @Override
            public void stringCallBack(String response) {

                LogUtil.d("===manage===", "=====>检查隐私政策的更新:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // This local flag shadows the field of the same name and has no effect on the
                    // login-prompt behaviour.
                    boolean flag = jsonObject.getBoolean("flag");

                    // A false flag stores the new version, URL and text and resets read_privacy to
                    // false, so the badge appears until the policy screen returns RESULT_OK.
                    if (!flag) {
                        sp.edit()
                                .putString("privacy_policy_version", jsonObject.getString("version"))
                                .putBoolean("read_privacy", false)
                                .putString("privacy_policy_url", jsonObject.getString("url"))
                                .putString("privacy_policy_content", jsonObject.getString("text"))
                                .apply();
                    }

                    // The default of true means a user with no stored policy data sees no badge; a
                    // missing JSON key throws and skips this update.
                    if (!sp.getBoolean("read_privacy", true)) {
                        imgNewPrivacyPolicy.setVisibility(View.VISIBLE);
                    } else {
                        imgNewPrivacyPolicy.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 添加fragment操作
     */
    private void addFragment(Fragment fragment) {
        // Each add, show and hide is its own transaction, committed with state loss allowed so it
        // does not throw after state saving.
        getSupportFragmentManager().beginTransaction().add(R.id.manageActivityFragmentContainer, fragment).commitAllowingStateLoss();
    }

    /**
     * 显示fragment操作
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    /**
     * 隐藏fragment操作
     */
    private void hideFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    /**
     * 隐藏所有fragment
     */
    private void hideAllFragment() {
        // Hides each tab fragment created so far; the null checks skip tabs that have never been
        // opened.
        if (mTabAFragment != null) {
            hideFragment(mTabAFragment);
        }
        if (mTabBFragment != null) {
            hideFragment(mTabBFragment);
        }
        if (mTabCFragment != null) {
            hideFragment(mTabCFragment);
        }
        if (mTabDFragment != null) {
            hideFragment(mTabDFragment);
        }
        if (mTabEFragment != null) {
            hideFragment(mTabEFragment);
        }
        if (mTabFFragment != null) {
            hideFragment(mTabFFragment);
        }
    }

    /**
     * 底部tab点击监听
     */
    RadioGroup.OnCheckedChangeListener checkChange = new RadioGroup.OnCheckedChangeListener() {
        // Every selection hides all tabs first. It then either adds the chosen fragment the first
        // time or shows the retained one, so each tab keeps its state between switches.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            hideAllFragment();
            switch (checkedId) {
                case R.id.home_tab_btn_1: //a
                    if (mTabAFragment == null) {
                        mTabAFragment = new TabAFragment();
                        addFragment(mTabAFragment);
                    } else {
                        showFragment(mTabAFragment);
                    }

                    titleLayout.setBackgroundResource(R.drawable.img_navigationbarbg);
                    tvTitle.setText("首页");
                    page = 0;

                    // Tab A gets a selectTabA() call through its static instance whenever it
                    // becomes the current tab, if that instance exists.
                    if (TabAFragment.instance != null) {
                        onSelectTabAListener = TabAFragment.instance;
                        onSelectTabAListener.selectTabA();
                    }
                    break;
                case R.id.home_tab_btn_2: //新闻
                    if (mTabBFragment == null) {
                        mTabBFragment = new TabBFragment();
                        addFragment(mTabBFragment);
                    } else {
                        showFragment(mTabBFragment);
                    }

                    titleLayout.setBackgroundResource(R.color.colorblack);
                    tvTitle.setText("新闻");
                    page = 1;
                    break;
                case R.id.home_tab_btn_3://案例
                    if (mTabCFragment == null) {
                        mTabCFragment = new TabCFragment();
                        addFragment(mTabCFragment);
                    } else {
                        showFragment(mTabCFragment);
                    }

                    titleLayout.setBackgroundResource(R.color.colorblack);
                    tvTitle.setText("案例");
                    page = 2;
                    break;
                case R.id.home_tab_btn_4://产品
                    if (mTabDFragment == null) {
                        mTabDFragment = new TabDFragment();
                        addFragment(mTabDFragment);
                    } else {
                        showFragment(mTabDFragment);
                    }

                    titleLayout.setBackgroundResource(R.color.colorblack);
                    tvTitle.setText("产品");
                    page = 3;
                    break;
                case R.id.home_tab_btn_5://活动
                    if (mTabEFragment == null) {
                        mTabEFragment = new TabEFragment();
                        addFragment(mTabEFragment);
                    } else {
                        showFragment(mTabEFragment);
                    }

                    titleLayout.setBackgroundResource(R.color.colorblack);
                    tvTitle.setText("活动");

                    page = 4;

                    // Tab E is notified the same way through its static instance each time it is
                    // selected.
                    if (TabEFragment.instance != null) {
                        SelectTabECallBack selectTabECallBack = TabEFragment.instance;
                        selectTabECallBack.selectTabE();
                    }

                    break;
                case R.id.home_tab_btn_6://下载
                    if (mTabFFragment == null) {
                        mTabFFragment = new TabFFragment();
                        addFragment(mTabFFragment);
                    } else {
                        showFragment(mTabFFragment);
                    }

                    titleLayout.setBackgroundResource(R.color.colorblack);
                    tvTitle.setText("下载中心");
                    page = 5;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 登录成功调用
     */
    @Override
    public void loginSucceed() {
        // Reloads the menu header with whatever ticket is now stored.
        initLeftMenuData();
    }

    /**
     * 登出成功调用
     */
    @Override
    public void exitSucceed() {
        // Only switches the UI to logged out; the stored ticket is not touched here.
        setExitState();
    }

    /**
     * 主页左侧菜单点击
     */
    @Override
    public void clickedMenu() {
        // Does the same as the title-bar menu icon: it refreshes login data, checks the privacy
        // policy and toggles the menu.
        checkLogin();
        getPrivacyPolicy();
        mMenu.toggle();
    }

    /**
     * 搜索点击
     */
    @Override
    public void clickedSearch(int type) {
        Intent intent = new Intent();
        intent.setClass(ManageActivity2.this, SearchActivity.class);
        // Unlike the title-bar search icon, the category comes from the caller instead of the
        // current page.
        intent.putExtra("category", type);
        startActivity(intent);
    }

    /**
     * 微信回调信息
     */
    @Override
    public void wxCallBack(String result) {
        // The WeChat result text is shown to the user in the warning dialog.
        warnDialog.show(result);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go only to exit(), and super is skipped, so the default back handling never
        // runs for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出程序
     */
    private void exit() {
        // Two presses less than two seconds apart exit. For example, a press at 10000 ms with
        // exitTime 0 shows the toast and stores 10000, and a press at 11500 ms (a gap of 1500)
        // finishes.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // After finishing the activity, the whole process is terminated.
            System.exit(0);
        }
    }

    /**
     * 每次活动恢复时 若需要则异步下载备用接口地址
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The base address is only re-fetched while NetConfig.isGetHead is set, and this check
        // repeats on every resume.
        if (NetConfig.isGetHead) {
            HttpUtils httpUtils = new HttpUtils();
            String path = getCacheDir() + "/dpj_app_IF.html";
            File file = new File(path);
            // Any earlier copy is removed so that the file read after download holds only the
            // fresh content.
            if (file.exists()) {
                file.delete();
            }
            httpUtils.download("https://backup.example/cn/dpj_app_IF.html", path, true, true, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // The downloaded text becomes the new base address. An empty result falls back
                    // to a fixed default, and the share URL is then rebuilt as the base plus
                    // "html/share.html" and persisted.
                    String s = FileUtil.ReadTxtFile(path);
                    LogUtil.d("===备用接口===", "======iiii:" + s);
                    NetConfig.head = s;
                    if ("".equals(NetConfig.head)) {
                        NetConfig.head = "http://nopath/";
                        s = NetConfig.head;
                    }
                    NetConfig.appUrl = NetConfig.head + "html/share.html";
                    SPUtil.putString(StringConfig.head, s);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On a failed download the current head is kept unless it is empty, in which
                    // case the same fixed default is used.
                    if ("".equals(NetConfig.head)) {
                        NetConfig.head = "http://nopath/";
                    }
                }
            });
        }
    }



    /**
     * 活动返回调用
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the privacy-policy request code is handled specifically; every other result just
        // falls through to checkLogin.
        switch (requestCode) {
            case 888:
                if (resultCode == RESULT_OK) {
                    sp.edit().putBoolean("read_privacy", true).apply();
                    imgNewPrivacyPolicy.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }


        // Runs after every returning activity, so a login, join or profile change is reflected in
        // the menu header.
        checkLogin();
    }

    /**
     * Refreshes the menu only when a ticket is stored; with no ticket the current UI is left as it
     * is.
     */
    private void checkLogin() {
        if (!StringUtil.isNull(SPUtil.getString(StringConfig.ticket))) {
            initLeftMenuData();
        }
    }
}
