package com.sytevio.sony_dpj_android.old;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.custom_view.OverTextView;
import com.sytevio.sony_dpj_android.home.tab_d.ProductAdapter;
import com.sytevio.sony_dpj_android.home.tab_d.ProductDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_d.ProductEntity;
import com.sytevio.sony_dpj_android.utils.DensityUtil;
import com.sytevio.sony_dpj_android.utils.ScreenUtils;

import java.util.List;

public class CommonBottomMenu extends FrameLayout {
    private FrameLayout holder;
    private RelativeLayout menuLayout;
    private LinearLayout menuBtn;
    private ImageView arrow;
    private OverTextView txtTitle;
    private GridView gridView;

    private ProductAdapter adapter;

    private View hade;
    private boolean canAnimate = true;
    private static final int time = 200;
    private boolean isShow = false;

    private int infoFlag = 0;
    private int productHeight = 0;
    private Context mContext;
    private List<ProductEntity> list;

    public CommonBottomMenu(Context context) {
        super(context);
        mContext = context;
        if (!isInEditMode()) {
            productHeight = DensityUtil.dip2px(MyApplication.getContext(), 38) + DensityUtil.sp2px(16) + (160 * ScreenUtils.getScreenWidth(MyApplication.getContext()) / 600) + 1 + 2;
            initButtons(context);
        }
    }

    public CommonBottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (!isInEditMode()) {
            productHeight = DensityUtil.dip2px(MyApplication.getContext(), 38) + DensityUtil.sp2px(16) + (160 * ScreenUtils.getScreenWidth(MyApplication.getContext()) / 600) + 1 + 2;
            initButtons(context);
        }
    }

    private void initButtons(Context mContext) {
        if (!isInEditMode()) {
            LayoutInflater.from(mContext).inflate(R.layout.view_menu_bottom, this);

            holder = (FrameLayout) findViewById(R.id.bottom_menu_holder);

            menuLayout = (RelativeLayout) findViewById(R.id.bottom_menu_layout);
            hade = findViewById(R.id.bottom_menu_layout_hide);
            menuBtn = (LinearLayout) findViewById(R.id.bottom_menu_layout_info);

            arrow = (ImageView) findViewById(R.id.view_menu_bottom_arrow);
            txtTitle = (OverTextView) findViewById(R.id.view_menu_bottom_txt_title);

            holder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canAnimate) {
                        if (isShow) {
                            hide();
                        }
                    }
                }
            });

            menuBtn.setOnClickListener(menuClick);

            gridView = (GridView) findViewById(R.id.view_menu_bottom_grid_view);

        }
    }

    private void initMenuLayoutPosition() {
        if (!isInEditMode()) {
            MarginLayoutParams menuLayoutParams = (MarginLayoutParams) menuLayout.getLayoutParams();
            menuLayoutParams.bottomMargin = 0 - productHeight;
            menuLayout.setLayoutParams(menuLayoutParams);
        }
    }

    public void setTitleInfo(String titleInfo) {
        txtTitle.setText(titleInfo);
    }

    public void setProductData(final Context context, final List<ProductEntity> list) {
        if (!isInEditMode()) {
            if (list.size() > 0) {
                infoFlag = 1;
            }
            adapter = new ProductAdapter(context, list);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("productId", list.get(position).getProduct_id());
                    context.startActivity(intent);
                }
            });

            MarginLayoutParams menuLayoutParams = (MarginLayoutParams) gridView.getLayoutParams();
            menuLayoutParams.bottomMargin = -1;
            gridView.setLayoutParams(menuLayoutParams);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    productHeight = gridView.getHeight();

                    initMenuLayoutPosition();

                    CommonBottomMenu.this.setVisibility(VISIBLE);
                }
            }, 500);
        }
    }


    OnClickListener menuClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (canAnimate) {
                if (!isShow) {
                    show();
                } else {
                    hide();
                }
            }
        }
    };


    public void show() {
        if (!isInEditMode()) {
            arrow.animate().rotation(180f).setDuration(time);
            menuLayout.animate().yBy(0 - productHeight).setDuration(time).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    holder.setVisibility(View.VISIBLE);
                    holder.animate().alpha(1f).setDuration(time).start();
                    hade.animate().alpha(1f).setDuration(time).start();
                    canAnimate = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    canAnimate = true;
                    isShow = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    private void commonAnimation(View view, int starOffset, Animation.AnimationListener animationListener) {
        view.setVisibility(VISIBLE);
        TranslateAnimation an = new TranslateAnimation(0F, 0F, view.getHeight(), 0F);
        an.setDuration(time);
        an.setStartOffset(starOffset);
        if (animationListener != null) an.setAnimationListener(animationListener);

        view.startAnimation(an);
    }

    public void hide() {
        if (!isInEditMode()) {
            arrow.animate().rotation(0f).setDuration(time);
            menuLayout.animate().yBy(productHeight).setDuration(time).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    canAnimate = false;
                    holder.animate().alpha(0f).setDuration(time).start();
                    hade.animate().alpha(0.7f).setDuration(time).start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    canAnimate = true;
                    isShow = false;
                    holder.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }


    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (canAnimate) {
                hide();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.getId();
                    }
                }, time);
            }
        }
    };
}
