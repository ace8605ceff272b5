/*
 * Shows downloaded manuals and server search results together in one sticky-header list backed by
 * searchList. Each entry is typed: 1 for a file found in the download folder, 0 for a search hit.
 * onCreate makes sure the book table exists. onCreateView builds the adapter and lists local
 * files. A search drops the old type-0 entries, posts the keyword, and the reply adds new hits,
 * which are sorted ahead of local files. Tapping an entry opens its URL or local file. The
 * OnDeleteBookListener callbacks rebuild the local entries or delete a saved book.
 */
package com.sytevio.sony_dpj_android.home.tab_f.book;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBook extends Fragment implements OnDeleteBookListener {
    private StickyListHeadersListView mListView;
    private StickyListHeadersListView footerListView;
    /**
     * Backing list of searchAdapter, changed in place so notifyDataSetChanged shows each edit; it
     * holds type 0 server results and type 1 local files at once.
     */
    private List<BookInfo> searchList;
    private List<BookInfo> localList;
    private LocalAdapter localAdapter;
    private Context context;
    private BookAdapter searchAdapter;
    private EditText etSearch;
    private ImageView ivSearch;
    private MyDataBase db;
    /**
     * Set when the view is created so other screens can reach the live fragment; cleared when
     * that view is destroyed.
     */
    public static FragmentBook instance = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The database comes from the application object, so every screen uses the same instance.
        db = ((MyApplication) getContext().getApplicationContext()).db;
        // The column names match the fields parseJson reads from each book_list entry.
        db.createTable("Table_Book", "book_id", "book_url", "book_name", "share_image_url", "is_favorites");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_book, container, false);
        initView(view);
        // Created after initView; the item click listener reads searchList only when an item is
        // tapped, so the order is safe.
        searchList = new ArrayList<>();
        searchAdapter = new BookAdapter(getContext(), searchList);
        searchAdapter.setKey("试");
        mListView.setAdapter(searchAdapter);
        // Must follow the adapter's creation, because loadLocalBooks calls
        // searchAdapter.notifyDataSetChanged().
        loadLocalBooks();
        instance = this;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Adds one type-1 entry per file in the download folder, named after the file minus its last
     * four characters. For example, "Guide.pdf" becomes "Guide". Each name needs at least four
     * characters, or substring throws. If the folder is missing, listFiles returns null and
     * nothing is added. Entries are appended without clearing old ones, so callers remove existing
     * type-1 entries first.
     */
    private void loadLocalBooks() {
        File file = new File(StringConfig.downLoadBook);
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                BookInfo bookInfo = new BookInfo();
                bookInfo.setBook_name(files[i].getName().substring(0, files[i].getName().length() - 4));
                bookInfo.setTypeText("已下载手册");
                bookInfo.setType(1);
                bookInfo.setLocalPath(files[i].getAbsolutePath());
                searchList.add(bookInfo);
            }
        }
        searchAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        mListView = (StickyListHeadersListView) view.findViewById(R.id.bookFragmentSearchListView);
        mListView.setDivider(null);
        etSearch = (EditText) view.findViewById(R.id.bookFragmentEtSearch);
        ivSearch = (ImageView) view.findViewById(R.id.bookFragmentIvSearch);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(etSearch.getText().toString().trim());
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled here; returning false for other
                // actions leaves them to the default handling.
                if (actionId==EditorInfo.IME_ACTION_SEARCH){
                    search(etSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (searchList.get(position).getType() == 0) {
                    Uri uri = Uri.parse(searchList.get(position).getBook_url().replace("\\", "/"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } else if (searchList.get(position).getType() == 1) {
                    // The authority string must match a FileProvider declared for the app. The
                    // read-permission flag added below lets the viewing app open the returned
                    // content URI.
                    Uri uri = FileProvider.getUriForFile(getContext(), "com.sytevio.sony_dpj_android.fileprovider", new File(searchList.get(position).getLocalPath()));

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Removes only earlier search hits (type 0), so downloaded books stay listed while the new
     * request is in flight.
     */
    private void search(String key) {
        List<BookInfo> delList = new ArrayList<>();
        for (int i = 0; i < searchList.size(); i++) {
            if (searchList.get(i).getType() == 0) {
                delList.add(searchList.get(i));
            }
        }
        LogUtil.d("===Book===", "=====>删除:" + delList.size());
        searchList.removeAll(delList);
        searchAdapter.notifyDataSetChanged();

        Map<String, String> map = new HashMap<>();
        map.put("keyword", key);

        // Results arrive asynchronously in stringCallBack; a network error leaves the list holding
        // only local entries.
        JwHttpUtil.post(context, null, "getproductbooklist", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void stringCallBack(String result) {
                LogUtil.d("===Book===", "====>搜索结果:" + result);
                parseJson(result);
            }

            @Override
            public void netError() {

            }
        });
    }

    private void parseJson(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing code field defaults to -1, so only an explicit 200 with a book_list array
            // adds entries; anything else leaves the list as it is.
            if (200 == jsonObject.optInt("code", -1)) {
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
                        // New hits are appended after the remaining local entries, which is why
                        // sortAndNotify runs afterwards.
                        searchList.add(bookInfo);
                    }
                    sortAndNotify();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders entries by type ascending, so search hits (0) come before downloaded files (1). For
     * example, types [1,1,0,0] become [0,0,1,1]. Collections.sort is stable, so entries of the
     * same type keep their relative order. The list is then scrolled back to the top.
     */
    private void sortAndNotify() {
        Collections.sort(searchList, new Comparator<BookInfo>() {
            @Override
            public int compare(BookInfo lhs, BookInfo rhs) {
                return lhs.getType() - rhs.getType();
            }
        });
        searchAdapter.notifyDataSetChanged();
        mListView.setSelection(0);
    }

    /**
     * Attaches the down_book_footer layout below mListView and keeps its inner list in
     * footerListView.
     */
    private void addFooterView() {
        View footerView = LayoutInflater.from(context).inflate(R.layout.down_book_footer, null);
        footerListView = (StickyListHeadersListView) footerView.findViewById(R.id.downFooterListView);
        footerListView.setDivider(null);
        mListView.addFooterView(footerView);
    }

    /**
     * Drops every type-1 entry and rebuilds them from the download folder, so a newly saved file
     * appears. position indexes searchList after the local entries are removed. loadLocalBooks
     * appends at the end, so local files still follow the search hits without sorting.
     */
    @Override
    public void downLoad(int position) {
        List<BookInfo> delList = new ArrayList<>();
        for (int i = 0; i < searchList.size(); i++) {
            if (searchList.get(i).getType() == 1) {
                delList.add(searchList.get(i));
            }
        }
        searchList.removeAll(delList);
        BookInfo info = searchList.get(position);

        loadLocalBooks();

    }

    @Override
    public void deleteBook(boolean delele, int position) {
        if (delele) {
            int deleteCount =  db.deleteBookInfoByName("Table_Book", "book_id", "book_url", "book_name", "share_image_url", "is_favorites", searchList.get(position).getBook_name());
            LogUtil.d("===FragBook===", "====>删除条数:" + deleteCount);
            searchList.remove(position);
            searchAdapter.notifyDataSetChanged();

        }
    }
}
