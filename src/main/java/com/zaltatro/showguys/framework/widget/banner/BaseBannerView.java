/*
 * Banner widget that hosts a ViewPager built by a subclass, feeds it the banner views through
 * BannerAdapter, and reports the real page index back to the subclass through showPage. A Handler
 * message with what 0 moves the pager one page forward unless the user is dragging or there is
 * only one page, and every page change removes pending messages of that kind. When looping, the
 * adapter reports a huge count and this class takes positions modulo the page count.
 */
package com.zaltatro.showguys.framework.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public abstract class BaseBannerView extends FrameLayout implements android.os.Handler.Callback, ViewPager.OnPageChangeListener {

    protected ViewPager viewPager;

    private BannerAdapter adapter;

    /**
     * Messages go to handleMessage on the thread whose Looper was current when this view was
     * created.
     */
    private Handler handler = new Handler(this);

    private boolean loop = false;

    private boolean userScrolling = false;

    protected ArrayList<?> bannerList;

    /**
     * Never below 1, so the modulo in onPageSelected never divides by zero.
     */
    private int pageCount = 1;

    private int autoSlideTimeSpit = 5;

    private boolean autoSlideEnabled = false;

    public BaseBannerView(Context context) {
        super(context);
        init();
    }

    public BaseBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (!userScrolling && pageCount > 1) {
                    int index = viewPager.getCurrentItem();
                    index++;
                    viewPager.setCurrentItem(index);
                }
                break;

            default:
                break;
        }

        return true;
    }

    private void init() {
        // The layout is inflated first so createViewPager can find a pager inside it; these
        // abstract calls run inside the constructor, before any subclass field initializers.
        inflate(getContext(), getLayoutId(), this);

        viewPager = createViewPager();
        adapter = new BannerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        initViews();
    }

    /**
     * 获取布局文件
     */
    protected abstract int getLayoutId();

    /**
     * 创建广告栏
     */
    protected abstract ViewPager createViewPager();

    /**
     * 初始化页面
     */
    protected abstract void initViews();

    /**
     * 展示指定页面
     */
    protected abstract void showPage(int position);


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            userScrolling = true;
        } else {
            userScrolling = false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        userScrolling = false;
        // With 4 banners and looping, pager position 9 reaches showPage as 1.
        showPage(loop ? (position % pageCount) : position);
        handler.removeMessages(0);
    }

    /**
     * The list holds the page views themselves; it is handed to the pager's adapter.
     */
    @SuppressWarnings("unchecked")
    public void setBannerList(ArrayList<?> bannerList) {
        this.bannerList = bannerList;
        // Null or empty lists count as one page, which stops automatic advancing in handleMessage.
        pageCount = bannerList == null ? 1 : Math.max(1, bannerList.size());
        adapter.setViews((ArrayList<View>) bannerList);
    }

    public ArrayList<?> getBannerList() {
        return bannerList;
    }

    public int getAutoSlideTimeSpit() {
        return autoSlideTimeSpit;
    }

    public void setAutoSlideTimeSpit(int autoSlideTimeSpit) {
        this.autoSlideTimeSpit = autoSlideTimeSpit;
        // Setting the interval also turns looping on, both here and in the adapter.
        setLoop(true);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        adapter.setLoop(loop);
    }
}
