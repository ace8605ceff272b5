/*
 * Shows a news list that fills from a POST request and grows page by page through pull-to-refresh.
 * Pulling down calls refreshData, which replaces the whole list with the first page. Pulling up
 * calls loadData, which asks for the items after the last one shown and appends them. Each
 * successful response is stored in the local database, and when a request fails the stored JSON
 * for the same page is parsed instead. Both paths change listNews, the list the adapter also
 * displays, then notify the adapter; FinishRefresh closes the pull indicator about a second later.
 */
package com.sytevio.sony_dpj_android.home.tab_b;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.home.main.OnMenuAndSearchClickedListener;
import com.sytevio.sony_dpj_android.old.LoadingDialog;
import com.sytevio.sony_dpj_android.old.NewsAdapter;
import com.sytevio.sony_dpj_android.old.NewsBean;
import com.sytevio.sony_dpj_android.old.NewsListBean;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.UrlUtils;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab B
 */
public class TabBFragment extends Fragment {

    private View view;
    /**
     * Built in initView over listNews itself, so changes to listNews appear once
     * notifyDataSetChanged is called.
     */
    NewsAdapter adapter;
    /**
     * Backing list shared with the adapter: refreshData replaces its contents, loadData appends to
     * it, and item clicks index into it.
     */
    private List<NewsListBean> listNews;
    private PullToRefreshListView pullToRefreshListView;
    private LoadingDialog loadingDialog;
    /**
     * Assigned from ManageActivity2.instance on each click rather than once, so it follows
     * whatever instance exists at that moment.
     */
    private OnMenuAndSearchClickedListener onMenuAndSearchClickedListener; // 菜单和搜索的点击事件
    private MyDataBase db;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 缓存
        db = ((MyApplication) getContext().getApplicationContext()).db;
        // Creates the cache table with the column names "page" and "json"; every saveJson and
        // getJson call below passes these same names along with a page key.
        db.createTable("Table_News", "page", "json");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when the fragment's view is created again the
        // same tree is returned and no new request is sent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tab_b, null);
            initView();

            initListener();

            refreshData();
        }
        return view;
    }

    private void initListener() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadData reads the last item's id to build its request, so it is only called
                // when the list has at least one item.
                if (listNews.size() > 0) {
                    loadData();
                }
                // Started right away rather than from loadData's callbacks, so the indicator
                // closes about a second after the pull whether or not the page has arrived.
                new FinishRefresh().execute();
            }
        });

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                // The pull-to-refresh list puts its loading header before the items, so view
                // positions run one ahead of listNews indices: position 1 is listNews.get(0).
                intent.putExtra("newsID", listNews.get(position-1).getNews_id());
                getActivity().startActivity(intent);
            }
        });
    }

    private void initView() {
        ViewUtil.initTitleMargin(view.findViewById(R.id.tabBRlTitleLayout));

        listNews = new ArrayList<>();
        adapter = new NewsAdapter(getActivity(), listNews);

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefresh);
        // BOTH enables pull-down (refreshData) and pull-up (loadData); the labels below set the
        // footer layout (false, true) and the header layout (true, false).
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载更多");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载更多数据");
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据");
        // Shows the refreshing state before onCreateView's first refreshData call; FinishRefresh
        // ends it when that request returns.
        pullToRefreshListView.setRefreshing(true);

        TabBClickListener tabBClickListener = new TabBClickListener();
        view.findViewById(R.id.tabBIvMenu).setOnClickListener(tabBClickListener);
        view.findViewById(R.id.tabBIvSearch).setOnClickListener(tabBClickListener);
    }

    private void startLoadingAnimation() {
    }

    public void refreshData() {
        // Makes sure NetConfig.head begins with "http" before a request is built; otherwise a
        // fixed http value is written into it.
        if (!NetConfig.head.startsWith("http")) {
            NetConfig.head = "http://nopath/";
        }
        // A new request queue is made on every call rather than shared; it is stopped once its
        // request has ended.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlUtils.NEWS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        requestQueue.stop();

                        Gson gson = new Gson();
                        NewsBean newsBean = gson.fromJson(s, NewsBean.class);
                        // Only code 200 replaces the list; any other code keeps the current items
                        // and shows the server's message.
                        if (newsBean.getCode() == 200) {
                            listNews.clear();
                            listNews.addAll(newsBean.getNews_list());
                            adapter.notifyDataSetChanged();

                            // All cached pages are deleted before the new first page is stored
                            // under "json_1", so load-more pages cached earlier do not survive a
                            // successful refresh.
                            db.deleteTabData("Table_News");
                            db.saveJson("Table_News", "page", "json", "json_1", s);
                        } else {
                            Toast.makeText(getActivity(), newsBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        // Runs on both the 200 and non-200 paths, so the indicator closes after
                        // every successful response.
                        new FinishRefresh().execute();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();

                // 网络失败时读取缓存的第一页
                String json = db.getJson("Table_News", "page", "json", "json_1");
                if (json != null) {
                    try {
                        if (json.length() > 0) {
                            Gson gson = new Gson();
                            NewsBean newsBean = gson.fromJson(json, NewsBean.class);
                            if (newsBean.getCode() == 200) {
                                listNews.clear();
                                listNews.addAll(newsBean.getNews_list());
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(), newsBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors from the cached JSON are caught and logged, so a bad cache
                        // entry leaves the list unchanged while the indicator still closes below.
                        e.printStackTrace();
                        LogUtil.d("===tabB===", "====>解析失败");
                    }
                }
                new FinishRefresh().execute();
                Log.d("ccw", "刷新失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ticket", SPUtil.getString(StringConfig.ticket));
                // The fixed id "0" marks the first-page request, in contrast to loadData, which
                // sends the last shown item's id.
                map.put("news_id", "0");
                return map;
            }
        };

        // Volley runs the request on its own threads and delivers both listeners on the main
        // thread, which is why they can update the adapter and show Toasts directly.
        requestQueue.add(stringRequest);
    }

    public void loadData() {

        if (!NetConfig.head.startsWith("http")) {
            NetConfig.head = "http://nopath/";
        }
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlUtils.NEWS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        requestQueue.stop();
                        LogUtil.d("===新闻===", "=======>json:" + s);
                        Gson gson = new Gson();
                        NewsBean newsBean = gson.fromJson(s, NewsBean.class);
                        // A non-200 code appends nothing and shows the server message; unlike
                        // refreshData, this listener starts no FinishRefresh because
                        // onPullUpToRefresh has already started one.
                        if (newsBean.getCode() == 200) {
                            // The page is cached under the id this request was sent with (the last
                            // item before appending); the error path below reads by that same key.
                            String moreId = listNews.get(listNews.size()-1).getNews_id();
                            listNews.addAll(newsBean.getNews_list());
                            adapter.notifyDataSetChanged();

                            // Example: if the list ended with item id "57" when the request was
                            // sent, this page is saved under key "57", and a later failure while
                            // the list still ends with "57" reads it back.
                            db.saveJson("Table_News", "page", "json", moreId, s);
                        } else {
                            Toast.makeText(getActivity(), newsBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                try {
                    // Looks up the page the success path cached under the current last item id; an
                    // exception thrown here, including a parse error, is caught below.
                    String moreId = listNews.get(listNews.size()-1).getNews_id();
                    String json = db.getJson("Table_News", "page", "json", moreId);
                    if (json != null && json.length() > 0) {
                        Gson gson = new Gson();
                        NewsBean newsBean = gson.fromJson(json, NewsBean.class);
                        if (newsBean.getCode() == 200) {
                            listNews.addAll(newsBean.getNews_list());
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), newsBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
                Log.d("ccw", "错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams when it sends the request, so the id is taken from the
                // list at that moment; onPullUpToRefresh checks that the list is not empty before
                // starting this.
                String moreId = listNews.get(listNews.size()-1).getNews_id();
                LogUtil.d("===新闻===", "========>moreId:" + moreId);
                Map<String, String> map = new HashMap<String, String>();
                map.put("ticket", SPUtil.getString(StringConfig.ticket));
                map.put("news_id", moreId);
                return map;
            }
        };

        requestQueue.add(stringRequest);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Waits one second off the main thread, then ends the refresh indicator in onPostExecute,
     * which AsyncTask runs on the main thread; each use creates a new instance because an
     * AsyncTask can run only once.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Routes the title bar's menu and search icons to ManageActivity2.instance and does nothing
     * when it is null; search passes 1 to clickedSearch.
     */
    class TabBClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tabBIvMenu:
                    if (ManageActivity2.instance != null) {
                        onMenuAndSearchClickedListener = ManageActivity2.instance;
                        onMenuAndSearchClickedListener.clickedMenu();
                    }
                    break;
                case R.id.tabBIvSearch:
                    if (ManageActivity2.instance != null) {
                        onMenuAndSearchClickedListener = ManageActivity2.instance;
                        onMenuAndSearchClickedListener.clickedSearch(1);
                    }

                    break;
            }
        }
    }
}
