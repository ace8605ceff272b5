/*
 * Shows one after-sales service outlet. On creation it posts the "service_id" from the launching
 * intent and the stored ticket to the service-detail endpoint with Volley, then parses the JSON
 * into a ServiceDetail with Gson. On success it fills the name, address and phone views, centres
 * the AMap map on the parsed coordinates and loads a header image. The parsed serviceDetail and
 * is_favorites fields are shared state: the share dialog builds its WeChat text from
 * serviceDetail, and the collect icon's click chooses add or delete from is_favorites, which the
 * CollectUtil callbacks flip. The activity forwards its lifecycle calls to the MapView.
 */
package com.sytevio.sony_dpj_android.menu.service_network;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sytevio.sony_dpj_android.BaseActivity;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyAlertDialog;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.ShareDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.CollectUtil;
import com.sytevio.sony_dpj_android.old.ServiceDetail;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.UrlUtils;
import com.sytevio.sony_dpj_android.wxapi.WXCallBackListener;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceDetailActivity extends BaseActivity implements View.OnClickListener, WXCallBackListener {

    /**
     * Set at the end of onCreate to the most recently created instance; nothing in this class
     * clears it.
     */
    public static ServiceDetailActivity instance;

    /**
     * Receives serviceDetail once per successful response; nothing here reads it back.
     */
    private List<ServiceDetail> list;
    private ImageView ivPhoto;
    private TextView name;
    private TextView address;
    private TextView telephone;
    private String url_img;
    private String service_id;
    private Toolbar toolbar;
    private LinearLayout call_phone_number;
    private RelativeLayout top2;
    private ServiceDetail serviceDetail;

    private ImageView ivCollect;

    /**
     * Favourite state from the server, 0 until a response arrives. A value of 0 makes a click on
     * ivCollect call collect(); any other value makes it delete. The CollectUtil callbacks set it
     * to 1 or 0 only when they report success.
     */
    private int is_favorites;

    //自定义弹窗
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    private MyAlertDialog alertDialog;

    //高德地图
    private AMap aMap;
    private MapView mapView;
    private LatLng latlng;
    private Marker marker;
    private MarkerOptions markerOption;

    //分享-----------------------------------------------------------
    //微信
    private IWXAPI api;
    //自定义分享对话框
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);

        //高德地图
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is used in initMap.
        mapView.onCreate(savedInstanceState);

        //微信
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");

        // Views are looked up first because loadData's response handler and initListener use
        // ivCollect, name, address, telephone, top2 and call_phone_number.
        initView();
        //创建弹窗
        initDialog();
        initToolBar();
        // The request is asynchronous, so serviceDetail stays null until a response arrives;
        // the share icon does nothing until then.
        loadData();
        initListener();

        //退出列表添加此Activity
        instance = this;
        MyApplication.exitList.add(this);
    }

    /**
     * 创建弹窗
     */
    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        alertDialog = DialogUtil.createAlertDialog(this);

        //分享--------------------------------------------
        //对话框分享微信
        shareDialog = new ShareDialog(this);
        //导入自定义布局（没有qq、qzone和微博）
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_share_no_qq, null);
        // The custom layout replaces the dialog's default content, so only the WeChat buttons are
        // offered; the QQ, Qzone and Weibo callbacks below are left empty.
        shareDialog.setCustomView(customView);
        //分享对话框放置在底部并填充屏幕
        DialogLayoutUtil.makeDialogBottom(shareDialog);
        //初始化分享按钮事件
        initShareClickedListener();
    }

    /**
     * 初始化分享按钮事件
     */
    private void initShareClickedListener() {
        shareDialog.setOnShareBtnClickListener(new ShareDialog.OnShareBtnClickListener() {
            //不带图片分享微信好友
            @Override
            public void wxFriends() {
                // WXSceneSession sends the text to a single chat, while WXSceneTimeline below
                // posts it to the user's timeline.
                shareWay(SendMessageToWX.Req.WXSceneSession);
            }

            //不带图片分享微信朋友圈
            @Override
            public void wxCircle() {
                shareWay(SendMessageToWX.Req.WXSceneTimeline);
            }

            //分享QQ好友
            @Override
            public void qq() {

            }

            //分享QQ空间
            @Override
            public void qzone() {

            }

            //分享微博
            @Override
            public void sina() {

            }
        });
    }

    /**
     * Sends serviceDetail as plain text, for example "Store\n地址:Road 1\n电话:123". It relies on
     * serviceDetail being non-null, which only the share button's guard ensures. If WeChat is not
     * installed or does not support the API, a warning is shown instead.
     */
    private void shareWay(int scene) {
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            WXTextObject textObj = new WXTextObject();
            String text = serviceDetail.getName()+"\n地址:" + serviceDetail.getAddress() + "\n电话:" + serviceDetail.getTelephone();
            textObj.text = text;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // The description carries the same text as the text object.
            msg.description = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
        } else {
            warnDialog.show(StringConfig.noWeixin);
        }
    }

    /**
     * 用于标识一个请求
     */
    private String buildTransaction(final String type) {
        // Prefixes the type to the current millisecond time to make a request id; "text" at 12345
        // ms gives "text12345", and a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.service_detail_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.images_return);
    }

    /**
     * 初始化高德地图
     */
    private void initMap() {

        // lon_lat is expected as "longitude,latitude". For example, "116.4,39.9" gives
        // LatLng(39.9, 116.4), because LatLng takes latitude first.
        String[] spL = serviceDetail.getLon_lat().split(",");
        double longitude = Double.parseDouble(spL[0]);
        double latitude = Double.parseDouble(spL[1]);
        latlng = new LatLng(latitude, longitude);

        // The AMap object is fetched once and reused if initMap runs again.
        if (null == aMap) {
            aMap = mapView.getMap();
        }

        // The first call centres the camera on the point and the second sets zoom level 15.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        markerOption = new MarkerOptions();
        markerOption.position(latlng);
        markerOption.draggable(true);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.images_iocation));
        // Each call adds a new marker at the outlet position and opens its info window straight
        // away.
        marker = aMap.addMarker(markerOption);
        marker.showInfoWindow();
    }

    private void loadData() {
        // Rewrites the shared static NetConfig.head when it does not begin with "http"; every
        // later reader of that field sees the change.
        if (!NetConfig.head.startsWith("http")) {
            NetConfig.head = "http://nopath/";
        }
        // A new queue is created per load and reused for the image request below; it is stopped
        // once the last of its requests has ended.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // POST request whose form body comes from getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlUtils.SERVICE_DETAIL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        serviceDetail = new Gson().fromJson(s, ServiceDetail.class);
                        // The code arrives as a string and is parsed as an int. Only 200 takes the
                        // success path; any other code stops the queue and toasts the server's
                        // message.
                        if (Integer.parseInt(serviceDetail.getCode()) == 200) {
                            LogUtil.d("===售后详情===", "==is_favorites==>" + serviceDetail.getIs_favorites());
                            // The favourite flag also arrives as a string; CollectUtil sets the
                            // collect icon from it.
                            is_favorites = Integer.parseInt(serviceDetail.getIs_favorites());
                            CollectUtil.initCollectState(is_favorites + "", ivCollect);

                            // The map is set up before the text views are filled.
                            initMap();

                            list.add(serviceDetail);
                            name.setText(serviceDetail.getName());
                            address.setText(serviceDetail.getAddress());
                            telephone.setText(serviceDetail.getTelephone());

                            LogUtil.d("===售后详情===", "==is_favorites==>" + serviceDetail.getImage_url());

                            try {
                                //对图片地址中"-"之后的部分进行URL编码
                                String url = serviceDetail.getImage_url();
                                Log.d("ccw", url);
                                // Only the part of the file name after its first "-" is
                                // encoded, e.g. "a-b c" becomes "a-b+c"; a file name with no "-"
                                // throws and falls into the catch, so no image is loaded.
                                int dash = url.indexOf('-', url.lastIndexOf('/'));
                                String urlHead = url.substring(0, dash);
                                String urlTail = url.substring(dash + 1);
                                String s_url = URLEncoder.encode(urlTail, "UTF-8");
                                url_img = urlHead + "-" + s_url;
                                Log.d("ccw", url_img);

                                // Width and height limits of 0 let Volley decode the image at full
                                // size. RGB_565 uses two bytes per pixel.
                                ImageRequest imageRequest = new ImageRequest(url_img,
                                        new Response.Listener<Bitmap>() {
                                            @Override
                                            public void onResponse(Bitmap bitmap) {
                                                // Both image outcomes stop the queue, because this
                                                // is the last request it carries.
                                                requestQueue.stop();
                                                Drawable bd = new BitmapDrawable(bitmap);
                                                // The fetched image becomes the background of the
                                                // top2 header, not the content of ivPhoto.
                                                top2.setBackgroundDrawable(bd);
                                            }
                                        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        requestQueue.stop();
                                        // On a failed download the header falls back to the
                                        // bundled storefront drawable.
                                        top2.setBackgroundResource(R.drawable.images_storefront);
                                    }
                                });
                                requestQueue.add(imageRequest);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // No image request was queued, so the queue is stopped here
                                // instead.
                                requestQueue.stop();
                            }
                        } else {
                            requestQueue.stop();
                            Toast.makeText(ServiceDetailActivity.this.getApplicationContext(), serviceDetail.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error is only logged: the views stay empty and serviceDetail stays
                // null, so sharing stays disabled.
                requestQueue.stop();
                Log.d("ccw", "请求错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // service_id is read from the intent only when Volley builds the request body.
                // Until then the field is null, and collect and delete use this value.
                service_id = getIntent().getStringExtra("service_id");
                // The ticket comes from SPUtil storage under the StringConfig.ticket key.
                map.put("ticket", SPUtil.getString(StringConfig.ticket));
                map.put("service_id", service_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void initListener() {
        call_phone_number.setOnClickListener(this);

        ivCollect.setOnClickListener(this);
    }

    private void initView() {
        list = new ArrayList<>();

        ivPhoto = (ImageView) this.findViewById(R.id.ivStorePhoto);
        top2 = (RelativeLayout) findViewById(R.id.top2);
        name = (TextView) this.findViewById(R.id.name);
        address = (TextView) this.findViewById(R.id.address);
        telephone = (TextView) this.findViewById(R.id.telephone);
        call_phone_number = (LinearLayout) findViewById(R.id.call_phone_number);

        //收藏和分享按钮
        ivCollect = (ImageView) findViewById(R.id.collection2);
        View ivShare = findViewById(R.id.share2);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the share sheet only after a response has set serviceDetail, so shareWay
                // never runs before then.
                if (serviceDetail != null) shareDialog.show();
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Handles only the collect icon and the phone row; the share button and the toolbar
        // navigation have their own listeners.
        switch (view.getId()) {
            case R.id.collection2: {
                if (0 == is_favorites) {
                    collect();
                } else {
                    // Removes the favourite, passing alertDialog on top of the arguments the add
                    // path uses. is_favorites drops to 0 only on reported success, so a failed
                    // delete keeps the current state.
                    CollectUtil.deleteCollect(alertDialog, service_id, "6", ServiceDetailActivity.this, myProgressDialog, warnDialog, ivCollect, new CollectUtil.CollectListener() {
                        @Override
                        public void collect(boolean isCollectSuccess) {
                            if (isCollectSuccess) {
                                is_favorites = 0;
                            }
                        }
                    });
                }
                break;
            }

            case R.id.call_phone_number: {
                String phonenumber = (String) telephone.getText();
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. Before data loads the text is empty, giving just "tel:".
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phonenumber));
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }

    /**
     * 售后详情收藏
     */
    private void collect() {
        // Adds the favourite with the same service_id and type "6" that the delete uses.
        // is_favorites becomes 1 only on reported success.
        CollectUtil.addCollect(service_id, "6", ServiceDetailActivity.this, myProgressDialog, warnDialog, ivCollect, new CollectUtil.CollectListener() {
            @Override
            public void collect(boolean isCollectSuccess) {
                if (isCollectSuccess) {
                    is_favorites = 1;
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each activity lifecycle callback is forwarded to the MapView.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state goes into the same bundle that onCreate later hands to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 微信分享结果回调
     */
    @Override
    public void wxCallBack(String result) {
        // Shows the share result text delivered through WXCallBackListener in the warning dialog.
        warnDialog.show(result);
    }
}
