/*
 * Full-screen dialog that lists topics page by page from ShowGuysApi and hands the tapped one to
 * an OnTopicListener. The constructor wires up the list, the close button and the load-more
 * trigger. show() resets paging to page 1 and fetches the first page, and each load-more scroll
 * fetches the next page through the same loadTopics path. Results arrive on a network callback and
 * are posted to the main thread before the adapter, footer or load-more state is touched.
 * currentPage is the only paging state, and it advances only after a successful fetch.
 */
package com.zaltatro.game.showguys.editvideo;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.TopicListResponse;
import com.zaltatro.game.showguys.app.ui.widgets.ItemClickListener;
import com.zaltatro.game.showguys.data.pojos.TopicEntity;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.util.MainThread;
import com.zaltatro.showguys.framework.widget.ResizeLayoutView;
import com.zaltatro.showguys.framework.widget.dialog.BaseDialog;
import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnLoadMoreListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.footer.LoadMoreFooterView;

public class TopicDialog extends BaseDialog {

    private IRecyclerView recyclerView;

    private TopicAdapter adapter;

    /**
     * Next page number to request. It counts from 1, is set back to 1 on each show(), and goes up
     * by one after each successful page.
     */
    private int currentPage;

    /**
     * Footer view read once from the list and kept for the load callbacks, which check it for null
     * before each use.
     */
    private LoadMoreFooterView footerView;

    private OnTopicListener topicListener;

    @Override
    public void show() {
        // Plays a 400 ms translate animation on the content layout, then shows the dialog and
        // restarts paging from page 1.
        Animation anim = new TranslateAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        anim.setDuration(400);
        findViewById(R.id.sg_layout_content).startAnimation(anim);
        super.show();
        currentPage = 1;
        loadTopics();
    }

    private void loadTopics() {
        // Requests 10 topics per page. The callbacks may arrive off the UI thread, so each one
        // posts its view work through MainThread.
        ShowGuysApi.getTopics(currentPage, 10, new ResponseCallback<TopicListResponse>() {
            @Override
            public void onSuccess(final TopicListResponse response) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the response reports no more pages, load-more is switched off so
                        // that scrolling stops calling loadTopics.
                        if (!response.isHasMore()) {
                            recyclerView.setLoadMoreEnabled(false);
                        }
                        // The page advances only here. A failed request leaves currentPage
                        // unchanged, so the next load-more retries the same page.
                        currentPage++;
                        if (footerView != null) {
                            footerView.setStatus(LoadMoreFooterView.FooterStatus.THE_END);
                        }
                        if (adapter != null) {
                            adapter.addItems(response.getTopics());
                        }
                    }
                });
            }

            @Override
            public void onError(int networkCode) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (footerView != null) {
                            footerView.setStatus(LoadMoreFooterView.FooterStatus.THE_END);
                        }
                    }
                });
            }
        });
    }

    public void setOnTopicListener(OnTopicListener onTopicListener) {
        this.topicListener = onTopicListener;
    }

    /**
     * Builds the list once: vertical layout, fixed size and load-more enabled. Item taps dismiss
     * the dialog before reporting the tapped TopicEntity.
     */
    public TopicDialog(Context context) {
        super(context, R.style.sg_style_full_screen_trans_dialog);
        setContentView(R.layout.sg_dialog_add_topic);
        recyclerView = (IRecyclerView) findViewById(R.id.sg_rv_topic);
        LinearLayoutManager llm = new LinearLayoutManager(context, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLoadMoreEnabled(true);
        adapter = new TopicAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                // Dismisses first, then reports the item at the tapped position if a listener is
                // set. With no listener, a tap only closes the dialog.
                dismiss();
                if (topicListener != null) {
                    topicListener.onTopicSelected((TopicEntity) adapter.getItem(position));
                }
            }
        });
        findViewById(R.id.sg_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(View loadMoreView) {
                loadTopics();
            }
        });
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
    }

    @Override
    protected void initWindow(Context context, Window win) {
        super.initWindow(context, win);
        // Sizes the window to the full screen width and the screen height minus the status bar.
        // For example, a 1080x1920 screen with a 72 px status bar gives 1080x1848.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = context.getResources().getDisplayMetrics().heightPixels - ResizeLayoutView.getStatusBarHeight(context);
        win.setAttributes(lp);
    }

    /**
     * Receives the topic chosen in the list. It is called once per tap, after the dialog has been
     * dismissed.
     */
    public interface OnTopicListener {

        void onTopicSelected(TopicEntity entity);
    }

    /**
     * Adapter for the topic rows. Item storage and getItem come from BaseRecyclerAdapter.
     */
    private static class TopicAdapter extends BaseRecyclerAdapter<TopicEntity, TopicAdapter.TopicViewHolder> {

        public TopicAdapter(Context context) {
            super(context);
        }

        @Override
        public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated with a null root, so layout_ attributes on the row's root
            // element are not applied.
            TopicViewHolder viewHolder = new TopicViewHolder(View.inflate(getContext2(), R.layout.sg_item_topic, null));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(TopicViewHolder holder, int position) {
            TopicEntity entity = getItem(position);
            // A null item is left unbound, so the holder keeps whatever text it showed before.
            if (entity != null) {
                holder.titleView.setText(entity.title);
                // Shows the participant count followed by a fixed text suffix.
                holder.numView.setText(entity.joinNum + "人参与");
                holder.introView.setText(entity.intro);
            }
        }

        /**
         * Caches the three text views so that binding does not repeat findViewById.
         */
        static class TopicViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;

            TextView numView;

            TextView introView;

            public TopicViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.sg_tv_title);
                introView = (TextView) itemView.findViewById(R.id.sg_tv_intro);
                numView = (TextView) itemView.findViewById(R.id.sg_tv_num);
            }
        }
    }
}
