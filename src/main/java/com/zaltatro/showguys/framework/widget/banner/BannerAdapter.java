/*
 * Supplies a ViewPager with a list of ready-made page views, adding and removing those same view
 * objects instead of creating pages. When looping, it reports a huge count and maps each pager
 * position back into the list by modulo, so forward swiping never reaches an end.
 */
package com.zaltatro.showguys.framework.widget.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 滑动界面适配器，实现无限滚动的效果
 *
 */
public class BannerAdapter extends PagerAdapter
{
    private ArrayList<View> views;
    private boolean loop=false;

    /**
     * Replaces the page views and makes the pager reload; a null list gives a count of zero.
     */
    void setViews(ArrayList<View> views)
    {
        this.views=views;
        notifyDataSetChanged();
    }

    void setLoop(boolean loop)
    {
        this.loop=loop;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        int len=views.size();
        if(loop) {
            // Maps a virtual position back to its view; with 3 views, position 7 becomes 1.
            position %= len;
        }
        container.removeView(views.get(position));
    }

    @Override
    public int getCount()
    {
        int number;
        if(views==null){
            number=0;
        }else {
            number=views.size();
            // Integer.MAX_VALUE lets the pager keep scrolling forward; an empty list stays at 0,
            // so no position is taken modulo zero.
            if (loop && number > 0)
                //loop为true时，返回最大数字
                number=Integer.MAX_VALUE;
        }
        return number;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        int len=views.size();
        //loop为true时，设置position取模后处理
        if(loop) {
            position %= len;
        }
        // A view can have only one parent, and in loop mode nearby positions can map to the same
        // view, so it is detached before being added again.
        if(views.get(position).getParent()!=null){
            container.removeView(views.get(position));
        }
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view==object;
    }
}
