/*
 * Base for fragments with a title bar above a content frame, both taken from one shared layout.
 * onCreateView inflates that layout and hands the title bar and content frame to the two hook
 * methods. It then looks up the title, guest and action views and wires the back area to
 * finishActivity. When getContentLayoutId is not 0, the subclass's content layout is inflated into
 * the content frame last, after onContentCreated has run.
 */
package com.zaltatro.game.showguys.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;

public abstract class BaseTitleFragment extends FragmentWorker {

    private FrameLayout contentLayout;
    private TextView titleView;
    public LinearLayout shareLayout;
    public LinearLayout collectLayout;
    public LinearLayout backLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout guestLayout;
    private RelativeLayout guestTextLayout;
    private TextView guestTextView;
    public LinearLayout guestEntranceLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the returned view carries no layout params from the
        // container.
        View layout = inflater.inflate(R.layout.sg_fragmenttitle, null);

        titleLayout = (RelativeLayout) layout.findViewById(R.id.sg_lltitle);
        // The hooks run before titleView, the guest views and the action layouts are assigned from
        // this layout, so they must use the passed view rather than the getters.
        onTitleBarCreated(titleLayout);

        contentLayout = (FrameLayout) layout.findViewById(R.id.sg_flcontent);
        onContentCreated(contentLayout);

        titleView = (TextView) layout.findViewById(R.id.sg_tvtitle);
        guestTextView = (TextView) layout.findViewById(R.id.sg_tv_guest_text);
        guestTextLayout = (RelativeLayout) layout.findViewById(R.id.sg_rl_guest_text);
        shareLayout = (LinearLayout) layout.findViewById(R.id.sg_llshare);
        collectLayout = (LinearLayout) layout.findViewById(R.id.sg_llcollect);
        guestEntranceLayout = (LinearLayout) layout.findViewById(R.id.sg_ll_guestentrance);
        backLayout = (LinearLayout) layout.findViewById(R.id.sg_llback);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        guestLayout = (RelativeLayout) layout.findViewById(R.id.sg_sllayout);

        if (getContentLayoutId() != 0) {
            // Content inflated here comes after anything onContentCreated added to the frame.
            inflater.inflate(getContentLayoutId(), contentLayout);
        }
        return layout;
    }

    protected TextView getTitleView() {
        return titleView;
    }

    protected FrameLayout getContentLayout() {
        return contentLayout;
    }

    protected LinearLayout getGuestEntranceLayout() {
        return guestEntranceLayout;
    }

    public RelativeLayout getGuestTextLayout() {
        return guestTextLayout;
    }

    public TextView getGuestTextView() {
        return guestTextView;
    }

    /**
     * 标题栏创建后回调，子类可在此定制标题栏
     * @param titleLayout
     */
    protected void onTitleBarCreated(RelativeLayout titleLayout) {

    }

    /**
     * 添加内容进入
     * @param contentLayout
     */
    protected void onContentCreated(FrameLayout contentLayout) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    //内容布局
    protected abstract int getContentLayoutId();

}
