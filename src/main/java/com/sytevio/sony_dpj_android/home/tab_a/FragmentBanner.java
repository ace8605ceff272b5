/*
 * Shows one page of the home tab's banner carousel. It reads an image address, a category code and
 * an id from its arguments, loads the image, and on a tap opens the detail screen for that
 * category. onCreate reads the arguments before onCreateView uses them, so the arguments must be
 * set before the fragment is added. A text view also shows the "f" argument, which only the
 * placeholder pages built by TabAFragment supply.
 */
package com.sytevio.sony_dpj_android.home.tab_a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.home.tab_b.NewsDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_c.CaseDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_d.ProductDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_e.ActivityDetailActivity;
import com.sytevio.sony_dpj_android.http_utils.ImageLoadUtil;
import com.lidroid.xutils.BitmapUtils;

public class FragmentBanner extends Fragment {

    private Context context;

    private BitmapUtils bitmapUtils;

    private ImageView ivPic;

    /**
     * The empty defaults keep the length check in onCreateView and the click check working when no
     * arguments were given.
     */
    private String banner_image_url = "";
    private String category = "";
    private String banner_id = "";

    /**
     * Shown in the R.id.mark text view; stays null when the "f" argument is absent.
     */
    private String mark;

    @Override
    public void onAttach(Activity activity) {
        // The cast makes attaching to any activity other than ManageActivity2 throw
        // ClassCastException.
        super.onAttach((ManageActivity2) activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mark = bundle.getString("f");
            // The "" default covers a missing key, so the later checks never see null from this
            // path.
            banner_image_url = bundle.getString("banner_image_url", "");
            category = bundle.getString("category", "");
            banner_id = bundle.getString("banner_id", "");
        }
        // Each banner page gets its own loader, set up through ImageLoadUtil with images_photo3.
        bitmapUtils = new BitmapUtils(getContext());
        ImageLoadUtil.initBitmapUtil(bitmapUtils, R.drawable.images_photo3);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View view = inflater.inflate(R.layout.fragment_banner, container, false);

        ivPic = (ImageView) view.findViewById(R.id.fragmentBannerIvPic);

        TextView textView = (TextView) view.findViewById(R.id.mark);
        textView.setText(mark);

        // Placeholder pages carry an empty URL, so nothing is requested and the image view keeps
        // its layout content.
        if (banner_image_url.length() > 0) {
            bitmapUtils.display(ivPic, banner_image_url);
        }

        view.findViewById(R.id.bannerMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Placeholder pages have an empty category, so tapping them does nothing.
                if (!category.equals("")) {
                    toDetail();
                }
            }
        });

        return view;
    }

    /**
     * 跳转详情
     * 1：新闻
     * 2：案例
     * 3：产品
     * 4：活动
     */
    private void toDetail() {
        // Category selects the target: for example, "3" with banner_id "12" starts
        // ProductDetailActivity with extra productId = "12". Only codes "1" to "4" set a target
        // class.
        Intent intent = new Intent();
        if ("1".equals(category)) { //新闻
            intent.putExtra("newsID", banner_id);
            intent.setClass(context, NewsDetailActivity.class);
        } else if ("2".equals(category)) { //案例
            intent.putExtra("caseID", banner_id);
            intent.setClass(context, CaseDetailActivity.class);
        } else if ("3".equals(category)) { //产品
            intent.putExtra("productId", banner_id);
            intent.setClass(context, ProductDetailActivity.class);
        } else if ("4".equals(category)) { //活动
            intent.putExtra(StringConfig.activityId, banner_id);
            intent.setClass(context, ActivityDetailActivity.class);
        }
        // Uses the fragment's own startActivity, so the launch goes through the host activity.
        startActivity(intent);
    }
}
