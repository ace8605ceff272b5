/*
 * Shows a confirm-or-cancel delete dialog and, on confirm, posts a deletecollect request with the
 * stored category and id through JwHttpUtil. Callers build it with a message, then call
 * setTvDelText to hand in the category and the shared progress and warn dialogs, and call
 * setDeleteId before each show. Both calls must happen before the confirm button is tapped. On
 * success the warn dialog reports it, the registered TvDelClickedListener is told, and
 * ManageActivity2's static instance, if set, gets loginSucceed. On failure only the warn dialog
 * shows.
 */
package com.sytevio.sony_dpj_android.menu.collection;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDialog2 extends Dialog {

    private Context context;
    private View customView;

    public View getCustomView() {
        return customView;
    }

    private String message, category, id;
    private TextView tvMessage;
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    private TvDelClickedListener tvDelClickedListener;

    public DeleteDialog2(Context context) {
        super(context);
        this.context = context;
        // The layout is inflated in the constructor rather than in onCreate, so getCustomView
        // returns the view before the dialog is first shown.
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_delete2, null);
    }

    public DeleteDialog2(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_delete2, null);
    }

    public DeleteDialog2(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_delete2, null);
    }

    protected DeleteDialog2(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_delete2, null);
    }

    /**
     * Runs on the first show and applies the message there; only the constructor that takes a
     * message sets it, and the other constructors leave it null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(customView);
        DialogLayoutUtil.initDialogWidth(this);
        ViewClickListener viewClickListener = new ViewClickListener();
        findViewById(R.id.deleteDialogTvSure).setOnClickListener(viewClickListener);
        findViewById(R.id.deleteDialogTvCancel).setOnClickListener(viewClickListener);
        tvMessage = (TextView) findViewById(R.id.deleteDialogTvMessage);
        tvMessage.setText(message);
    }

    public void setTvDelText(String category, MyProgressDialog myProgressDialog, WarnDialog warnDialog) {
        this.category = category;
        this.myProgressDialog = myProgressDialog;
        this.warnDialog = warnDialog;
    }

    public void setDeleteId(String id) {
        this.id = id;
    }

    /**
     * Dispatches the two buttons by view id: Cancel only closes the dialog, while Sure closes it
     * and starts the delete request.
     */
    class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.deleteDialogTvCancel:
                    cancel();
                    break;
                case R.id.deleteDialogTvSure:
                    delete();
                    break;

            }
        }
    }

    private void delete() {
        // The confirm dialog is closed before the progress dialog appears, so the two never stack;
        // this relies on setTvDelText having supplied that progress dialog.
        cancel();
        myProgressDialog.show(StringConfig.deleting);
        Map<String, String> maps = new HashMap<>();
        maps.put("category", category);
        maps.put("id", id);
        JwHttpUtil.post(context, myProgressDialog, "deletecollect", true, maps, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.netError);
            }

            @Override
            public void stringCallBack(String string) {
                myProgressDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // Success needs code 200 and the succeed field equal to 0; optInt returns 0
                    // when that field is absent, so a reply carrying only code 200 also counts as
                    // success.
                    if (200 == jsonObject.optInt("code", -1) && jsonObject.optInt(StringConfig.jsonResIsSucceed) == 0) {
                        warnDialog.show(StringConfig.deleteSucceed);
                        if (tvDelClickedListener != null) {
                            // The listener is only ever called with true, so after a failed delete
                            // the caller's list stays untouched.
                            tvDelClickedListener.delete(true);
                        }
                        if (ManageActivity2.instance != null) {
                            ManageActivity2.instance.loginSucceed();
                        }
                    }else {
                        warnDialog.show(StringConfig.deleteFailed);
                        warnDialog.setAutoCancel(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void setTvDelClickedListener(TvDelClickedListener tvDelClickedListener) {
        this.tvDelClickedListener = tvDelClickedListener;
    }

    /**
     * Lets the owning screen drop the deleted row from its own list.
     */
    public interface TvDelClickedListener {
        void delete(boolean isSucceed);
    }
}
