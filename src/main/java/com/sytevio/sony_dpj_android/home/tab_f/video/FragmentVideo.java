/*
 * Shows a pull-to-refresh list of videos fetched page by page from "getvideolist". Each raw page
 * response is cached in the Table_Video table, keyed by the id sent with the request. Pull-down
 * requests id "0" for the first page, and pull-up sends the last loaded item's id. On a network
 * failure the cached JSON for that same id is parsed instead. parseJson fills the list that
 * VideoAdapter displays, and the fragment refreshes itself when it becomes visible with an empty
 * list.
 */
package com.sytevio.sony_dpj_android.home.tab_f.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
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

/**
 * 视频音频列表界面。
 */
public class FragmentVideo extends Fragment {

    private VideoAdapter adapter;

    private PullToRefreshListView mListView;
    private List<VideoInfo> list;
    /**
     * Set only after onCreateView has built the views. setUserVisibleHint can run before that,
     * while mListView and list are still null, so it checks this flag first.
     */
    private boolean isCreate = false;
    private MyDataBase db;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication application = (MyApplication) getContext().getApplicationContext();
        db = application.db;
        // Ensures the cache table exists before any request; the page column holds the id used as
        // the cache key and json holds the response.
        db.createTable("Table_Video", "page", "json");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_video, container, false);

        initView(view);

        initListener();

        isCreate = true;

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // 列表为空时才主动加载数据
        if (isCreate && isVisibleToUser && list.size() == 0) {
            // Delayed 200 ms so the freshly created view can settle. The mode is narrowed to
            // PULL_FROM_START before autoRefresh so the refresh comes from the top; parseJson
            // restores BOTH once at least five items are loaded.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mListView.autoRefresh();
                }
            }, 200);
        }
    }

    private void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData("0");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last item's video_id acts as the paging cursor. With an empty list there is
                // nothing to page from, so only the indicator is stopped.
                if (list.size() > 0) {
                    initData(list.get(list.size() - 1).getVideo_id());
                } else {
                    stopRefresh();
                }

            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                // position is offset by one for the pull-to-refresh header row, so tapping
                // position 1 opens list index 0.
                intent.putExtra(StringConfig.videoId, list.get(position - 1).getVideo_id());
                startActivity(intent);
            }
        });

    }

    /**
     * lastId "0" means the first page, and the same string is the cache key in both the success
     * and failure paths.
     */
    private void initData(final String lastId) {
        Map<String, String> map = new HashMap<>();
        map.put("video_id", lastId);
        JwHttpUtil.post("getvideolist", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                stopRefresh();
                // Replays the cached response for the same cursor with isSave false, so the cache
                // is neither wiped nor rewritten by offline data.
                String json = db.getJson("Table_Video", "page", "json", lastId);
                parseJson(json, lastId, false);
                LogUtil.d("===video===", "===: 请求失败");
            }

            @Override
            public void stringCallBack(String response) {
                stopRefresh();
                parseJson(response, lastId, true);
                LogUtil.d("===video===", "===:" + response);
            }
        });

    }

    /**
     * isSave is true only for live responses. Cached replays must not clear the table or save over
     * themselves.
     */
    private void parseJson(String response, String lastId, boolean isSave) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A missing code defaults to -1, so any response other than 200 leaves the list, the
            // adapter and the cache unchanged.
            int code = jsonObject.optInt("code", -1);

            if (200 == code) {
                if (jsonObject.has("video_list")) {
                    // A first page replaces the list. For live data the whole table is also wiped:
                    // after three pages were cached, pulling down clears all three and then saves
                    // only page "0", so stale later pages are not replayed offline.
                    if ("0".equals(lastId)) {
                        list.clear();
                        if (isSave) {
                            db.deleteTabData("Table_Video");
                        }
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("video_list");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.optJSONObject(i);
                            VideoInfo video = new VideoInfo();
                            video.setVideo_id(jo.optString("video_id"));
                            video.setVideo_name(jo.optString("video_name"));
                            video.setVideo_detail(jo.optString("video_detail"));
                            video.setShare_video_url(jo.optString("share_video_url"));
                            video.setShare_image_url(jo.optString("share_image_url"));
                            video.setUpdate(jo.optString("update"));
                            video.setVideo_img(jo.optString("video_img"));

                            list.add(video);
                        }
                    }
                }
                // Called even when video_list is absent, which is how a cleared list gets redrawn.
                adapter.notifyDataSetChanged();
                // With fewer than five items the mode is left as it was, e.g. PULL_FROM_START
                // after an auto refresh, so a three-item list offers no load-more.
                if (list.size() >= 5) {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }

                // Saved after parsing, keyed by the cursor, so a later failed request for the same
                // cursor can fall back to this response.
                if (isSave) {
                    db.saveJson("Table_Video", "page", "json", lastId, response);
                }

            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; the caller has already scheduled the indicator to
            // stop.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a refresh is showing. Otherwise it completes the refresh after 500 ms.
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

    private void initView(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.videoListView);
        ViewUtil.initPullToRefreshText(mListView);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // This list instance is handed to the adapter, and parseJson mutates it in place before
        // notifyDataSetChanged, so it must not be replaced.
        list = new ArrayList<>();
        adapter = new VideoAdapter(getContext(), list);
        mListView.setAdapter(adapter);
    }
}
