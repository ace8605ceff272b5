/*
 * Lists the user's collected news items (collection category "1") in a pull-to-refresh list that
 * opens NewsDetailActivity on tap and offers removal on long press. initData posts getcollectlist
 * with an id cursor: "0" for the first page, otherwise the id of the last loaded item. parseJson
 * turns news_list into NewsListBean rows and sets the pull mode. A long press stores the row index
 * in pst and the news id in the shared DeleteDialog2, whose success callback removes that row.
 */
package com.sytevio.sony_dpj_android.menu.collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.tab_b.NewsDetailActivity;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.old.NewsAdapter;
import com.sytevio.sony_dpj_android.old.NewsListBean;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCollectionActivity extends BaseActivity2 {

    private PullToRefreshListView mListView;
    private List<NewsListBean> list;
    private NewsAdapter adapter;
    private DeleteDialog2 deleteDialog;
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    /**
     * Index into list of the long-pressed row, read by the delete callback.
     */
    private int pst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_collection);
        // initDialog must come before initData because the request uses the progress and warn
        // dialogs it creates; it also shows the loading indicator that the request's callbacks
        // cancel.
        initDialog();
        initView();
        list = new ArrayList<>();
        adapter = new NewsAdapter(this, list);
        mListView.setAdapter(adapter);
        initData("0");
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        myProgressDialog.show(StringConfig.loding);

        deleteDialog = new DeleteDialog2(this, StringConfig.deleteNews);
        // Category "1" is the same one initData requests.
        deleteDialog.setTvDelText("1", myProgressDialog, warnDialog);
        deleteDialog.setTvDelClickedListener(new DeleteDialog2.TvDelClickedListener() {
            @Override
            public void delete(boolean isSucceed) {
                if (isSucceed) {
                    // Unlike the manuals screen, a successful delete only changes the in-memory
                    // list; setNoRefresh then turns pulling off if that was the last row.
                    list.remove(pst);
                    adapter.notifyDataSetChanged();
                    setNoRefresh();
                }
            }
        });
        // Requested before any show, because DeleteDialog2 sets its content view in onCreate on
        // the first show and window features must be requested before that.
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void initData(final String id) {
        Map<String, String> maps = new HashMap<>();
        maps.put("category", "1");
        maps.put("id", id);
        JwHttpUtil.post(this, myProgressDialog, "getcollectlist", true, maps, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                // Both callbacks close the progress dialog and end any pull gesture; on a network
                // error the list stays as it was.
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

    private void stopRefresh() {
        // Only a pull gesture leaves the list refreshing; completion is delayed by 500 ms.
        if (mListView.isRefreshing()) {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 500);
        }
    }

    private void setNoRefresh() {
        if (list.size() == 0) {
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    private void parseJson(String string, String id) {
        LogUtil.d("===新闻收藏===", "===>" + string);
        try {
            JSONObject jsonObject = new JSONObject(string);
            if (200 == jsonObject.optInt("code", -1)) {
                // Only the first-page reply clears the list; other ids append.
                if ("0".equals(id))
                    list.clear();
                // A 200 reply without news_list (nothing collected) is an empty page.
                JSONArray jsonArray = jsonObject.optJSONArray("news_list");
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.optJSONObject(i);
                    NewsListBean bean = new NewsListBean();
                    bean.setNews_id(jo.optString("news_id"));
                    bean.setImage_url(jo.optString("image_url"));
                    bean.setTitle(jo.optString("title"));
                    bean.setSummary(jo.optString("summary"));
                    bean.setUpdate(jo.optString("update"));
                    // This id is the cursor that the next pull-up sends.
                    bean.setId(jo.optString("id"));
                    list.add(bean);
                }
                // A first page under 10 rows disables pull-up. An empty first page, as from a
                // missing news_list, gets PULL_FROM_START here and is then switched to DISABLED by
                // setNoRefresh. A later page always restores BOTH, even with 0 rows.
                if ("0".equals(id) && jsonArray.length() < 10) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                adapter.notifyDataSetChanged();
                setNoRefresh();
            } else {
                // A reply whose code is not 200 shows the server's message and leaves the list and
                // pull mode unchanged.
                warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.collectionNewsActivityIvBack), this);
        mListView = (PullToRefreshListView) findViewById(R.id.collectionNewsPullToRefresh);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        ViewUtil.initPullToRefreshText(mListView);
        ImageView ivEmpty = (ImageView) findViewById(R.id.emptyView);
        // The empty image is attached through the pull-to-refresh wrapper itself rather than its
        // inner ListView.
        mListView.setEmptyView(ivEmpty);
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
                // Loads the next page after the last loaded item; an empty list (a failed first
                // load leaves pulls on) loads the first page.
                initData(list.isEmpty() ? "0" : list.get(list.size() - 1).getId());
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsCollectionActivity.this, NewsDetailActivity.class);
                // position - 1 maps the list view position back to an index of list, as in the
                // long-press handler.
                intent.putExtra("newsID", list.get(position - 1).getNews_id());
                startActivity(intent);
            }
        });
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // pst and the news id are both set before show, so the dialog deletes, and the
                // callback removes, the same row; returning true stops the long press from also
                // firing the click.
                pst = position - 1;
                deleteDialog.setDeleteId(list.get(position - 1).getNews_id());
                deleteDialog.show();
                return true;
            }
        });
    }
}
