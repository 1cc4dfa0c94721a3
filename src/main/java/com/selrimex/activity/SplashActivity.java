/*
 * Runs the startup screen: a guide pager on first launch, then on later launches an advert if its
 * image has loaded, and finally the home page or the login screen. onCreate reads the launch
 * preferences, builds the guide pages, wires the advert views, starts loading advert data and
 * schedules checkAdvertAndGuide two seconds later. Showing, skipping, clicking or timing out the
 * advert each update a stored record of its showing count, open count and shown duration through
 * SharedPreferencesUtils. The shared isContinueGoto flag stops the delayed runnables from
 * navigating once the activity is destroyed or the advert was clicked.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrimex.R;
import com.selrimex.data.ApiResultListener;
import com.selrimex.data.DataCenterUser;
import com.selrimex.net.api.ApiAdvert;
import com.selrimex.net.entity.AdvertEntity;
import com.selrimex.oven.OvenManager;
import com.selrimex.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动界面，包含引导页和广告显示，广告点击后跳入相应网页或者进入app应用
 */
public class SplashActivity extends BaseActivity {

    private RelativeLayout layoutGuide;
    private RelativeLayout layoutAD;
    private ImageView mAdvertPic;
    private Button btnPassAnim;

    // ViewPager及数据相关
    private ViewPager viewPagerGuide;
    private LayoutInflater inflater;
    private List<View> viewList = new ArrayList<View>();
    private final int[] picIds = {R.drawable.nav_img_1, R.drawable.nav_img_2, R.drawable.nav_img_3};
    private boolean firstStart = false;
    private boolean isShowAD = false;
    private boolean isSkipLogin = false;
    /**
     * Cleared in onDestroy and on an advert click, so neither two-second runnable calls
     * gotoHomePage after the screen has already left.
     */
    private boolean isContinueGoto = true;// 标志是否继续进入app主界面
    private AdvertEntity mAdvert;
    /**
     * Base for the skip button's duration measurement, in SystemClock.elapsedRealtime
     * milliseconds.
     */
    private long mShowAdvertTime; // 开始显示广告的时间

    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Caches in memory and on disc and decodes as RGB_565, which uses two bytes per pixel
        // instead of four; the image fades in over 1000 ms.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1000)).build();

        // 停止监听烤箱运行状态
        if (OvenManager.getOvenManager() != null) {
            OvenManager.getOvenManager().stopObserveRunningStatus();
        }

        // 全屏设置
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        inflater = LayoutInflater.from(this);
        // Defaults to true, so a fresh install with no stored value shows the guide.
        firstStart = SharedPreferencesUtils.getBooleanPreference(this, "firstStart", true);
        isSkipLogin = SharedPreferencesUtils.getBooleanPreference(this, "isSkipLogin", false);
        // The guide views are only looked up here, and checkAdvertAndGuide only touches
        // layoutGuide when firstStart is true, so the two stay consistent.
        if (firstStart) {
            initGuideView();
        }

        initADView();
        // 2秒后显示引导页或广告页，或直接进入主界面
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isContinueGoto) {
                    checkAdvertAndGuide();
                }
            }
        }, 2000);
        loadAdvertData();
    }

    /**
     * 设置图片ID数组填充引导界面
     */
    private void initGuideView() {
        layoutGuide = (RelativeLayout) findViewById(R.id.rlayout_guide);
        viewPagerGuide = (ViewPager) findViewById(R.id.viewpager_guide);
        // One page per picture; only the last page keeps its enter button visible and clickable.
        for (int i = 0; i < picIds.length; i++) {
            View itemView = inflater.inflate(R.layout.guide_viewpager_item, null);
            Button btnEnterApp = (Button) itemView.findViewById(R.id.btn_enter_app);
            itemView.setBackgroundResource(picIds[i]);
            btnEnterApp.setVisibility(View.GONE);
            if (i == picIds.length - 1) {
                btnEnterApp.setVisibility(View.VISIBLE);
                btnEnterApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        firstStart = SharedPreferencesUtils.getBooleanPreference(SplashActivity.this, "firstStart", true);
                        gotoHomePage();
                    }
                });
            }
            viewList.add(itemView);
        }
        viewPagerGuide.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself, so identity comparison matches a
                // page to its key.
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public int getCount() {
                // Matches viewList's size, since one view was added per entry of picIds.
                return picIds.length;
            }
        });
    }

    /**
     * 初始化广告页面所有控件
     */
    private void initADView() {
        mAdvertPic = (ImageView) findViewById(R.id.advert);
        layoutAD = (RelativeLayout) findViewById(R.id.rlayout_ad);
        btnPassAnim = (Button) findViewById(R.id.btn_pass_ad);
        btnPassAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored advert record is created again if it was cleared while the advert
                // was visible.
                AdvertEntity advert = getShownAdvert();
                // Adds the time the advert was visible, e.g. shown at 10000 ms elapsed and skipped
                // at 11200 ms adds 1200 ms to the stored duration.
                advert.setShowDuration(advert.getShowDuration() + SystemClock.elapsedRealtime() - mShowAdvertTime);
                SharedPreferencesUtils.saveCurAdvert(getApplicationContext(), advert);
                isShowAD = false;
                gotoHomePage();
            }
        });
    }

    /**
     * 加载广告图片
     */
    private void loadAdvert(AdvertEntity advert) {
        // Kept so newAdvertRecord and the click handler can read the advert's id and link.
        mAdvert = advert;
        imageLoader1.displayImage(advert.getPhotoUrl(),
                mAdvertPic, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                                                FailReason arg2) {
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                                                  Bitmap arg2) {
                        // This is the only place isShowAD becomes true, so a failed or slow load
                        // means no advert is shown.
                        isShowAD = true;
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                    }
                });
        mAdvertPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertEntity advert = getShownAdvert();
                // Counts one more open of the advert before leaving for its web page.
                advert.setOpenCount(advert.getOpenCount() + 1);
                SharedPreferencesUtils.saveCurAdvert(getApplicationContext(), advert);
                isShowAD = false;
                // Stops the pending auto-advance runnable from also opening the home page.
                isContinueGoto = false;
                gotoWebView(mAdvert.getLink());
            }
        });
    }

    /**
     * 滑动显示跳过广告按钮
     */
    public void showSkipButtonAnimation(View view, int durationTime) {
        // Slides the view in from 300 px right of its left edge to its laid-out position; the
        // vertical offset stays 0.
        TranslateAnimation animi = new TranslateAnimation(view.getLeft() + 300, view.getLeft(), 0, 0);
        animi.setDuration(durationTime);
        view.startAnimation(animi);
    }

    /**
     * 根据登录状态进入主界面或登录注册界面
     */
    private void gotoHomePage() {
        // Frees cached bitmaps such as the advert image before leaving the splash screen.
        imageLoader1.clearMemoryCache();
        // Either a logged-in user or the stored skip-login preference leads to the home page.
        if (isLogin() || isSkipLogin) {
            Intent intent = new Intent(this, HomePageFragmentActivity.class);
            startActivity(intent);
            slideFromRight();
            finish();
        } else {
            Intent intent = new Intent(this, LoginAndRegisterActivity.class);
            startActivity(intent);
            scaleZoomIn();
            finish();
        }
    }

    /**
     * 判断引导页和广告页的显示
     **/
    private void checkAdvertAndGuide() {
        if (firstStart) {
            layoutGuide.setVisibility(View.VISIBLE);
            // Cleared once the guide is shown, so the next launch takes the advert or home path.
            SharedPreferencesUtils.setBooleanPreference(this, "firstStart", false);
        } else {
            if (isShowAD) {
                layoutAD.setVisibility(View.VISIBLE);
                showSkipButtonAnimation(btnPassAnim, 1000);
                mShowAdvertTime = SystemClock.elapsedRealtime();
                AdvertEntity advert = SharedPreferencesUtils.getAdvert(getApplicationContext());
                // No stored record means a first showing with count 1; otherwise the existing
                // count goes up by one.
                if (advert == null) {
                    advert = newAdvertRecord();
                    SharedPreferencesUtils.saveCurAdvert(getApplicationContext(), advert);
                } else {
                    advert.setCount(advert.getCount() + 1);
                    SharedPreferencesUtils.saveCurAdvert(getApplicationContext(), advert);
                }
                // On timeout a fixed 2000 ms is added to the duration instead of measuring the
                // elapsed time.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (isContinueGoto) {
                            AdvertEntity advert = getShownAdvert();
                            advert.setShowDuration(advert.getShowDuration() + 2000);
                            SharedPreferencesUtils.saveCurAdvert(getApplicationContext(), advert);
                            isShowAD = false;
                            gotoHomePage();
                        }
                    }
                }, 2000);
            } else {
                gotoHomePage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so runnables still queued on the Handler do nothing.
        isContinueGoto = false;
        super.onDestroy();
    }

    private void loadAdvertData() {
        // The currently stored advert record is passed along with the request.
        AdvertEntity localAdvert = SharedPreferencesUtils.getAdvert(getApplicationContext());
        DataCenterUser.getInstance(this).getAdvert(localAdvert, new ApiResultListener<ApiAdvert.AdvertResponse>() {
            @Override
            public void onResult(ApiAdvert.AdvertResponse t, boolean isFinished) {
                // A finished result clears the stored record first, so the next showing starts a
                // new record; both branches load a non-null advert when the return code is 0.
                if (isFinished) {
                    SharedPreferencesUtils.cleanAdvert(getApplicationContext());
                    if (t.getRetCode() == 0 && t.getAdvert() != null) {
                        loadAdvert(t.getAdvert());
                    }
                } else {
                    if (t.getRetCode() == 0 && t.getAdvert() != null) {
                        loadAdvert(t.getAdvert());
                    }
                }
            }
        });
    }

    private AdvertEntity getShownAdvert() {
        AdvertEntity advert = SharedPreferencesUtils.getAdvert(getApplicationContext());
        // Falls back to a new first-showing record when the stored one was cleared, for example by
        // a finished advert request.
        return advert != null ? advert : newAdvertRecord();
    }

    /** The record of a first showing: count 1, no opens, no duration. */
    private AdvertEntity newAdvertRecord() {
        AdvertEntity advert = new AdvertEntity();
        advert.setCount(1);
        // Requires mAdvert to be set; callers run only after an advert was shown, which needs
        // loadAdvert to have stored it.
        advert.setId(mAdvert.getId());
        advert.setOpenCount(0);
        advert.setShowDuration(0);
        return advert;
    }

    // 跳转到web网页显示广告信息
    public void gotoWebView(String advertUrl) {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("url", advertUrl);
        intent.putExtra("advert", true);
        startActivity(intent);
        // Finishes the splash so Back from the web page does not return here.
        finish();
    }
}
