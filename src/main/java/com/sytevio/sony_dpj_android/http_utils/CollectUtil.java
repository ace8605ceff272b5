/*
 * Adds and removes favourites on the server and keeps a collect icon in step with the result. The
 * delete methods first ask for confirmation in the given MyAlertDialog and post "deletecollect"
 * only once its sure button is pressed. The add methods post "collect" at once. Each request goes
 * through JwHttpUtil.post with the ticket attached and shows the progress dialog until a reply or
 * network error arrives. A reply counts as success only when code is 200 and the field named by
 * StringConfig.jsonResIsSucceed reads 0. On success a warning text is shown, then the icon, the
 * optional listener and the main activity's LoginSuccessCallBack are updated in that order, each
 * where the overload has it. initCollectState sets the icon from a flag string without any
 * request.
 */
package com.sytevio.sony_dpj_android.http_utils;

import android.content.Context;
import android.widget.ImageView;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyAlertDialog;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.inter.LoginSuccessCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectUtil {
    /**
     * @param category 分类
     * @param id       具体类型id
     */
    public static void deleteCollect(final MyAlertDialog myAlertDialog, final String id, final String category, final Context context, final MyProgressDialog myProgressDialog, final WarnDialog warnDialog, final ImageView ivCollect) {
        // The dialog is shown and its sure callback set, but nothing is sent unless that callback
        // runs.
        myAlertDialog.show(StringConfig.deleteCollection);
        myAlertDialog.setOnBtnSureClickedListener(new MyAlertDialog.OnBtnSureCallBack() {
            @Override
            public void btnSureClicked() {
                myProgressDialog.show(StringConfig.deleting);
                Map<String, String> map = new HashMap<String, String>();
                map.put("category", category);
                map.put("id", id);
                // The progress dialog is handed to JwHttpUtil.post so it can cancel it there when
                // the reply is code 408 or not JSON, since this callback is not called in those
                // cases.
                JwHttpUtil.post(context, myProgressDialog, "deletecollect", true, map, new JwHttpUtil.JwHttpCallBack() {

                    @Override
                    public void stringCallBack(String string) {
                        myProgressDialog.cancel();
                        try {
                            // The same string was already parsed once inside JwHttpUtil.post, and
                            // a code of 408 never reaches here because that method handles it.
                            JSONObject jsonObject = new JSONObject(string);
                            // optInt without a fallback yields 0 for a missing field, so a reply
                            // of {"code":200} with no success field counts as success; a missing
                            // or non-numeric code falls back to -1 and fails.
                            if (200 == jsonObject.optInt("code", -1) && jsonObject.optInt(StringConfig.jsonResIsSucceed) == 0) {
                                warnDialog.show(StringConfig.deleteSucceed);
                                warnDialog.setAutoCancel(true);
                                // Switches to the not-collected drawable; this overload requires a
                                // non-null ivCollect.
                                ivCollect.setImageResource(R.drawable.images_collection2_normal_bak);
                                // The null check guards the static ManageActivity2.instance; the
                                // assignment shows that activity is a LoginSuccessCallBack.
                                if (ManageActivity2.instance != null) {
                                    LoginSuccessCallBack loginSuccessCallBack = ManageActivity2.instance;
                                    loginSuccessCallBack.loginSucceed();
                                }
                            } else {
                                // A failed reply only shows a warning and leaves the icon as it
                                // was.
                                warnDialog.show(StringConfig.deleteFailed);
                                warnDialog.setAutoCancel(true);
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; the progress dialog was already
                            // cancelled above and no warning appears.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void netError() {
                        // A network error leaves the icon unchanged and shows the netError text.
                        myProgressDialog.cancel();
                        warnDialog.show(StringConfig.netError);
                    }
                });
            }
        });
    }

    /**
     * @param category 分类
     * @param id       具体类型id
     */
    public static void deleteCollect(final MyAlertDialog myAlertDialog, final String id, final String category, final Context context, final MyProgressDialog myProgressDialog, final WarnDialog warnDialog, final ImageView ivCollect, final CollectListener collectListener) {
        // Same confirmation and request flow as the overload above, but ivCollect may be null and
        // a CollectListener hears about a successful removal.
        myAlertDialog.show(StringConfig.deleteCollection);
        myAlertDialog.setOnBtnSureClickedListener(new MyAlertDialog.OnBtnSureCallBack() {
            @Override
            public void btnSureClicked() {
                myProgressDialog.show(StringConfig.deleting);
                Map<String, String> map = new HashMap<String, String>();
                map.put("category", category);
                map.put("id", id);
                JwHttpUtil.post(context, myProgressDialog, "deletecollect", true, map, new JwHttpUtil.JwHttpCallBack() {
                    @Override
                    public void stringCallBack(String string) {
                        myProgressDialog.cancel();
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            if (200 == jsonObject.optInt("code", -1) && jsonObject.optInt(StringConfig.jsonResIsSucceed) == 0) {
                                // Uses the cancelSucceed text, where the first overload shows
                                // deleteSucceed.
                                warnDialog.show(StringConfig.cancelSucceed);
                                warnDialog.setAutoCancel(true);
                                if (ivCollect != null) {
                                    ivCollect.setImageResource(R.drawable.images_collection2_normal_bak);
                                }
                                if (collectListener != null) {
                                    // The listener gets true for a successful removal too, so true
                                    // means the request succeeded, not that the item is now
                                    // collected; on failure or network error it is not called.
                                    collectListener.collect(true);
                                }
                                if (ManageActivity2.instance != null) {
                                    LoginSuccessCallBack loginSuccessCallBack = ManageActivity2.instance;
                                    loginSuccessCallBack.loginSucceed();
                                }
                            } else {
                                warnDialog.show(StringConfig.deleteFailed);
                                warnDialog.setAutoCancel(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void netError() {
                        myProgressDialog.cancel();
                        warnDialog.show(StringConfig.netError);
                    }
                });
            }
        });
    }

    /**
     * @param category 分类
     * @param id       具体类型id
     */
    public static void addCollect(final String id, final String category, final Context context, final MyProgressDialog myProgressDialog, final WarnDialog warnDialog, final ImageView ivCollect, final CollectListener collectListener) {
        // No confirmation step: the progress dialog appears and the collect request is sent
        // immediately.
        myProgressDialog.show(StringConfig.addCollection);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("category", category);
        JwHttpUtil.post(context, myProgressDialog, "collect", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void stringCallBack(String string) {
                myProgressDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (200 == jsonObject.optInt("code", -1) && jsonObject.optInt(StringConfig.jsonResIsSucceed) == 0) {
                        warnDialog.show(StringConfig.collected);
                        warnDialog.setAutoCancel(true);
                        // ivCollect is used without a null check here; callers with no icon use
                        // the overload below.
                        ivCollect.setImageResource(R.drawable.images_collection2_on);
                        if (collectListener != null) {
                            collectListener.collect(true);
                        }
                        if (ManageActivity2.instance != null) {
                            LoginSuccessCallBack loginSuccessCallBack = ManageActivity2.instance;
                            loginSuccessCallBack.loginSucceed();
                        }
                    } else {
                        // On failure this overload shows no warning, reports false to the listener
                        // and leaves the icon unchanged.
                        if (collectListener != null) {
                            collectListener.collect(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void netError() {
                // The listener is not called on network errors, so a caller waiting on it gets no
                // result in that case.
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.netError);
            }
        });
    }

    /**
     * @param category 分类
     * @param id       具体类型id
     */
    public static void addCollect(final String id, final String category, final Context context, final MyProgressDialog myProgressDialog, final WarnDialog warnDialog, final CollectListener collectListener) {
        // Same as the overload above but touches no icon; the caller reacts through
        // collectListener instead.
        myProgressDialog.show(StringConfig.addCollection);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("category", category);
        JwHttpUtil.post(context, myProgressDialog, "collect", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void stringCallBack(String string) {
                myProgressDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (200 == jsonObject.optInt("code", -1) && jsonObject.optInt(StringConfig.jsonResIsSucceed) == 0) {
                        warnDialog.show(StringConfig.collected);
                        warnDialog.setAutoCancel(true);
                        if (collectListener != null) {
                            collectListener.collect(true);
                        }
                        if (ManageActivity2.instance != null) {
                            LoginSuccessCallBack loginSuccessCallBack = ManageActivity2.instance;
                            loginSuccessCallBack.loginSucceed();
                        }
                    } else {
                        if (collectListener != null) {
                            collectListener.collect(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void netError() {
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.netError);
            }
        });
    }

    /**
     * "0" gives the not-collected drawable and "1" the collected one. Any other value, null
     * included, leaves the image unchanged, because equals is called on the literal.
     */
    public static void initCollectState(String is_favourite, ImageView ivCollect) {
        if ("0".equals(is_favourite)) {
            ivCollect.setImageResource(R.drawable.images_collection2_normal_bak);
        } else if ("1".equals(is_favourite)) {
            ivCollect.setImageResource(R.drawable.images_collection2_on);
        }
    }

    /**
     * 收藏或取消收藏时，可能要在外部做出事件通知
     */
    private CollectListener collectListener;

    /**
     * 收藏回调接口
     */
    public interface CollectListener {
        /**
         * isSucceed is true after a reply with code 200 and success field 0; false comes only from
         * the add methods' failure branch.
         */
        public void collect(boolean isSucceed);
    }

    public void setCollectListener(CollectListener collectListener) {
        this.collectListener = collectListener;
    }
}
