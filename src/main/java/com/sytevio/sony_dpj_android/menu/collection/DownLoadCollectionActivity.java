/*
 * Lists the user's collected manuals (collection category "5") in a pull-to-refresh list, opening
 * a downloaded PDF or the online URL on tap and offering removal on long press. initData posts
 * getcollectlist with an id cursor: "0" loads the first page and clears the list, and a pull-up
 * sends the id of the last loaded item. parseJson appends the parsed BookInfo rows and picks the
 * pull mode. A long press stores the row index in pst and primes the shared DeleteDialog2, whose
 * success callback removes that row and updates the local database.
 */
package com.sytevio.sony_dpj_android.menu.collection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.tab_f.book.BookAdapter;
import com.sytevio.sony_dpj_android.home.tab_f.book.BookInfo;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadCollectionActivity extends BaseActivity2 {

    private PullToRefreshListView mListView;
    private List<BookInfo> list;
    private BookAdapter adapter;
    private DeleteDialog2 deleteDialog;
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    /**
     * Index into list of the row last long-pressed; the delete callback reads it to know which row
     * to remove.
     */
    private int pst;

    private MyDataBase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load_collection);
        db = ((MyApplication) getApplicationContext()).db;
        // initDialog runs first because it creates the progress and warn dialogs that the
        // listeners and initData use; the list and adapter exist before initData, whose reply
        // fills them.
        initDialog();
        initView();

        list = new ArrayList<>();
        adapter = new BookAdapter(this, list);
        adapter.setShowPoint(false);
        mListView.setAdapter(adapter);

        initData("0");
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        // The loading indicator is shown here, before onCreate sends the first request, and either
        // callback of that request cancels it.
        myProgressDialog.show(StringConfig.loding);

        deleteDialog = new DeleteDialog2(this, StringConfig.deleteNews);
        // Category "5" is the same one initData requests, so deletes target the collection being
        // listed.
        deleteDialog.setTvDelText("5", myProgressDialog, warnDialog);
        deleteDialog.setTvDelClickedListener(new DeleteDialog2.TvDelClickedListener() {
            @Override
            public void delete(boolean isSucceed) {
                if (isSucceed) {
                    // pst was set by the long-press handler before the dialog was shown; the book
                    // name and "0" go to the local database's updateData, and the returned value
                    // is only logged.
                    int result = db.updateData(list.get(pst).getBook_name(), "0");
                    LogUtil.d("===手册收藏===", "====>修改条数:" + result);
                    list.remove(pst);
                    adapter.notifyDataSetChanged();
                    setNoRefresh();
                }
            }
        });
        // Window features must be requested before a dialog's content view is set; DeleteDialog2
        // sets it in onCreate on its first show, so calling this before any show is in time.
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.collectionDownActivityIvBack), this);
        mListView = (PullToRefreshListView) findViewById(R.id.collectionDownPullToRefresh);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        ViewUtil.initPullToRefreshText(mListView);
        ImageView ivEmpty = (ImageView) findViewById(R.id.emptyView);
        // The empty view is attached to the inner ListView, so the image appears while list has no
        // rows.
        mListView.getRefreshableView().setEmptyView(ivEmpty);

        initListener();
    }

    private void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData("0");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up requests the page after the last loaded item; an empty list (a failed
                // first load leaves pulls on) loads the first page.
                initData(list.isEmpty() ? "0" : list.get(list.size() - 1).getId());
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Open the locally downloaded PDF if present, otherwise the online URL
                File file = new File(StringConfig.downLoadBook + "/" + SPUtil.getString(StringConfig.name) + "/" + list.get(position - 1).getBook_name().replace("/", "$") + ".pdf");
                if (file.exists()) {
                    try {
                        // The file is shared through the app's FileProvider authority with a read
                        // grant; any exception, such as no app able to view it, shows the
                        // no-reader warning.
                        Uri uri = FileProvider.getUriForFile(DownLoadCollectionActivity.this, "com.sytevio.sony_dpj_android.fileprovider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        warnDialog.show(StringConfig.noPdfReader);
                    }
                } else {
                    // Without a local copy, only URLs starting with http are opened, after
                    // backslashes are turned into forward slashes; any other value does nothing.
                    if (list.get(position - 1).getBook_url().startsWith("http")) {
                        try {
                            Uri uri = Uri.parse(list.get(position - 1).getBook_url().replace("\\", "/"));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            warnDialog.show(StringConfig.pathError);
                        }
                    }
                }
            }
        });
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // pst and the delete id are set before show, so the dialog and its success
                // callback both refer to this row; returning true keeps the long press from also
                // firing the click.
                pst = position - 1;
                deleteDialog.setDeleteId(list.get(position - 1).getBook_id());
                deleteDialog.show();
                LogUtil.d("===产品手册收藏===", "====>" + list.get(position - 1).getBook_name());
                return true;
            }
        });
    }

    private void initData(final String id) {
        LogUtil.d("===下载收藏===", "======>id:" + id);
        Map<String, String> map = new HashMap<>();
        map.put("category", "5");
        map.put("id", id);
        // The shared progress dialog is closed in both callbacks, and stopRefresh ends a pull
        // gesture if one started this request.
        JwHttpUtil.post(this, myProgressDialog, "getcollectlist", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.netError);
                stopRefresh();
            }

            @Override
            public void stringCallBack(String string) {
                stopRefresh();
                myProgressDialog.cancel();
                parseJson(string, id);
            }
        });
    }

    private void parseJson(String string, String id) {
        LogUtil.d("===收藏手册===", "====>收藏手册:" + string);
        try {
            JSONObject jsonObject = new JSONObject(string);
            if (200 == jsonObject.optInt("code", -1)) {
                // Only the first-page reply replaces the list; any other id appends to what is
                // already shown.
                if (id.equals("0"))
                    list.clear();
                if (jsonObject.has("book_list")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("book_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        BookInfo bookInfo = new BookInfo();
                        bookInfo.setBook_id(jo.optString("book_id"));
                        bookInfo.setBook_url(jo.optString("book_url"));
                        bookInfo.setBook_name(jo.optString("book_name"));
                        bookInfo.setShare_image_url(jo.optString("share_image_url"));
                        bookInfo.setIs_favorites(jo.optInt("is_favorites"));
                        // The id defaults to an empty string and is the cursor that the next
                        // pull-up sends.
                        bookInfo.setId(jo.optString("id", ""));
                        bookInfo.setTypeText("搜索结果");
                        bookInfo.setType(0);
                        list.add(bookInfo);
                    }
                    // A first page under 10 rows turns pull-up off. For example, 4 rows give
                    // PULL_FROM_START, while 10 rows, or any later page, keep BOTH.
                    if ("0".equals(id) && jsonArray.length() < 10) {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    ViewUtil.initPullToRefreshText(mListView);
                }
                // Without a book_list key the mode is left as it was, but the adapter is still
                // refreshed and an empty list still disables pulling; a reply whose code is not
                // 200 changes nothing.
                adapter.notifyDataSetChanged();
                setNoRefresh();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a pull gesture puts the list in refreshing state; onRefreshComplete runs 500 ms later,
     * so the pull header stays up until then.
     */
    private void stopRefresh() {
        if (mListView.isRefreshing()) {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 500);
        }
    }

    /**
     * Pulling is switched off only when the list is empty; a non-empty list keeps the mode
     * parseJson set.
     */
    private void setNoRefresh() {
        if (list.size() == 0) {
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }
}
