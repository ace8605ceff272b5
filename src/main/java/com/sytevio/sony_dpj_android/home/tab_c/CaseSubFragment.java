/*
 * One page of case items shown as a two-column staggered grid. newInstance stores the page type in
 * the arguments and onCreate reads it back; onCreateView then builds the RecyclerView, the adapter
 * over caseList and the click and scroll handlers. The host supplies data through setInfo, checks
 * isRefresh to see whether the page is still empty, asks checkCanDoRefresh before a
 * pull-to-refresh, and receives load-more requests through OnLoadMoreListener.
 */
package com.sytevio.sony_dpj_android.home.tab_c;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版案例页 (tab_c/TabCFragment) 的一页: 两列瀑布流, 滑到底部时请求加载更多
 */
public class CaseSubFragment extends Fragment {

    /**
     * Argument key shared by newInstance and onCreate.
     */
    private static final String ARG_TYPE = "type";

    /**
     * 加载更多: type 为页码, id 为当前最后一条案例的 case_id
     */
    public interface OnLoadMoreListener {
        void OnLoadMore(int type, String id);
    }

    private int type;
    private List<CaseInfo> caseList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private CaseListAdapter adapter;
    private OnLoadMoreListener onLoadMoreListener;

    public static CaseSubFragment newInstance(int type) {
        CaseSubFragment fragment = new CaseSubFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, type keeps its default of 0.
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new CaseListAdapter(getContext());
        adapter.setInfo(caseList);
        adapter.setOnItemClickListener(new CaseListAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int i) {
                Intent intent = new Intent(getContext(), CaseDetailActivity.class);
                intent.putExtra("caseID", caseList.get(i).getCaseId());
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 滑动停在底部时加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)
                        && caseList.size() > 0 && onLoadMoreListener != null) {
                    // Fires each time scrolling comes to rest at the bottom, passing the same last
                    // case id until new items arrive; an empty list never triggers it.
                    onLoadMoreListener.OnLoadMore(type, caseList.get(caseList.size() - 1).getCaseId());
                }
            }
        });
        return mRecyclerView;
    }

    /**
     * 此页还没有数据时需要刷新
     */
    public boolean isRefresh() {
        return caseList.size() == 0;
    }

    public List<CaseInfo> getInfo() {
        return caseList;
    }

    public void setInfo(List<CaseInfo> list) {
        // The reference is replaced, not copied; before the view exists only the field changes,
        // and onCreateView hands it to the adapter later.
        caseList = list;
        if (adapter != null) {
            adapter.setInfo(caseList);
        }
    }

    /**
     * 列表在顶部时才允许下拉刷新
     */
    public boolean checkCanDoRefresh() {
        // Before the view is created there is nothing to scroll, so refresh is allowed.
        return mRecyclerView == null || !mRecyclerView.canScrollVertically(-1);
    }
}
