/*
 * Confirmation dialog that removes one collected item on the server. The owner builds it, calls
 * setTvDelText to store the category and the shared progress and warn dialogs, and calls
 * setDeleteId before showing it. delete() reads all of these values, so they must be set before
 * the delete button is pressed. On confirm it posts "deletecollect". On success it notifies the
 * registered listener and, when ManageActivity2.instance is present, calls its loginSucceed to
 * refresh that screen.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDialog extends Dialog {
    private TextView tvDel;
    private View customView;
    private Context context;
    /**
     * Text for the delete button. Only the (Context, String) constructor sets it; the others leave
     * it null.
     */
    private String deleteText;
    private TvDelClickedListener tvDelClickedListener;
    private String category;
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    private String id;

    public interface TvDelClickedListener{
        void delete(boolean isSucceed);
    }

    public View getCustomView() {
        return customView;
    }

    public DeleteDialog(Context context) {
        super(context);
        this.context = context;
        // The layout is inflated here without a parent and attached in onCreate, so getCustomView
        // can return it before the dialog is first shown.
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null);
    }
    public DeleteDialog(Context context, String deleteText) {
        super(context);
        this.context = context;
        this.deleteText = deleteText;
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null);
    }

    public DeleteDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null);

    }

    protected DeleteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(customView);
        ViewClickListener clickListener = new ViewClickListener();
        findViewById(R.id.dialogDeleteTvCancel).setOnClickListener(clickListener);
        tvDel=(TextView) findViewById(R.id.dialogDeleteTvDel);
        tvDel.setText(deleteText);
        tvDel.setOnClickListener(clickListener);
    }

    /**
     * Sets no text: it only stores the request category and the dialogs that delete() shows and
     * cancels.
     */
    public void setTvDelText( String  category,MyProgressDialog myProgressDialog,WarnDialog warnDialog) {
        this.category = category;
        this.myProgressDialog = myProgressDialog;
        this.warnDialog=warnDialog;
    }
    public  void  setDeleteId(String id){
        this.id=id;
    }

    private void delete() {
        // Closes the confirmation first, so that only the progress dialog is visible while the
        // request runs.
        cancel();
        myProgressDialog.show(StringConfig.deleting);
        Map<String, String> map = new HashMap<>();
        map.put("category",category);
        map.put("id",id);
        JwHttpUtil.post(context, myProgressDialog, "deletecollect", true, map, new JwHttpUtil.JwHttpCallBack() {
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
                    // Success needs code 200 and the success field equal to 0. optInt returns 0
                    // when that field is missing, so a 200 reply without it also counts as
                    // success.
                    if(200 ==jsonObject.optInt("code",-1) && 0==jsonObject.optInt(StringConfig.jsonResIsSucceed)){
                        warnDialog.show(StringConfig.deleteSucceed);
                        if (tvDelClickedListener!=null){
                            // The listener is only ever called with true; failures are reported
                            // through warnDialog alone.
                            tvDelClickedListener.delete(true);
                        }
                        if(ManageActivity2.instance!=null){//更新画面
                            ManageActivity2.instance.loginSucceed();
                        }
                    }else{
                        warnDialog.show(StringConfig.deleteFailed);
                        // Auto-cancel is turned on only for the failure message.
                        warnDialog.setAutoCancel(true);
                    }
                } catch (JSONException e) {
                    // A malformed reply shows nothing to the user; the progress dialog was already
                    // cancelled above.
                    e.printStackTrace();
                }

            }
        });
    }
    public void setTvDelClickedListener( TvDelClickedListener tvDelClickedListener) {
        this.tvDelClickedListener=tvDelClickedListener;
    }
    class ViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialogDeleteTvDel:
                    delete();
                    break;
                case R.id.dialogDeleteTvCancel:
                    // Cancel only closes the dialog and sends no request.
                    cancel();
                    break;

            }
        }
    }


}
