/*
 * Runs the song-picking screen: the static launch methods push a SongCacheItem under
 * "key_pick_song" into StaticCache and start the screen, and initViews later peeks that item to
 * hide the camera entry in EDIT mode. onViewCreated builds a TagPresenter, prepares the views and
 * asks the presenter for channels. The presenter answers with showChannels or showEmpty.
 * showChannels appends the fetched tags after two local tags (favorites, id 0, and hot, id -1),
 * and setupTabs then builds one HotSongFragment page and one custom tab per tag. A local finish
 * broadcast closes the hosting activity.
 */
package com.zaltatro.game.showguys.picksong.hotsong;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.common.widgets.LoadingTipsView;
import com.zaltatro.game.showguys.data.cache.SongCacheItem;
import com.zaltatro.game.showguys.data.cache.StaticCache;
import com.zaltatro.game.showguys.data.pojos.TagEntity;
import com.zaltatro.game.showguys.picksong.contract.ChannelContract;
import com.zaltatro.game.showguys.picksong.presenter.TagPresenter;
import com.zaltatro.game.showguys.picksong.entity.MusicEntity;
import com.zaltatro.game.showguys.picksong.remote.ChannelModelImpl;
import com.zaltatro.game.showguys.record.RecordFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.base.TabPagerAdapter;
import com.zaltatro.showguys.framework.widget.PageIndicator;

import java.util.ArrayList;

public class PickSongFragment extends PickSongReceiver implements View.OnClickListener, ChannelContract.ChannelView {
    RelativeLayout backButton;

    private TextView cameraButton;
    private EditText searchEdit;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PageIndicator pageIndicator;
    LoadingTipsView loadingTips;
    private LinearLayout indicatorLayout;
    private LinearLayout pickSongContent;
    private Bundle args;

    ChannelContract.ChannelPresenter presenter;

    TabPagerAdapter pagerAdapter;

    /**
     * Ordered tag list whose index is both the pager page index and the tab index; initViews
     * always puts the favorites and hot tags at positions 0 and 1 before any fetched tags.
     */
    ArrayList<TagEntity> tags = new ArrayList<>();
    /**
     * Passes -1 as the duration, so no MusicEntity is attached to the cached item.
     */
    public static void launch(Context context, SongCacheItem.EditMode from) {
        launch(context,from,-1);
    }
    /**
     * The cache entry is pushed before the screen starts so that initViews can peek it. Only a
     * positive duration creates a MusicEntity, so 0 and negative values leave song untouched.
     */
    public static void launch(Context context, SongCacheItem.EditMode from, long duration) {
        SongCacheItem pickSongCache = new SongCacheItem();
        pickSongCache.mode = from;
        if(duration > 0) {
            pickSongCache.song = new MusicEntity();
            pickSongCache.song.duration = duration;
        }
        StaticCache.getInstance().push("key_pick_song", pickSongCache);
        ActivityNavigator.startActivity(context,PickSongFragment.class);
    }

    public PickSongFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // args stays null when no arguments were given; it is forwarded unchanged to every
        // HotSongFragment and to SearchFragment.
        Bundle bundle = getArguments();
        if (bundle != null) {
            args = bundle;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sg_fragment_pick_song, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // the presenter attaches itself to this view through setPresenter
        new TagPresenter(this, new ChannelModelImpl());
        // initViews must run before showLoading and onRefresh because it creates loadingTips and
        // the pager adapter that the presenter's callbacks use.
        initViews();
        loadingTips.showLoading();
        presenter.onRefresh();
    }

    @Override
    protected void registerActions(ArrayList<String> receiveActionList) {
        super.registerActions(receiveActionList);
        // Adding the action here is what makes handleBroadcast receive it.
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_PICK_SONG");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent, String action) {
        super.handleBroadcast(context, intent, action);
        if(TextUtils.equals(action,"com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_PICK_SONG")) {
            finishActivity();
        }
    }

    private void initViews() {
        pickSongContent = (LinearLayout) findViewById(R.id.sg_layout_picksong_content);
        loadingTips = (LoadingTipsView) findViewById(R.id.sg_layout_loading);
        // Retry path after showEmpty: shows the spinner again and repeats the same channel
        // request.
        loadingTips.setLoadingTipsListener(new LoadingTipsView.TipsListener() {
            @Override
            public void onTipsClicked() {
                loadingTips.showLoading();
                presenter.onRefresh();

            }
        });
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        cameraButton = (TextView) findViewById(R.id.tv_camera);
        cameraButton.setOnClickListener(this);
        // peek rather than pop, so the item stays in the cache for the rest of the pick flow.
        SongCacheItem pickSongCache = (SongCacheItem) StaticCache.getInstance().peek("key_pick_song");
        if(pickSongCache != null && pickSongCache.mode == SongCacheItem.EditMode.EDIT) {
            cameraButton.setVisibility(View.GONE);
        }
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setHint("搜索歌曲名或歌手名");
        // Not focusable, so a tap does not raise the keyboard here; the click listener opens the
        // search screen instead.
        searchEdit.setFocusable(false);
        searchEdit.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.pick_song_viewPager);
        tabLayout = (TabLayout) findViewById(R.id.pick_song_tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tabs mirror the adapter's pages, so no tabs exist until setupTabs adds fragments and
        // calls notifyDataSetChanged.
        tabLayout.setupWithViewPager(viewPager);

        indicatorLayout = (LinearLayout) findViewById(R.id.pick_song_indicator_layout);


        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // The local tags carry their icons as android.resource URIs, so ImageLoader.loadSimple in
        // setupTabs handles them like fetched tag icons.
        TagEntity favTag = new TagEntity();
        favTag.setTagName("我的收藏");
        favTag.setTagId(0);
        favTag.setTagIcon(getResourceUri(R.drawable.sg_img_tab_collect_white));
        tags.add(favTag);
        TagEntity hotTag = new TagEntity();
        hotTag.setTagName("热门");
        hotTag.setTagId(-1);
        hotTag.setTagIcon(getResourceUri(R.drawable.sg_img_tab_hot_white));
        tags.add(hotTag);
    }

    /**
     * Must run after tags is filled. The first loop adds one page per tag and notifies the
     * adapter, which creates the tabs that the second loop looks up with getTabAt(i).
     */
    private void setupTabs() {
        int i = 0;
        for (i = 0; i < tags.size(); i++) {
            int tagId = tags.get(i).getTagId();
            pagerAdapter.addFragment(HotSongFragment.newInstance(args,tagId));
        }
        pagerAdapter.notifyDataSetChanged();

        for (i = 0; i < tags.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated without a parent because TabLayout adopts it through setCustomView.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sg_layout_tab_item, null);
            tab.setCustomView(view);
            TextView tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
            tvTitle.setText(tags.get(i).getTagName());
            ImageView ivIcon = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
            ImageLoader.loadSimple(ivIcon,tags.get(i).getTagIcon());
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selected styling: a background drawable plus the selected state on the title and
                // icon. onTabUnselected undoes all three.
                tab.getCustomView().findViewById(R.id.tab_bg).setBackgroundDrawable(getTabBackground(R.drawable.sg_img_tab_item_bg_selected));
                tab.getCustomView().findViewById(R.id.tab_title).setSelected(true);
                tab.getCustomView().findViewById(R.id.tab_icon).setSelected(true);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.tab_bg).setBackgroundDrawable(null);
                tab.getCustomView().findViewById(R.id.tab_title).setSelected(false);
                tab.getCustomView().findViewById(R.id.tab_icon).setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Index 1 is the hot tag, so the screen opens on hot songs rather than favorites. The
        // listener is installed first, so this selection also applies the selected styling.
        tabLayout.getTabAt(1).select();

        // One indicator dot per tag, updated as the pager changes page.
        pageIndicator = new PageIndicator(getActivity(), indicatorLayout, tags.size());
        viewPager.setOnPageChangeListener(pageIndicator);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_camera:
                ActivityNavigator.startActivity(getActivity(),RecordFragment.class);
                break;
            case R.id.et_search:
                // Source 2 makes SearchFragment run a song search, and args is nested in its
                // arguments.
                ActivityNavigator.startActivity(getActivity(),SearchFragment.class, SearchFragment.createArguments(2,args));
                break;
        }
    }

    public Drawable getTabBackground(int resId) {
        Drawable drawable = getActivity().getResources().getDrawable(resId);
        return drawable;
    }


    @Override
    public void showChannels(ArrayList<TagEntity> tagList) {
        pickSongContent.setVisibility(View.VISIBLE);
        tags.addAll(tagList);
        setupTabs();
    }


    @Override
    public void showEmpty() {
        loadingTips.showFailed();
    }

    @Override
    public void setPresenter(ChannelContract.ChannelPresenter presenter) {
        this.presenter = presenter;
    }

    public String getResourceUri(int resourceId) {
        Uri resource = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getResources().getResourcePackageName(resourceId)
                + '/' + getResources().getResourceTypeName(resourceId) + '/' + getResources()
                .getResourceEntryName(resourceId));
        return resource.toString();
    }
}
