/*
 * Shows product manuals in a pull-to-refresh list, split by a type chosen with radio buttons.
 * Types other than 7 load pages from the getproductbooklist service, using the last shown book_id
 * as the cursor and "0" for the first page. Each parsed reply is cached in Table_Book_Net, so a
 * network error can replay the stored page. Type 7 instead lists the PDF files already on disk
 * under the current user's download folder. The fields type, list and adapter are shared by the
 * refresh listener, the HTTP callbacks and the radio listener, so every load path clears or
 * appends to the same list and then notifies the adapter.
 */
package com.sytevio.sony_dpj_android.home.tab_f.book;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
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

public class FragmentBook2 extends Fragment implements OnDeleteBookListener {


    /**
     * Pull-down reloads the first page, or the disk listing for type 7; pull-up, when the mode
     * allows it, appends the next page.
     */
    private PullToRefreshListView mListView;
    private Context context;
    private RadioButton rbType6;
    private RadioButton rbType5;
    /**
     * Selected list type: 7 lists local files, 6 has no paging, and the others are paged server
     * lists. The initial 1 is replaced once the type-5 button is checked in onCreateView.
     */
    private int type = 1;
    /**
     * Backing list shared with the adapter; it is cleared on a type change, on first-page loads
     * and on disk rescans.
     */
    private List<BookInfo> list;
    private BookAdapter adapter;
    /**
     * Holds the fragment whose view was created most recently.
     */
    public static FragmentBook2 instance;

    private WarnDialog warnDialog;
    private MyDataBase db;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        initDialog();
        db = ((MyApplication) getContext().getApplicationContext()).db;
        // Per-user table whose name ends with the stored user name; deleteBook rebuilds the same
        // name.
        db.createTable("Table_Book" + SPUtil.getString(StringConfig.name), "book_id", "book_url", "book_name", "share_image_url", "is_favorites", "book_detail");
        // Cache of network replies, one row per page cursor and type, written by parseJson and
        // read by getJsonFromDb.
        db.createTable("Table_Book_Net", "page", "type", "json");
        //删除下载目录中残留的子目录，保留已下载的文件
        if (SPUtil.getString(StringConfig.name).length() > 0) {
            // With an empty user name this path would be the download root itself, so the cleanup
            // runs only for a named user.
            File file = new File(StringConfig.downLoadBook + "/" + SPUtil.getString(StringConfig.name));
            // listFiles returns null when the folder does not exist yet, which the next check
            // covers.
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        // Only one level is cleared: a directory's direct children are deleted
                        // before the directory, because File.delete fails on a non-empty
                        // directory.
                        File[] filesError = files[i].listFiles();
                        for (int j = 0; j < filesError.length; j++) {
                            filesError[j].delete();
                        }
                        files[i].delete();
                    }
                }
            }
        }

    }

    private void initDialog() {
        warnDialog = DialogUtil.createWarnDialog(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_book2, container, false);
        initView(view);
        list = new ArrayList<>();
        adapter = new BookAdapter(context, list);
        mListView.setAdapter(adapter);

        // Checking the type-5 button goes through the group listener set in initView, which sets
        // type to 5 and calls refreshData, so the first request is for type 5. It follows the list
        // and adapter setup because that listener clears list and notifies adapter when list is
        // not null.
        rbType5.setChecked(true);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // autoRefresh reaches onPullDownToRefresh, which loads the first page for the current
        // type.
        mListView.autoRefresh();
        instance = this;
        return view;
    }


    private void initView(View view) {
        rbType5 = (RadioButton) view.findViewById(R.id.bookFragmentRbType5);
        rbType6 = (RadioButton) view.findViewById(R.id.bookFragmentRbType6);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.bookfragmentRg);
        initCheckedChangedListener(radioGroup);
        mListView = (PullToRefreshListView) view.findViewById(R.id.bookFragmentPullToRefresh);
        ViewUtil.initPullToRefreshText(mListView);
        initListViewListener(mListView);
    }

    private void initListViewListener(final PullToRefreshListView mListView) {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Type 7 rescans the disk instead of calling the server.
                if (type == 7) {
                    loadLocalBooks();
                } else {
                    // The cursor "0" asks for the first page, and parseJson treats it as a reset.
                    initData("0");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Type 6 is never paged, so pull-up only closes the indicator.
                if (type == 6) {
                    stopRefresh();
                    return;
                }
                if (list.size() > 0) {
                    // The last row's book_id is the cursor. For example, if the last row has id
                    // 42, the request sends book_id=42 and the reply is appended.
                    initData(list.get(list.size() - 1).getBook_id());
                } else {
                    stopRefresh();
                }

            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //本地打开
                String fileUrl = StringConfig.downLoadBook + "/" + SPUtil.getString(StringConfig.name) + "/" + list.get(position - 1).getBook_name().replace("/", "$") + ".pdf";
                // The file name is the book name with each "/" changed to "$", plus ".pdf", which
                // is the encoding loadLocalBooks reverses; "A/B" maps to A$B.pdf. Click positions
                // here are one higher than list indices, hence position - 1.
                File file = new File(fileUrl);
                if (file.exists()) {
                    try {
                        // A FileProvider content URI with a read grant lets an external viewer
                        // open a file in app storage. The authority string must match the
                        // provider's declared authority.
                        Uri uri = FileProvider.getUriForFile(getContext(), "com.sytevio.sony_dpj_android.fileprovider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        warnDialog.show(StringConfig.noPdfReader);
                    }
                } else {
                    // Without a local copy, only URLs starting with "http" are opened, after
                    // backslashes are turned into forward slashes. Any other book_url makes the
                    // tap do nothing.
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
    }


    /**
     * Posts type and cursor to getproductbooklist. Each callback that is still current ends the
     * refresh, then either parses the reply or falls back to the cached page.
     */
    private void initData(final String lastId) {
        // A reply that comes after the user has switched to another type is dropped.
        final int requestType = type;
        Map<String, String> map = new HashMap<>();
        map.put("type", "" + type);
        map.put("book_id", lastId);
        JwHttpUtil.post(context, null, "getproductbooklist", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                if (requestType != type) {
                    return;
                }
                stopRefresh();
                // On failure, the page for this cursor and the current type is replayed from
                // Table_Book_Net.
                getJsonFromDb(lastId);
            }

            @Override
            public void stringCallBack(String response) {
                LogUtil.d("===产品手册===", "==========>" + response);
                if (requestType != type) {
                    return;
                }
                stopRefresh();
                parseJson(response, lastId);
            }
        });
    }

    /**
     * Rebuilds rows from the cached reply for this cursor and type. Unlike parseJson, it does not
     * set book_detail and leaves the cache untouched. A cached code other than 200 changes nothing
     * on screen.
     */
    private void getJsonFromDb(String lastId) {
        String db_json = db.getJson("Table_Book_Net", "page", "type", "json", lastId, "" + type);
        try {
            JSONObject jsonObject = new JSONObject(db_json);
            if (200 == jsonObject.optInt("code", -1)) {
                // Replaying a first page replaces the list; later pages are appended.
                if (lastId.equals("0")) {
                    list.clear();
                }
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
                        bookInfo.setTypeText("搜索结果");
                        bookInfo.setType(0);
                        list.add(bookInfo);
                    }
                    // Ten or more rows enable pull-up for a further page. For example, 10 cached
                    // rows give BOTH and 7 give PULL_FROM_START.
                    if (jsonArray.length() >= 10) {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a live reply. With code 200 it fills list, sets the pull mode and stores the reply in
     * the cache. Replies without code 200, or with invalid JSON, leave list and cache as they
     * were.
     */
    private void parseJson(String response, String lastId) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (200 == jsonObject.optInt("code", -1)) {
                // A first page resets both the shown list and every cached page of this type, so
                // cached pages for a type come from a single first-page run.
                if (lastId.equals("0")) {
                    list.clear();
                    db.deleteTabData("Table_Book_Net", "type", "" + type);
                }
                if (jsonObject.has("book_list")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("book_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        BookInfo bookInfo = new BookInfo();
                        bookInfo.setBook_id(jo.optString("book_id"));
                        bookInfo.setBook_url(jo.optString("book_url"));
                        bookInfo.setBook_name(jo.optString("book_name"));
                        bookInfo.setBook_detail(jo.optString("book_detail"));
                        bookInfo.setShare_image_url(jo.optString("share_image_url"));
                        bookInfo.setIs_favorites(jo.optInt("is_favorites"));
                        bookInfo.setTypeText("搜索结果");
                        bookInfo.setType(0);
                        list.add(bookInfo);
                    }
                    // Only a short first page turns off pull-up. A short later page keeps BOTH;
                    // for example, a second page of 3 rows still allows another pull-up from its
                    // last id.
                    if ("0".equals(lastId) && jsonArray.length() < 10) {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    ViewUtil.initPullToRefreshText(mListView);
                    // Saved only when book_list is present, keyed by this cursor and type, for
                    // getJsonFromDb to read back.
                    db.saveJson("Table_Book_Net", "page", "type", "json", lastId, "" + type, response);

                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load paths call this to close the refresh indicator, and the close runs 200 ms later on the
     * list's queue. Stale HTTP callbacks return before reaching it, leaving the newer request to
     * close the indicator.
     */
    private void stopRefresh() {
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 200);

    }

    private void initCheckedChangedListener(RadioGroup radioGroup) {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Rows of the old type are removed at once, so they are not shown while the new
                // type loads. The null check covers a change fired before onCreateView creates
                // list.
                if (list != null) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                // Each case sets type before refreshData, so the pull-down listener reads the new
                // value. An id not listed changes nothing.
                switch (checkedId) {
                    case R.id.bookFragmentRbType5:
                        type = 5;
                        refreshData();
                        break;
                    case R.id.bookFragmentRbType6:
                        type = 6;
                        refreshData();
                        break;
                    case R.id.bookFragmentRbType1:
                        type = 1;
                        refreshData();
                        break;
                    case R.id.bookFragmentRbType2:
                        type = 2;
                        refreshData();
                        break;
                    case R.id.bookFragmentRbType3:
                        type = 3;
                        refreshData();
                        break;
                    case R.id.bookFragmentRbType4:
                        type = 4;
                        refreshData();
                        break;
                    case R.id.bookFragmentRbType7:
                        type = 7;
                        refreshData();
                        break;
                }
            }
        });
    }

    /**
     * Rebuilds list from the files directly under the user's download folder. Each file becomes a
     * type-1 row with its absolute path; any subdirectory is emptied one level deep and deleted,
     * as in onCreate.
     */
    private void loadLocalBooks() {
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list.clear();
        File file = new File(StringConfig.downLoadBook + "/" + SPUtil.getString(StringConfig.name));
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    BookInfo info = new BookInfo();
                    // Reverses the name encoding and drops the last four characters, so A$B.pdf
                    // becomes A/B. Because replace keeps the length, the original name's length
                    // still gives the right end index.
                    info.setBook_name(files[i].getName().replace("$", "/").substring(0, files[i].getName().length() - 4));
                    info.setTypeText("已下载手册");
                    info.setType(1);
                    info.setLocalPath(files[i].getAbsolutePath());
                    list.add(info);
                } else {
                    File[] filesError = files[i].listFiles();
                    for (int j = 0; j < filesError.length; j++) {
                        filesError[j].delete();
                    }
                    files[i].delete();
                }
            }
            adapter.notifyDataSetChanged();
        }
        stopRefresh();
    }

    /**
     * Closes any running refresh, allows only pull-down, and starts an automatic pull-down that
     * reaches onPullDownToRefresh with the current type.
     */
    private void refreshData() {
        if (mListView.isRefreshing()) {
            stopRefresh();
        }
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.autoRefresh();
    }

    @Override
    public void downLoad(int position) {
        // Reloads the disk listing only while the downloaded (type 7) tab is shown.
        if (type == 7) {
            loadLocalBooks();
        }
    }

    /**
     * With delele true, the per-user table row matching this book name is deleted. The list row is
     * removed even if that database call throws. Here position indexes list directly, without the
     * offset used in the click handler.
     */
    @Override
    public void deleteBook(boolean delele, int position) {
        if (delele) {
            try {
                int deleteCount = db.deleteBookInfoByName("Table_Book" + SPUtil.getString(StringConfig.name), "book_id", "book_url", "book_name", "share_image_url", "is_favorites", list.get(position).getBook_name());
                LogUtil.d("===FragBook===","====>删除条数:"+deleteCount);
            } catch (Exception e) {
                LogUtil.d("===FragBook===","====>删除文件时 数据表未找到");
            }

            list.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
}
