/*
 * Shows the signed-in user's profile screen and lets the user edit it. It loads the profile from
 * the server with the stored ticket and fills the text views, and offers avatar, nickname, city,
 * email and password changes, cache clearing, logout and account deletion. Avatar changes run as a
 * chain of activity results: an album pick (1) or a camera photo (2) goes to the crop screen,
 * whose result (3) is read from a cache file and uploaded. The flags CLEAR_FLAG and TICKETFLAG
 * decide what the single warn dialog's confirm button does. Every logout path ends in
 * logoutSucceed.
 */
package com.sytevio.sony_dpj_android.menu.personal_center;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.custom_view.CircleImageView;
import com.sytevio.sony_dpj_android.dialog.MyAlertDialog;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.SelectPhotoDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.http_utils.HttpUtil;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.inter.LoginSuccessCallBack;
import com.sytevio.sony_dpj_android.inter.UpdateUserInfoCallBack;
import com.sytevio.sony_dpj_android.menu.login.LoginActivity;
import com.sytevio.sony_dpj_android.utils.DataCleanManager;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.UpLoadImageUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends BaseActivity2 implements UpdateUserInfoCallBack {

    /**
     * alertDialog asks before logging out and destroyDialog asks before deleting the account;
     * initDialog wires their confirm buttons to logout and destroyAccount.
     */
    private MyAlertDialog alertDialog, destroyDialog;
    private Context context;
    private CircleImageView ivHead;
    private SelectPhotoDialog selectPhotoDialog;
    private MyProgressDialog myProgressDialog;
    /**
     * One dialog shows every message on this screen; what its confirm button does depends on
     * CLEAR_FLAG and TICKETFLAG at the moment it is pressed.
     */
    private WarnDialog warnDialog;
    private TextView tvNickName, tvActivityCount, tvCollectCount, tvName, tvCity, tvEmail, tvPhone, tvCache;
    /**
     * Holds -1 while a cache clear started from this screen waits for confirmation, and 0
     * otherwise; the handler shows the done message only at -1, and the warn dialog's confirm
     * resets it.
     */
    private int CLEAR_FLAG = 0;
    // 清理缓存的延时结束后（arg1 == -3）关闭进度框并提示
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == -3) {
                // If the cleanOver callback already closed the progress dialog, this check makes
                // the handler do nothing, so the done message is not shown twice.
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.cancel();
                    if (CLEAR_FLAG == -1) {
                        warnDialog.show(StringConfig.clearOver);
                    }
                }
            }
        }
    };
    /**
     * Becomes 1 when the server answers code 408 with the ticket-expired message; confirming the
     * warn dialog then opens LoginActivity with request code 9, resets the flag and clears the
     * local session.
     */
    private int TICKETFLAG = 0;
    /**
     * Static reference to the most recently created instance, set in onCreate, so other classes
     * can reach this screen.
     */
    public static PersonalCenterActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        // initView must run before initDialog and initDialog before initData: initData shows
        // myProgressDialog and parseJson writes into the text views, so both must already exist.
        initView();
        initDialog();
        initData();
        // Assigning context after initView works because the listeners that read context run only
        // on a click.
        context = this;
        // Adding this screen to MyApplication.exitList lets logoutSucceed finish it along with the
        // other listed activities.
        MyApplication.exitList.add(this);
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        warnDialog.setOnBtnSureClickedListener(new WarnDialog.OnBtnSureCallBack() {
            @Override
            public void btnSureClicked() {
                // At -1 the message was the cache-clear notice, so the size label is set to 0K and
                // the flag is cleared for the next message.
                if (CLEAR_FLAG == -1) {
                    tvCache.setText("0K");
                    CLEAR_FLAG = 0;
                }
                if (TICKETFLAG == 1) {
                    // Request code 9 comes back to onActivityResult, which reloads the profile
                    // when the login screen returns data.
                    startActivityForResult(new Intent(PersonalCenterActivity.this, LoginActivity.class), 9);
                    TICKETFLAG = 0;
                    // logoutSucceed clears the stored ticket and name and finishes every activity
                    // in exitList, this one included, right after the login screen is started.
                    logoutSucceed();
                }
            }
        });
        alertDialog = DialogUtil.createAlertDialog(this);
        alertDialog.setOnBtnSureClickedListener(new MyAlertDialog.OnBtnSureCallBack() {
            @Override
            public void btnSureClicked() {
                logout();
            }
        });

        destroyDialog = DialogUtil.createAlertDialog(this);
        destroyDialog.setOnBtnSureClickedListener(new MyAlertDialog.OnBtnSureCallBack() {
            @Override
            public void btnSureClicked() {
                destroyAccount();
            }
        });
    }

    /**
     * Sends a GET to NetConfig.head plus getusercenterinfo with the stored ticket. A 200 body goes
     * to parseJson; any other HTTP status is shown as its bare number, so a 500 reply shows "500".
     */
    private void initData() {
        myProgressDialog.show(StringConfig.loding);
        new HttpUtil().get(NetConfig.head + "getusercenterinfo", SPUtil.getString(StringConfig.ticket), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.netError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    parseJson(response.body().string());
                    myProgressDialog.cancel();
                } else {
                    warnDialog.show(response.code() + "");
                }
            }
        });
    }

    /**
     * The server's own code field is separate from the HTTP status. Code 200 fills the views, 408
     * means the ticket expired, and anything else shows the server message; a missing code reads
     * as -1 and falls into that last case. Unparsable JSON is only logged, and the views keep
     * their old text.
     */
    private void parseJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (200 == jsonObject.optInt("code", -1)) {
                MyApplication.displayImage(jsonObject.optString("user_image_url"), ivHead);
                tvNickName.setText(jsonObject.optString("user_nickname"));
                String activity_total = jsonObject.optString("activity_total");
                // A blank value or the literal text null displays 0, so "  " and "null" both show
                // 0, while "12" shows 12.
                if ("".equals(activity_total.trim()) || "null".equals(activity_total.trim())) {
                    tvActivityCount.setText("0");
                } else {
                    tvActivityCount.setText(activity_total);
                }
                String collect_total = jsonObject.optString("collect_total");
                if ("".equals(collect_total.trim()) || "null".equals(collect_total.trim())) {
                    tvCollectCount.setText("0");
                } else {
                    tvCollectCount.setText(collect_total);
                }
                // tvName also shows the nickname, and the nickname editor takes its starting value
                // from tvName.
                tvName.setText(jsonObject.optString("user_nickname"));
                tvCity.setText(jsonObject.optString("city_name"));
                tvEmail.setText(jsonObject.optString("user_email"));
                tvPhone.setText(jsonObject.optString("user_mobile"));
            } else if (408 == jsonObject.optInt("code", -1)) {
                warnDialog.show(StringConfig.ticketOverTime);
                TICKETFLAG = 1;
            } else {
                warnDialog.show(jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The click listeners are set up before the text view fields are assigned, which works because
     * they read those fields only when clicked. initTvCache and upLoadHeadPic assign tvCache and
     * ivHead themselves.
     */
    private void initView() {
        initTvStateBarHeight();
        initIvBackClicked();
        initSelectPhotoDialog();
        upLoadHeadPic();
        initNickNameClickedListener();
        initUpdateCityClickedListener();
        initUpdateEmailClickedListener();
        initPasswordClickedListener();
        initTvCache();

        tvNickName = (TextView) findViewById(R.id.personalActivityTvNickName);
        tvActivityCount = (TextView) findViewById(R.id.personalActivityTvActivityCount);
        tvCollectCount = (TextView) findViewById(R.id.personalActivityTvCollectCount);
        tvName = (TextView) findViewById(R.id.personalActivityTvName);
        tvCity = (TextView) findViewById(R.id.personalActivityTvCity);
        tvEmail = (TextView) findViewById(R.id.personalActivityTvEmail);
        tvPhone = (TextView) findViewById(R.id.personalActivityTvPhone);

        initTvLogoutClicked();
        initTvExitHeight();
    }

    private void initTvExitHeight() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.personalActivityScrollView);
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        int height = layoutParams.height;
    }

    private void initUpdateEmailClickedListener() {
        findViewById(R.id.personalActivityLlEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEmail();
            }
        });
    }

    /**
     * Passes the trimmed email text to UpdateEmailActivity under the key email. The activity is
     * started without a request code, so nothing comes back to onActivityResult.
     */
    private void updateEmail() {
        Intent intent = new Intent(this, UpdateEmailActivity.class);
        intent.putExtra("email", tvEmail.getText().toString().trim());
        startActivity(intent);
    }

    private void initUpdateCityClickedListener() {
        findViewById(R.id.personalActivityLlCity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCity();
            }
        });
    }

    /**
     * Starts the city picker with request code 0. onActivityResult copies the picked_city extra
     * into tvCity, and does nothing when the result has no data or no extras.
     */
    private void updateCity() {
        Intent intent = new Intent(this, SelectCityActivity.class);
        intent.putExtra("cityName", tvCity.getText().toString().trim());
        startActivityForResult(intent, 0);
    }

    /**
     * Both buttons only open a confirm dialog; initDialog makes the real request from that
     * dialog's confirm callback.
     */
    private void initTvLogoutClicked() {
        findViewById(R.id.personalActivityTvLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.show("退出登录?");
            }
        });
        findViewById(R.id.destroyAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyDialog.show("注销用户账号？");
            }
        });
    }

    /**
     * Posts an empty parameter map to the logout action through JwHttpUtil. Every branch ends in
     * logoutSucceed: a network error, any server code, any is_success value and unparsable JSON
     * alike. The local session is therefore cleared whatever the server answers.
     */
    private void logout() {
        myProgressDialog.show(StringConfig.logout);
        Map<String, String> params = new HashMap<>();
        JwHttpUtil.post("logout", true, params, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                myProgressDialog.cancel();
                logoutSucceed();
            }

            @Override
            public void stringCallBack(String response) {
                myProgressDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (200 == jsonObject.optInt("code", -1)) {
                        if (jsonObject.optInt("is_success", -1) == 0) {
                            logoutSucceed();
                        } else {
                            logoutSucceed();
                        }
                    } else if (408 == jsonObject.optInt("code", -1)) {
                        logoutSucceed();
                    } else {
                        logoutSucceed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logoutSucceed();
                }
            }
        });
    }

    /**
     * Follows the same flow as logout, but uses the destroyAccount action and its own progress
     * text. Every outcome, network error included, ends in logoutSucceed.
     */
    private void destroyAccount() {
        myProgressDialog.show(StringConfig.destroying);
        Map<String, String> params = new HashMap<>();
        JwHttpUtil.post("destroyAccount", true, params, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                myProgressDialog.cancel();
                logoutSucceed();
            }

            @Override
            public void stringCallBack(String response) {
                myProgressDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (200 == jsonObject.optInt("code", -1)) {
                        if (jsonObject.optInt("is_success", -1) == 0) {
                            logoutSucceed();
                        } else {
                            logoutSucceed();
                        }
                    } else if (408 == jsonObject.optInt("code", -1)) {
                        logoutSucceed();
                    } else {
                        logoutSucceed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logoutSucceed();
                }
            }
        });
    }

    /**
     * Empties the stored ticket and name, then finishes every non-null activity in
     * MyApplication.exitList. If ManageActivity2.instance is set, it then calls exitSucceed on it
     * through the LoginSuccessCallBack interface.
     */
    private void logoutSucceed() {
        SPUtil.putString(StringConfig.ticket, "");
        SPUtil.putString(StringConfig.name, "");
        for (int i = 0; i < MyApplication.exitList.size(); i++) {
            if (MyApplication.exitList.get(i) != null) {
                MyApplication.exitList.get(i).finish();
            }
        }
        if (ManageActivity2.instance != null) {
            LoginSuccessCallBack loginSuccessCallBack = ManageActivity2.instance;
            loginSuccessCallBack.exitSucceed();
        }
    }

    private void initPasswordClickedListener() {
        findViewById(R.id.personalActivityLlPsd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, UpdatePsdActivity.class));
            }
        });
    }

    /**
     * The nickname screen gets tvName's current text, which parseJson fills from user_nickname.
     */
    private void initNickNameClickedListener() {
        findViewById(R.id.personalActivityLlNickName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UpdateNameActivity.class);
                intent.putExtra("nickName", tvName.getText().toString().trim());
                startActivity(intent);
            }
        });
    }

    /**
     * Binds ivHead and opens the photo source dialog on a tap; the upload itself happens later in
     * setPicToView, after cropping.
     */
    private void upLoadHeadPic() {
        ivHead = (CircleImageView) findViewById(R.id.personalActivityIvHead);
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhotoDialog.show();
            }
        });
    }

    /**
     * Builds a titleless dialog anchored at the bottom of the screen. An album pick starts request
     * code 1. On Android 6.0 (M) and later, the camera option first checks the camera permission;
     * if it is missing, it asks with request code 222, which onRequestPermissionsResult handles.
     */
    private void initSelectPhotoDialog() {
        selectPhotoDialog = new SelectPhotoDialog(this);
        selectPhotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogLayoutUtil.makeDialogBottom(selectPhotoDialog);
        selectPhotoDialog.setOnItemClickedListener(new SelectPhotoDialog.SelectDialogItemClickedListener() {
            @Override
            public void fromAlbum() {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            }

            @Override
            public void camera() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCameraPermission = ContextCompat.checkSelfPermission(PersonalCenterActivity.this, Manifest.permission.CAMERA);
                    if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PersonalCenterActivity.this, new String[]{Manifest.permission.CAMERA}, 222);
                    } else {
                        openCamra();
                    }
                } else {
                    openCamra();
                }
            }
        });
    }

    /**
     * Prepares head_pic.jpg in the external cache dir and asks the camera app to write its photo
     * there, with request code 2. From Android 7.0 (N) a FileProvider content URI replaces the
     * file URI. onActivityResult rebuilds the URI for the same file, so the file name and
     * authority must match in both places.
     */
    private void openCamra() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File outputImage = new File(getExternalCacheDir(), "head_pic.jpg");
        try {
            // An existing file is deleted and a missing one is created; any failure is only
            // logged, and the camera starts anyway.
            if (outputImage.exists()) {
                outputImage.delete();
            } else {
                outputImage.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数1：上下文，参数2：FileProvider 的 authority，参数3：上面创建的File对象
            imageUri = FileProvider.getUriForFile(this, "com.sytevio.sony_dpj_android.fileprovider", outputImage);
        } else {
            imageUri = Uri.fromFile(outputImage);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 222:
                // An empty grantResults array counts as a denial, so the toast is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamra();
                } else {
                    Toast.makeText(this, "相机已禁用", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * Dispatches on the request codes set in this class: 0 for city, 1 for album, 2 for camera, 3
     * for crop and 9 for login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                if (data != null) {
                    if (data.getExtras() != null) {
                        tvCity.setText(data.getExtras().getString("picked_city"));
                    }
                }
                break;
            case 1:
                // The picked image's URI goes straight to the crop step; a pick that returns no
                // data stops here.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case 2:
                // The photo was written to head_pic.jpg, so the same URI that openCamra built is
                // rebuilt here and handed to the crop step.
                if (resultCode == RESULT_OK) {
                    File outputImage = new File(getExternalCacheDir(), "head_pic.jpg");
                    Uri imageUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本是否是7.0以上
                        imageUri = FileProvider.getUriForFile(this, "com.sytevio.sony_dpj_android.fileprovider", outputImage);
                    } else {
                        imageUri = Uri.fromFile(outputImage);
                    }
                    startPhotoZoom(imageUri);
                }
                break;
            case 3:
                // The cropped image is read back from small.jpg, the output file named in
                // startPhotoZoom, and then uploaded; a read error is only logged.
                if (resultCode == RESULT_OK) {
                    Uri uri = Uri.fromFile(new File(getExternalCacheDir(), "small.jpg"));
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        setPicToView(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 9:
                // This is the return from the LoginActivity started by the warn dialog; the
                // profile is reloaded only if data came back.
                if (data != null) {
                    initData();
                }
                break;
        }
    }

    /**
     * Sends the image to the crop action with read and write URI grants, a square 1:1 aspect and a
     * 350 by 350 JPEG output. The result is written to small.jpg in the external cache dir, under
     * request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 350);
        intent.putExtra("outputY", 350);

        File output = new File(getExternalCacheDir(), "small.jpg");
        try {
            // Any earlier small.jpg is replaced by a new empty file, so the file read under
            // request code 3 never holds an earlier crop.
            if (output.exists()) {
                output.delete();
                output.createNewFile();
            } else {
                output.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri uritempFile = Uri.fromFile(output);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    /**
     * Builds the drawable before uploading, so the same image can be shown once the server accepts
     * it. The ticket and a file that UpLoadImageUtil makes from the bitmap are posted as body
     * parameters to submitheadimage.
     */
    private void setPicToView(Bitmap photo) {
        final Drawable drawable = new BitmapDrawable(photo);
        myProgressDialog.show(StringConfig.upLoading);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ticket", SPUtil.getString(StringConfig.ticket));
        params.addBodyParameter("head_image", UpLoadImageUtil.toFile(photo, getExternalCacheDir()));
        httpUtils.send(HttpRequest.HttpMethod.POST, NetConfig.head + "submitheadimage", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                myProgressDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (200 == jsonObject.optInt("code", -1)) {
                        // optInt without a default returns 0 when is_success is missing, so a
                        // reply without that field counts as success here. On success the photo
                        // dialog closes, the avatar shows the new picture and
                        // ManageActivity2.instance, if set, gets loginSucceed.
                        if (jsonObject.optInt("is_success") == 0) {
                            selectPhotoDialog.cancel();
                            ivHead.setImageDrawable(drawable);
                            if (ManageActivity2.instance != null) {
                                LoginSuccessCallBack loginSuccessCallBack = ManageActivity2.instance;
                                loginSuccessCallBack.loginSucceed();
                            }
                        } else {
                            warnDialog.show(jsonObject.optString("message"));
                        }
                    } else if (408 == jsonObject.optInt("code", -1)) {
                        warnDialog.show(StringConfig.ticketOverTime);
                        TICKETFLAG = 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.netError);
            }
        });
    }

    /**
     * Shows the current cache size from DataCleanManager.getTotalCacheSize; on an error the label
     * keeps its layout text. A click sets CLEAR_FLAG, shows progress, clears the cache through
     * DataCleanManager and starts the three-second timer.
     */
    private void initTvCache() {
        tvCache = (TextView) findViewById(R.id.personalActivityTvCacheSize);
        try {
            tvCache.setText(DataCleanManager.getTotalCacheSize(MyApplication.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.personalActivityLlClearCache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CLEAR_FLAG = -1;
                myProgressDialog.show(StringConfig.clearingCache);
                DataCleanManager.clearAllCache(MyApplication.getContext());
                startClean();
            }
        });
        // When this callback runs before the timer, it closes the progress dialog, so the handler
        // later finds the dialog closed and shows nothing.
        DataCleanManager.setCleanCacheCompletedCallback(new DataCleanManager.CleanCacheCompletedCallback() {
            @Override
            public void cleanOver() {
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.clearOver);
            }
        });
    }

    /**
     * A background thread sleeps 3000 ms, then sends a message with arg1 set to -3. The handler,
     * created on the main thread, processes that message there. An interrupt is only logged, and
     * no message is sent.
     */
    private void startClean() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(3000);
                    Message message = Message.obtain();
                    message.arg1 = -3;
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void initIvBackClicked() {
        findViewById(R.id.personalActivityIvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTvStateBarHeight() {
        TextView tvStateBar = (TextView) findViewById(R.id.tvStateBar);
        ViewUtil.setStateBarHeight(tvStateBar);
    }

    /**
     * Fetches the whole profile again, so every view is refilled from the server rather than
     * patched locally.
     */
    @Override
    public void updateSucceed() {
        initData();
    }
}
