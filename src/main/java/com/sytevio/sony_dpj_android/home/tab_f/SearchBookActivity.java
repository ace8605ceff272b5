/*
 * Searches books by a typed keyword and opens a tapped result as a PDF. When a search action runs,
 * initData clears old results, POSTs the keyword through VolleyHandler and fills BookAdapter from
 * book_list. A tap opens the book from the local download folder if its file exists, otherwise
 * from its http URL. On creation, the past search keywords are fetched through JwHttpUtil, but
 * only when a ticket value is stored. The history panel is shown once keyword_list arrives, and
 * tapping a keyword searches it. The clear action empties the local history and asks the server to
 * delete it.
 */
package com.sytevio.sony_dpj_android.home.tab_f;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sytevio.sony_dpj_android.BaseActivityKeyBoard;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.custom_view.OverTextView;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.main.HistoryAdapter;
import com.sytevio.sony_dpj_android.home.main.SearchHistoryEntity;
import com.sytevio.sony_dpj_android.home.tab_f.book.BookAdapter;
import com.sytevio.sony_dpj_android.home.tab_f.book.BookInfo;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.old.LoadingDialog;
import com.sytevio.sony_dpj_android.old.UrlHandler;
import com.sytevio.sony_dpj_android.old.VolleyHandler;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.StringUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBookActivity extends BaseActivityKeyBoard{

    private OverTextView btnCancel;
    private EditText mEditKey;
    private StickyListHeadersListView mListView;
    private BookAdapter adapter;
    private List<BookInfo> list;
    private LoadingDialog loadingDialog;
    private VolleyHandler mVolleyHandler;
    private WarnDialog warnDialog;
    private RelativeLayout hisRlMain;
    private StickyListHeadersListView hisListView;
    private HistoryAdapter historyAdapter;
    private List<SearchHistoryEntity> historyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_book);
        initUI();
        initDialog();
        MyApplication.exitList.add(this);
    }

    private void initDialog() {
        loadingDialog = new LoadingDialog(this);
        warnDialog= DialogUtil.createWarnDialog(this);
    }
    private void initData() {

        // The history panel is hidden before each search. Only parseHistoryJson shows it again,
        // and that runs once from initUI, so the panel stays hidden after the first search.
        hisRlMain.setVisibility(View.INVISIBLE);

        final String key = mEditKey.getText().toString().trim();

        // Old results are cleared even for an empty key. In that case no request is sent.
        list.clear();
        adapter.notifyDataSetChanged();
        hideSoftKeyBoard();
        // The key is trimmed first, so a field holding only spaces becomes "" and sends no
        // request.
        if (!key.equals("")) {
            loadingDialog.show();
            UrlHandler url = new UrlHandler("getproductbooksearchlist");
            url.setParameter("ticket", SPUtil.getString(StringConfig.ticket));
            url.setParameter("keyword", key);

            // A new VolleyHandler is created for each search, and its listener receives that
            // request's response.
            mVolleyHandler = new VolleyHandler(SearchBookActivity.this);
            mVolleyHandler.setHttpMethod(Request.Method.POST);
            mVolleyHandler.doStringRequest(url);

            mVolleyHandler.setOnHttpResponseListener(new VolleyHandler.OnHttpResponseListener() {
                @Override
                public void onResponse(String httpTaskResult) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(httpTaskResult);
                        // getString throws when "code" or "message" is missing. The catch then
                        // drops the whole response, even one with code 200.
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");

                        if (code.equals("200")) {
                            Log.v("getsearchtype", httpTaskResult);
                            // A 200 reply without book_list leaves the list empty and the
                            // adapter's key unchanged.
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


                                    // Every result gets type 0 and the same label as the search
                                    // field's hint, because this endpoint returns only that one
                                    // kind of book.
                                    bookInfo.setTypeText("中文彩页");
                                    bookInfo.setType(0);
                                    list.add(bookInfo);
                                }
                                // The key is given to the adapter only when a book_list came back.
                                // If it is absent, the list stays empty.
                                adapter.setKey(key);
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            // For any code other than 200, the server's message is shown as a
                            // toast and the list stays cleared.
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Errors are only logged. Dismissing the dialog keeps the screen usable, and
                    // the list stays empty.
                    loadingDialog.dismiss();
                    String error = volleyError.toString();
                    Log.v("getsearchtype", error);
                }
            });
        }
    }


    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is hidden only when a manager was
        // obtained.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditKey.getWindowToken(), 0);
        }
    }

    private void initUI() {


        hisRlMain= (RelativeLayout) findViewById(R.id.searchBookHistoryRlMain);
        // The panel starts hidden and appears only after a keyword_list has been parsed.
        hisRlMain.setVisibility(View.INVISIBLE);

        mEditKey = (EditText) findViewById(R.id.search_book_editview);
        mEditKey.setHint("搜索中文彩页");

        btnCancel = (OverTextView) findViewById(R.id.search_book_cancel);

        //init the search result list
        mListView = (StickyListHeadersListView) findViewById(R.id.search_book_list);
        mListView.setDividerHeight(0);
        list = new ArrayList<>();
        adapter = new BookAdapter(this, list);
        mListView.setAdapter(adapter);
        OverScrollDecoratorHelper.setUpOverScroll(mListView);




        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEditKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query. Returning true consumes it,
                // and other actions are left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    initData();
                    return true;
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftKeyBoard();

                //如果文件存在
                File file = new File(StringConfig.downLoadBook+"/"+SPUtil.getString(StringConfig.name)+"/"+list.get(position).getBook_name().replace("/", "$")+".pdf");
                if (file.exists()) {
                    try {
                        //intent打开pdf
                        Uri uri= FileProvider.getUriForFile(SearchBookActivity.this,"com.sytevio.sony_dpj_android.fileprovider",file);

                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW,uri);
                        // The content Uri is readable only with this grant, so the viewer app
                        // could not open the file without it.
                        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//permit reading
                        startActivity(pdfIntent);
                    }catch (Exception e){
                        //跳出警告
                        warnDialog.show(StringConfig.noPdfReader);
                    }
                }else {
                    //如果本地没有则以网络的pdf
                    if (list.get(position).getBook_url().startsWith("http")) {
                        try {
                            Uri uri = Uri.parse(list.get(position).getBook_url().replace("\\", "/"));//需要将路径里的"\"改为"/"
                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(pdfIntent);
                        } catch (Exception e) {
                            //跳出警告
                            warnDialog.show(StringConfig.pathError);
                        }
                    }
                }
            }
        });


        hisListView= (StickyListHeadersListView) findViewById(R.id.searchBookHistoryStickyList);
        historyList=new ArrayList<>();
        historyAdapter=new HistoryAdapter(this,historyList);
        hisListView.setAdapter(historyAdapter);
        initHistoryData();

        // Touching the history list hides the keyboard. Returning false lets scrolling and item
        // clicks proceed.
        hisListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyBoard();
                return false;
            }
        });
        hisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keyword is written into the field first, because initData reads the search
                // key from it.
                mEditKey.setText(historyList.get(position).getKeyword());
                initData();
            }
        });
        findViewById(R.id.searchBookHistoryTvClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
    }


    //----------------清空历史记录---------------------
    private void clearHistory() {
        // The local list is cleared before the request. If the request fails, the failure is only
        // logged and the history does not come back on screen.
        historyList.clear();
        historyAdapter.notifyDataSetChanged();
        JwHttpUtil.post("deletesearchhistory", true, new HashMap<String, String>(), new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                LogUtil.d("===清除历史===", "========>失败");
            }

            @Override
            public void stringCallBack(String response) {
                LogUtil.d("===清除历史===", "========>" + response);
            }
        });

    }

    /*--------------------------------加载历史记录------------------*/
    private void initHistoryData() {
        // Without a stored ticket, no history is requested and the panel stays hidden.
        if (!StringUtil.isNull(SPUtil.getString(StringConfig.ticket))){
            JwHttpUtil.post("getsearchhistory", true, new HashMap<String, String>(), new JwHttpUtil.JwHttpCallBack() {
                @Override
                public void netError() {
                    LogUtil.d("===历史===","=====>失败");
                }

                @Override
                public void stringCallBack(String response) {
                    LogUtil.d("===历史===","=====>"+response);
                    parseHistoryJson(response);

                }
            });
        }
    }

    private void parseHistoryJson(String response) {
        // The list is cleared up front, but the adapter is notified only when keyword_list is
        // present.
        historyList.clear();
        try {
            JSONObject jsonObject=new JSONObject(response);
            int code=jsonObject.optInt("code");
            if (200==code){
                if (jsonObject.has("keyword_list")){
                    JSONArray jsonArray=jsonObject.optJSONArray("keyword_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo=jsonArray.optJSONObject(i);
                        SearchHistoryEntity historyEntity=new SearchHistoryEntity();
                        // getString throws when a row lacks "keyword". The loop then stops, the
                        // rows already added stay in historyList, and the panel is not shown.
                        historyEntity.setKeyword(jo.getString("keyword"));
                        historyList.add(historyEntity);
                    }
                    hisRlMain.setVisibility(View.VISIBLE);
                    historyAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initStateBarHeight() {
        TextView tvState= (TextView) findViewById(R.id.searchActivityTvState);
        ViewUtil.setStateBarHeight(tvState);
    }

}
