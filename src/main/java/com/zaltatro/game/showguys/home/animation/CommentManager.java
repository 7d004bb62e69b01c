/*
 * Runs a single shared bottom panel that lists, pages and posts comments for one video. init takes
 * the panel's root view and a video id, looks up its child views and wires the refreshable list to
 * this object as its load-more and refresh listener. show slides the panel in and asks the
 * presenter for comments, and the presenter answers through showComments, which sets the footer
 * status, fills the adapter and advances the page counter. sendComment posts through the
 * presenter, and onCommentSubmitted adds the new comment locally and reports the new count through
 * CommentListener. show and hide do nothing until init has supplied a root view, and the
 * isAnimating flag stops a second animation while one is running.
 */
package com.zaltatro.game.showguys.home.animation;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.data.pojos.CommentEntity;
import com.zaltatro.game.showguys.home.contract.CommentContract.CommentPresenterApi;
import com.zaltatro.game.showguys.home.contract.CommentContract.CommentView;
import com.zaltatro.game.showguys.home.data.CommentModel;
import com.zaltatro.game.showguys.home.presenter.CommentPresenter;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;
import com.zaltatro.showguys.framework.widget.irecyclerview.IViewHolder;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnLoadMoreListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnRefreshListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.footer.LoadMoreFooterView;

import java.util.ArrayList;

/**
 * 单例.
 */

public class CommentManager implements View.OnClickListener, CommentView,
        OnLoadMoreListener, OnRefreshListener {

    /**
     * Created on the first getInstance call and then returned to every later caller of
     * getInstance.
     */
    private static CommentManager instance;
    /**
     * Replaced by each init call that gets a non-null view; show and hide return early while it is
     * still null.
     */
    private static View rootView;
    /**
     * The area outside the list; touching it closes the panel.
     */
    View fillingView;
    ImageView closeButton;
    CommentAdapter adapter;
    View emptyLayout;
    CommentPresenterApi presenter;
    private TextView countText;
    private IRecyclerView commentList;
    private LoadMoreFooterView loadMoreFooter;
    private CommentListener listener;
    /**
     * Stays -1 until init sets it; requests send it as a string, so 42 becomes "42".
     */
    int videoId = -1;
    /**
     * Next page to request; init and onRefresh set it back to 1, and showComments raises it by one
     * after each non-empty page.
     */
    int page = 1;
    /**
     * A response with fewer items than this is taken as the last page.
     */
    int pageSize = 10;
    /**
     * True from the start of a show or hide animation until its onAnimationEnd, so overlapping
     * show and hide calls are ignored.
     */
    boolean isAnimating = false;

    public static CommentManager getInstance() {
        if (instance == null) {
            instance = new CommentManager();
        }
        return instance;
    }

    /**
     * Builds the presenter on first use with this object as its view; setPresenter ignores what it
     * is given, so the presenter comes from here.
     */
    private CommentPresenterApi getPresenter() {
        if (presenter == null) {
            presenter = new CommentPresenter(this, new CommentModel());
        }
        return presenter;
    }

    /**
     * 当创建view的时候，想view里面的初始化必要参数.
     *
     * @param view
     * @param id
     */
    public void init(View view, int id) {
        // A null view leaves all earlier state, including the old root view, unchanged.
        if (view == null) {
            return;
        }
        rootView = view;

        // Resets the animation flag and the paging so that a newly bound panel starts again from
        // page 1.
        isAnimating = false;
        page = 1;

        fillingView = rootView.findViewById(R.id.sg_v_filling);
        closeButton = (ImageView) rootView.findViewById(R.id.sg_iv_commentclose);
        closeButton.setOnClickListener(this);
        countText = (TextView) rootView.findViewById(R.id.sg_tv_comment_count);
        emptyLayout = rootView.findViewById(R.id.sg_ll_empty);

        // Returns true so the touch is consumed and does not reach the views underneath.
        fillingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hide();
                return true;
            }
        });

        commentList = (IRecyclerView) rootView.findViewById(R.id.sg_list_comment);
        commentList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        commentList.setHasFixedSize(true);
        // Both features call back into onLoadMore and onRefresh through the listeners set below.
        commentList.setLoadMoreEnabled(true);
        commentList.setRefreshEnabled(true);

        // Kept so that onLoadMore and showComments can set the footer status.
        loadMoreFooter = (LoadMoreFooterView) commentList.getLoadMoreFooterView();
        // A new adapter on each init, so comments loaded for an earlier video are not carried
        // over.
        adapter = new CommentAdapter(rootView.getContext());
        commentList.setIAdapter(adapter);
        commentList.setOnLoadMoreListener(this);
        commentList.setOnRefreshListener(this);

        videoId = id;
    }

    /**
     * 隐藏弹框.
     */
    public void hide() {
        if (rootView == null || isAnimating) {
            return;
        }
        // The view is set to GONE only in onAnimationEnd, so the panel stays visible while it
        // slides out.
        Animation outAnim = AnimationUtils
                .loadAnimation(rootView.getContext(), R.anim.sg_bottomdialog_out);
        rootView.startAnimation(outAnim);
        isAnimating = true;
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.setVisibility(View.GONE);
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 显示弹框.
     */
    public void show() {
        if (rootView == null || isAnimating) {
            return;
        }
        Animation inAnim = AnimationUtils
                .loadAnimation(rootView.getContext(), R.anim.sg_bottomdialog_in);
        // Made visible before the animation starts; otherwise the slide-in would not be drawn.
        rootView.setVisibility(View.VISIBLE);
        rootView.startAnimation(inAnim);
        isAnimating = true;
        // The load runs while the animation plays and asks for the current page: 1 after init,
        // higher after non-empty results have come in.
        getPresenter().loadComments(videoId + "", page, pageSize);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rootView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Handles both the close button and every comment row, because CommentViewHolder registers
     * this object on each row container.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_ll_comment:
                // The tag is the CommentEntity that bindHolder stored on the row.
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                CommentEntity entity = (CommentEntity) tag;
                // The reply prefix is the fixed text, then the nickname, then one space, so that
                // typed text follows after a gap.
                String mention = "回复@" + entity.getNickName() + " ";

                if (listener != null) {
                    listener.onReply(mention);
                }
                break;
            case R.id.sg_iv_commentclose:
                hide();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same page counter, so it fetches the page after the last non-empty result.
     */
    @Override
    public void onLoadMore(View loadMoreView) {
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
        getPresenter().loadComments(videoId + "", page, pageSize);
    }

    @Override
    public void onRefresh() {
        // page goes back to 1 so that showComments clears the adapter before it adds the fresh
        // first page.
        commentList.setRefreshing(true);
        page = 1;

        getPresenter().loadComments(videoId + "", page, pageSize);
    }

    @Override
    public void showComments(ArrayList<CommentEntity> commentEntities) {
        // Stops the refresh indicator for every response, including a failed one delivered as
        // null.
        commentList.setRefreshing(false);

        // Footer rules with pageSize 10: null gives ERROR, 10 items give GONE (more may follow), 3
        // items give THE_END, 0 items on page 1 give GONE, and 0 items on page 3 give THE_END.
        if (commentEntities == null) {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.ERROR);
        } else if (commentEntities.size() < pageSize || commentEntities.size() == 0) {
            if (page == 1 && commentEntities.size() == 0) {
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
            } else {
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
            }
        } else {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        }

        if (commentEntities != null && commentEntities.size() > 0) {
            if (adapter != null && commentEntities != null) {
                // Page 1 replaces the list; every later page is appended.
                if (this.page == 1) {
                    adapter.clearItems();
                }
                adapter.addItems(commentEntities);

                emptyLayout.setVisibility(View.GONE);
                // The count shown is the number of items the adapter holds, not a server total.
                countText.setText("评论（" + adapter.getItemCount() + "）");

                // Only a non-empty page moves the counter, so after an empty or failed response
                // the same page is requested again.
                page++;
            }
        } else if (this.page == 1 && (commentEntities == null || commentEntities.size() == 0)) {
            // Clears only for an empty list. A null response on page 1 keeps any earlier items but
            // still shows the empty layout.
            if (commentEntities != null && adapter != null) {
                adapter.clearItems();
                countText.setText("评论（" + adapter.getItemCount() + "）");
            }
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the presenter after a post succeeds; the list is updated locally rather than
     * reloaded.
     */
    @Override
    public void onCommentSubmitted(String videoId, String to_kg_id, String to_nick_name,
            String content) {
        ToastUtils.show("评论成功");

        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }

        // The local entry takes its author details from the current session user; with no user,
        // nothing is added.
        User user = UserSession.getPreferences().getUser();
        if (user != null) {
            CommentEntity comment = new CommentEntity();
            comment.setContent(content);
            comment.setNickName(user.getNickName());
            comment.setHeadUrl(user.getHeadUrl());
            comment.setUserId(user.getUserId() + "");

            comment.setToNickName(to_nick_name);
            comment.setToKgId(to_kg_id);

            if (adapter != null) {
                // Inserted at position 0 so that the newest comment appears at the top.
                adapter.addItemAt(0, comment);
            }

            // With 10 items already listed, the count becomes 11, and the same number goes to the
            // label and to the listener.
            int num = adapter.getItemCount();
            if (countText != null) {
                countText.setText("评论（" + num + "）");
            }
            if (listener != null) {
                listener.onCommentCountChanged(num);
            }
        }
    }

    /**
     * The post carries this.videoId as set by init, together with the reply target and the
     * content.
     */
    public void sendComment(String videoId, String to_kg_id, String to_nick_name,
            String content) {
        // Hides the empty layout ahead of the server result when there is content and init
        // supplied an id of 0 or more.
        if (content != null && this.videoId >= 0) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
        }

        // Without a session user, nothing is posted.
        User user = UserSession.getPreferences().getUser();
        if (user != null) {
            getPresenter().postComment(this.videoId + "", to_kg_id, to_nick_name, content);
        }
    }

    /**
     * When the presenter reports that login is needed, the listener is asked to dismiss the panel.
     */
    @Override
    public void onLoginRequired() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void setPresenter(CommentPresenterApi presenter) {
    }

    /**
     * Turns the CommentEntity items into rows built from sg_item_comment; every row uses the same
     * holder type.
     */
    class CommentAdapter extends BaseRecyclerAdapter<CommentEntity, RecyclerView.ViewHolder> {

        public CommentAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CommentViewHolder holder = createHolder(parent, viewType);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only CommentViewHolder instances.
            bindHolder((CommentViewHolder) holder, position);
        }

        public CommentViewHolder createHolder(ViewGroup parent, int viewType) {
            CommentViewHolder holder = new CommentViewHolder(
                    LayoutInflater.from(getContext2()).inflate(R.layout.sg_item_comment, parent, false));
            return holder;
        }

        public void bindHolder(CommentViewHolder holder, int position) {
            CommentEntity comment = items.get(position);
            // A null field clears the earlier text, and an empty avatar url shows the default image,
            // on a recycled holder.
            if (comment != null) {
                // The tag lets onClick find the comment behind a tapped row.
                holder.container.setTag(comment);
                if (comment.getNickName() != null) {
                    holder.username.setText(comment.getNickName());
                } else {
                    holder.username.setText("");
                }
                if (!TextUtils.isEmpty(comment.getHeadUrl())) {
                    ImageLoader.loadSimple(holder.avatar, comment.getHeadUrl());
                } else {
                    holder.avatar.setImageResource(R.drawable.sg_img_userheader_default);
                }
                if (comment.getContent() != null) {
                    holder.message.setText(comment.getContent());
                } else {
                    holder.message.setText("");
                }
            }
        }

        class CommentViewHolder extends IViewHolder {

            ImageView avatar;
            TextView username;
            TextView message;
            View container;

            public CommentViewHolder(View itemView) {
                super(itemView);
                avatar = (ImageView) itemView.findViewById(R.id.sg_iv_commentavatar);
                username = (TextView) itemView.findViewById(R.id.sg_tv_commentusername);
                message = (TextView) itemView.findViewById(R.id.sg_tv_commentmessage);
                container = itemView.findViewById(R.id.sg_ll_comment);
                // Row clicks reach the manager's onClick under the sg_ll_comment id, which turns
                // them into replies.
                container.setOnClickListener(CommentManager.this);
            }
        }
    }

    /**
     * Holds one listener; each call replaces it, and with null set, no callbacks are made.
     */
    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * onDismiss is called when login is required, onCommentCountChanged after a local comment is
     * added, and onReply with the mention prefix of a tapped row.
     */
    public interface CommentListener {
        void onDismiss();

        void onCommentCountChanged(int num);

        void onReply(String mention);
    }


}
