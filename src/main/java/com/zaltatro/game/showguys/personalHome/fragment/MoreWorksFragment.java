/*
 * Lists one user's videos in a three-column grid, paging them in through VideoPresenter and
 * letting the owner pick a match video or delete one. onViewCreated builds the list and presenter
 * and asks for page 1 and the video count. The presenter answers through showVideos, showCount,
 * showData and showError. showVideos fills the adapter, moves pageIndex on and posts message 1,
 * which shows a one-time guide. Long-pressing one of the owner's own videos opens an option
 * dialog. matchVideoHash is shared state: the adapter writes it and reads it when binding the
 * match flag. A like broadcast patches like counts in place.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.guide.GuideDialog;
import com.zaltatro.game.showguys.app.ui.widgets.OptionDialog;
import com.zaltatro.game.showguys.common.widgets.LoadingTipsView;
import com.zaltatro.game.showguys.home.detail.VideoDetailFragment2;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.contract.VideoContract;
import com.zaltatro.game.showguys.personalHome.presenter.VideoPresenter;
import com.zaltatro.game.showguys.personalHome.model.VideoRepository;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.game.showguys.draft.view.DraftFragment;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.util.DensityUtil2;
import com.zaltatro.showguys.framework.widget.irecyclerview.BaseViewHolder;
import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnLoadMoreListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.footer.LoadMoreFooterView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description :    个人作品
 **/

public class MoreWorksFragment extends BaseTitleFragment implements View.OnClickListener, View.OnLongClickListener, OptionDialog.OptionListener, VideoContract.DetailView, OnLoadMoreListener {


    IRecyclerView recyclerView;

    WorksAdapter adapter;

    /**
     * Owner of the listed works. The drafts link, the guide and the long-press options appear only
     * when it equals the session user's id.
     */
    int userId;

    LoadMoreFooterView loadMoreFooter;

    VideoContract.DetailCallback presenter;

    private final int initialPage = 1;
    /**
     * Starts at 1. showVideos treats a response with indexLoaded equal to initialPage as the first
     * page. It moves forward only after a non-empty page.
     */
    int pageIndex = initialPage;

    /**
     * A page shorter than this means no more pages, so the load-more footer is hidden.
     */
    int pageSize = 10;





    LoadingTipsView loadingTips;

    OptionDialog actionDialog;

    /**
     * Set by showCount. While it is 0, including before the count arrives, the drafts link shows a
     * toast instead of opening drafts.
     */
    int videoCount;

    /**
     * Screen width in pixels, read once on first use and kept.
     */
    int columnWidthCache;

    /**
     * Cursor sent with every loadVideos call. Only a non-empty first page sets it.
     */
    int lastVideoId = 0;

    /**
     * Comes from the arguments and is replaced by WorksAdapter.setMatchHash. An item whose hash
     * equals it shows the match flag.
     */
    String matchVideoHash;

    GuideDialog guideDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them userId stays 0 and matchVideoHash stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getInt("USER_ID");
            matchVideoHash = bundle.getString("MATCH_HASH");
        }
    }

    /**
     * The keys must match the ones onCreate reads.
     */
    public static Bundle newArguments(final int userid, final String matchVideoHash) {
        Bundle bundle = new Bundle();
        bundle.putInt("USER_ID", userid);
        bundle.putString("MATCH_HASH", matchVideoHash);
        return bundle;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleView().setText("作品");
        // The drafts link is made visible only on the user's own works.
        if (userId == UserSession.getPreferences().getUser().getUserId()) {
            getGuestTextLayout().setVisibility(View.VISIBLE);
        }
        getGuestTextView().setText("草稿箱");
        getGuestTextLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoCount == 0){
                    ToastUtils.show("没有视频草稿");
                }else {
                    ActivityNavigator.startActivity(getContext(), DraftFragment.class);
                }
            }
        });

        loadingTips = (LoadingTipsView) findViewById2(R.id.sg_layout_loading);
        loadingTips.setLoadingTipsListener(new LoadingTipsView.TipsListener() {
        @Override
        public void onTipsClicked() {
            // A retry reuses the current pageIndex and lastVideoId. A failed first page is
            // therefore asked for again as page 1.
            loadingTips.showLoading();
            presenter.loadVideos(pageIndex, pageSize, userId, lastVideoId);
        }
    });
        recyclerView = (IRecyclerView) findViewById2(R.id.sg_works_list);
        // The three columns match the colum argument of 3 used when sizing holders and thumbnails.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new WorksAdapter(getContext());
        recyclerView.setIAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Pull-to-refresh is off, so new pages come only through onLoadMore.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setOnLoadMoreListener(this);
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        // Created after the adapter and footer, because its callbacks into showVideos use both.
        presenter = new VideoPresenter(this, new VideoRepository());
        loadingTips.showLoading();
        presenter.loadVideos(pageIndex, pageSize, userId, lastVideoId);
        presenter.loadVideoCount();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // showVideos sends message 1 after every non-empty page. The guide shows only for the
        // owner. It is marked shown at once so later pages don't show it again.
        switch (msg.what){
            case 1:
                int uid = (int) UserSession.getPreferences().getUser().getUserId();
                if (!UserSession.getPreferences().isWorksGuideShown() && userId == uid)
                {
                    guideDialog = new GuideDialog(getContext());
                    guideDialog.setGuideImage(R.drawable.sg_img_guide_works);
                    guideDialog.show();
                    UserSession.getPreferences().setWorksGuideShown();
                }
                break;
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.sg_fragment_moreworks;
    }

    @Override
    public void showVideos(final int indexLoaded, ArrayList<VideoEntity> works) {
        recyclerView.setVisibility(View.VISIBLE);
        // First page: null means the load failed and the list is hidden. An empty list shows the
        // empty tip and hides the footer. A non-empty list replaces the adapter's items.
        if (indexLoaded == initialPage) {
            if (works == null) {
                recyclerView.setVisibility(View.GONE);
                loadingTips.showFailed();
            } else if (works.size() == 0) {
                loadingTips.showEmpty("拍摄新匹配视频期待新缘分吧");
                loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
            } else if (works != null && works.size() > 0) {
                // For example, 7 items with pageSize 10 hides the footer, because no further page
                // is expected.
                if (works.size() < pageSize) {
                    loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                }
                loadingTips.hide();

                //获得下一次查询时应传递过去的id
                VideoEntity firstVideo = works.get(0);
                int firstID = firstVideo.getVideoId();

                // The cursor is the larger id of the first two items only. For example, ids 42
                // then 57 give 57, and a single item gives its own id.
                if (works.size() >= 2) {
                    VideoEntity secondVideo = works.get(1);
                    int secondID = secondVideo.getVideoId();

                    if (firstID > secondID) {
                        lastVideoId = firstID;
                    } else {
                        lastVideoId = secondID;
                    }

                } else {
                    lastVideoId = firstID;
                }
                sendEmptyMessage(1);
                pageIndex++;
                // Clearing first makes a retried first page replace the items rather than append
                // to them.
                adapter.clearItems();
                adapter.setItems(works);
                // The title shows the adapter's count, e.g. "作品(10)" after one full page.
                getTitleView().setText("作品(" + adapter.getItemCount() + ")");
            }
        } else {
            // Later pages: null puts the footer into its error state. Non-empty results are
            // appended, and lastVideoId keeps the value set by the first page.
            if (works == null) {
                loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.ERROR);
            } else if (works.size() == 0) {
                loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
            } else if (works != null && works.size() > 0) {
                if (works.size() < pageSize) {
                    loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                } else {
                    loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                }
                loadingTips.hide();
                sendEmptyMessage(1);
                pageIndex++;
                adapter.addItems(works);
                getTitleView().setText("作品(" + adapter.getItemCount() + ")");
            }
        }
        // Runs after every page callback, whatever its result, so the flags follow matchVideoHash
        // after items change.
        applyMatchHash();
    }
    @Override
    protected void registerActions(ArrayList<String> receiveActionList) {
        super.registerActions(receiveActionList);
        // Of these two actions, handleBroadcast here acts only on ACTION_ZAN.
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_ZAN");
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_MATCH_CONFIG_CHANGED");
    }

    @Override
    public void showData(int operation, Object data) {
        // Operation 0 with a VideoEntity stores that video's hash and cover on the session
        // user as the match video and broadcasts the change. Any other operation only shows a
        // String payload as a toast.
        if (operation == 0)
        {
            if (data != null && data instanceof VideoEntity){
                VideoEntity videoEntity = (VideoEntity) data;
                UserSession.getPreferences().getUser().setVideoHash(videoEntity.getVideoHash());
                UserSession.getPreferences().getUser().setVideoImgUrl(videoEntity.getVideoThumb());
                // This action is also one that this fragment registers to receive.
                sendAction("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_MATCH_CONFIG_CHANGED");
            }
        }
        else if (data != null && data instanceof String){
            ToastUtils.show((String) data);
        }
    }

    @Override
    public void showError(int errorCode, String message) {
        // The error code is ignored. Only the message is shown.
        ToastUtils.show(message);
    }

    @Override
    public void onRefresh() {
        // Has effect only while pageIndex is still 1, before any page has loaded. It then hides
        // the list and shows the failed tip.
        if (pageIndex == initialPage) {
            recyclerView.setVisibility(View.GONE);
            loadingTips.showFailed();
        }
    }

    @Override
    public void showCount(int count) {
        // Only stored here. The drafts link's click handler reads it.
        videoCount = count;
    }

    private void applyMatchHash()
    {
        // When no hash was passed in, the flags depend on later setMatchHash calls or on the
        // null-hash rule in onBindViewHolder.
        if (adapter != null && matchVideoHash != null)
        {
            adapter.setMatchHash(matchVideoHash);
        }
    }

    /**
     * Left empty. The presenter is built directly in onViewCreated instead.
     */
    @Override
    public void setPresenter(VideoContract.DetailCallback presenter) {

    }

    @Override
    public void onLoadMore(View loadMoreView) {
        // The footer shows loading until showVideos sets it to hidden or error.
        loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
        presenter.loadVideos(pageIndex, pageSize,userId, lastVideoId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_rl_moreworks:
                // The tag is the entity bound in onBindViewHolder.
                Object tag = v.getTag(R.id.sg_tag_cache);
                if (tag != null) {
                    VideoEntity entity = (VideoEntity) tag;
                    // Opens the detail screen for the tapped entity, with the two fixed int
                    // arguments shown.
                    ActivityNavigator.startActivity(getContext(), VideoDetailFragment2.class, VideoDetailFragment2.newArguments(entity, 1,2));
                }
                break;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.sg_rl_moreworks:
                Object tag = v.getTag(R.id.sg_tag_cache);
                // Options appear only for a logged-in session user viewing their own works, with a
                // bound entity. The long press is consumed either way, since the method always
                // returns true.
                if (UserSession.getPreferences().isLoggedIn() && UserSession.getPreferences().getUser() != null && UserSession.getPreferences().getUser().getUserId() == userId && tag != null) {
                    VideoEntity entity = (VideoEntity) tag;
                    // The dialog is built once and reused. setTag tells onOptionClick which video
                    // the dialog was opened for.
                    if (actionDialog == null) {
                        actionDialog = new OptionDialog(getContext());
                        actionDialog.addOption("设为匹配视频");
                        actionDialog.addOption("删除");
                        actionDialog.setOptionListener(this);
                    }
                    actionDialog.setTag(entity);
                    actionDialog.show();
                }
                break;
        }
        return true;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onOptionClick(int position, View v) {
        if (actionDialog != null) {
            VideoEntity videoEntity = (VideoEntity) actionDialog.getTag();
            // Positions follow the addOption order: 0 sets the match video, 1 deletes. For
            // position 0, loadVideo's answer reaches showData operation 0, which saves the video
            // on the session user. The adapter flag moves right away, without waiting for that
            // answer.
            if (position == 0) {
                presenter.loadVideo(videoEntity.getVideoId());
                if (adapter != null)
                {
                    adapter.setMatchHash("" + videoEntity.getVideoHash());
                }
            } else if (position == 1) {
                if (adapter != null)
                {
                    // Deletion is refused while only one item is listed. Otherwise the item is
                    // removed locally right after the delete request, without waiting for its
                    // result.
                    if (adapter.getItemCount() == 1)
                    {
                        ToastUtils.show("至少需保留1个视频作品");
                    }
                    else
                    {
                        presenter.deleteVideo(videoEntity.getVideoId());
                        adapter.removeItem(videoEntity);

                    }
                }
            }
            // The dialog closes after any option, including the refused delete.
            actionDialog.dismiss();
        }
    }

    /**
     * Width per column is (screen width − (colum + 1) × spacing) / colum, truncated. The colum + 1
     * gaps cover both edges and the spaces between columns. For example, 1080 px and a spacing of
     * 9 px give (1080 − 36) / 3 = 348.
     */
    private int calculateColumnWidth(int colum, int spacing) {
        if (columnWidthCache == 0) {
            columnWidthCache = getContext().getResources().getDisplayMetrics().widthPixels;
        }
        return (int) (1.0f * (columnWidthCache - (colum + 1) * spacing) / colum);
    }

    /**
     * Truncated product, e.g. 348 × 1.38 = 480.24 gives 480.
     */
    private int calculateItemHeight(int width, float ratio) {
        return (int) (width * ratio);
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent, String action) {
        super.handleBroadcast(context, intent, action);
        if (intent != null) {
            if (TextUtils.equals(intent.getAction(), "com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_ZAN")) {
                // Missing extras default to -1. An opt of 0 lowers likes by one, and any other opt
                // raises them. For example, 5 likes with opt 0 becomes 4, and isLike is set to
                // opt.
                int videoid = intent.getIntExtra("videoid", -1);
                int opt = intent.getIntExtra("opt", -1);
                if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
                    List<VideoEntity> datas = adapter.getItems();
                    for (VideoEntity videoEntity : datas) {
                        if (videoEntity.getVideoId() == videoid) {
                            videoEntity.setLikes(opt == 0 ? (videoEntity.getLikes() - 1) : (videoEntity.getLikes() + 1));
                            videoEntity.setIsLike(opt);
                            // Only the first entity with that id is changed. The whole list is
                            // then rebound.
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner class, so binding reads the fragment's matchVideoHash and column-width cache directly.
     */
    class WorksAdapter extends BaseRecyclerAdapter<VideoEntity, WorkViewHolder> {

        public WorksAdapter(Context context) {
            super(context);
        }

        public void setMatchHash(String hash)
        {
            // Writes the fragment field, so onBindViewHolder and applyMatchHash read the same value.
            matchVideoHash = hash;
            notifyDataSetChanged();
        }

        @Override
        public WorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext2()).inflate(R.layout.sg_item_moreworks, parent, false);
            return new WorkViewHolder(view);
        }

        @Override
        public void onBindViewHolder(WorkViewHolder holder, int position) {
            // A null entity leaves the holder as it was last bound.
            VideoEntity entity = getItem(position);
            if (entity != null) {
                // onClick and onLongClick read this tag to learn which video was touched.
                holder.itemView.setTag(R.id.sg_tag_cache, entity);
                if (entity.getVideoThumb() != null) {
                    // The thumbnail is requested at the same size the holder gave its frame.
                    ImageLoader.loadThumbnail(holder.thumbnail, calculateColumnWidth(3, DensityUtil2.dp2px(getContext2(), 3f)), calculateItemHeight(calculateColumnWidth(3, DensityUtil2.dp2px(getContext2(), 3f)), 1.38f), entity.getVideoThumb());
                }
                // The flag shows when the hash equals matchVideoHash. When an item has no hash,
                // only position 0 shows the flag.
                if (entity.getVideoHash() != null)
                {
                    if (entity.getVideoHash().equals(matchVideoHash))
                    {
                        holder.matchFlag.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.matchFlag.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (position == 0)
                    {
                        holder.matchFlag.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.matchFlag.setVisibility(View.GONE);
                    }
                }
                // A negative play count shows "0". The count's parent view is visible in both
                // cases.
                if (entity.getVideoPlayCount() >= 0 ) {
                    ((View) holder.playCount.getParent()).setVisibility(View.VISIBLE);
                    holder.playCount.setText("" + CommonUtils.formatCount(entity.getVideoPlayCount()));
                } else {
                    ((View) holder.playCount.getParent()).setVisibility(View.VISIBLE);
                    holder.playCount.setText("0");
                }
                // The date is cleared first, so an empty upload time leaves it empty. A parse
                // failure is only logged.
                holder.uploadDate.setText("");
                if (!TextUtils.isEmpty(entity.getVideoAddtime())) {
                    try {
                        holder.uploadDate.setText(CommonUtils.formatDateSmart(CommonUtils.parseDateTime(entity.getVideoAddtime())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sizes the thumbnail frame once, when the holder is created. This relies on the frame's
     * layout params being RelativeLayout.LayoutParams.
     */
    class WorkViewHolder extends BaseViewHolder {

        ImageView thumbnail;
        ImageView matchFlag;
        FrameLayout thumbFrame;
        TextView playCount;
        TextView uploadDate;

        public WorkViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.sg_iv_videothumb);
            matchFlag = itemView.findViewById(R.id.sg_iv_matchflag);
            thumbFrame = itemView.findViewById(R.id.sg_fl_videothumb);
            playCount = itemView.findViewById(R.id.sg_tv_playnum);
            uploadDate = itemView.findViewById(R.id.sg_tv_upload_date);
            // Same width and height as the thumbnail load in onBindViewHolder, so image and frame
            // match.
            int width = calculateColumnWidth(3, DensityUtil2.dp2px(getContext(), 3f));
            int height = calculateItemHeight(width, 1.38f);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbFrame.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            // Both handlers read the sg_tag_cache tag set in onBindViewHolder.
            itemView.findViewById(R.id.sg_rl_moreworks).setOnLongClickListener(MoreWorksFragment.this);
            itemView.findViewById(R.id.sg_rl_moreworks).setOnClickListener(MoreWorksFragment.this);
        }


    }



}
