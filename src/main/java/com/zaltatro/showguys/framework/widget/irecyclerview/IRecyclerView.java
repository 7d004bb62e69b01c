/*
 * Wraps a caller's adapter so that row 0 is a refresh header, the caller's rows follow shifted by
 * one, and two last rows hold a footer container and a load-more footer. The view owns these three
 * fixed views, and WrapperAdapter hands them out as unrecyclable holders while forwarding the
 * inner adapter's change notifications moved by one position. A scroll listener calls load-more
 * when the last child reaches the final wrapped row. Touch handling resizes the header under a
 * pull, and setRefreshing moves the header through its start, refresh, complete and reset texts.
 */
package com.zaltatro.showguys.framework.widget.irecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.showguys.framework.widget.irecyclerview.footer.LoadMoreFooterView;
import com.zaltatro.showguys.framework.widget.irecyclerview.header.RefreshHeaderView;

/**
 * A RecyclerView whose adapter (set with setIAdapter) is shown between a pull-to-refresh header and, at the
 * end, the added footer views and a load-more footer. Reaching the end calls the OnLoadMoreListener; pulling
 * the header down past its height, or setRefreshing(true), calls the OnRefreshListener.
 */
public class IRecyclerView extends RecyclerView {

    /**
     * The inner adapter's view types pass through unchanged, so an inner type equal to one of
     * these three would be given a fixed view instead.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTERS = Integer.MIN_VALUE + 1;
    private static final int TYPE_LOAD_MORE = Integer.MIN_VALUE + 2;

    private final FrameLayout refreshHeaderContainer;
    private final RefreshHeaderView refreshHeaderView;
    private final LinearLayout footerContainer;
    private final LoadMoreFooterView loadMoreFooterView;
    private Adapter iAdapter;
    private Adapter wrapper;
    private boolean refreshEnabled;
    private boolean loadMoreEnabled;
    private boolean refreshing;
    /**
     * Load-more fires only when this changes from false to true, not on every scroll made while
     * the list stays at its end.
     */
    private boolean wasAtEnd;
    /**
     * Y of the last ACTION_DOWN, or of the last move made while the list was not at its top,
     * against which a pull is measured.
     */
    private float lastY;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeaderView = new RefreshHeaderView(context);
        refreshHeaderContainer = new FrameLayout(context);
        refreshHeaderContainer.addView(refreshHeaderView);
        footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        loadMoreFooterView = new LoadMoreFooterView(context);
        loadMoreFooterView.setVisibility(GONE);
        // Starts collapsed, and gives the container layout params that the height read on
        // ACTION_UP relies on.
        setHeaderHeight(0);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                boolean atEnd = isAtEnd();
                // Example: scrolling until the final row shows turns atEnd true while wasAtEnd is
                // false, so the listener runs once; later scrolls at the end skip it until the
                // user leaves the end and comes back.
                if (atEnd && !wasAtEnd && loadMoreEnabled && onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore(loadMoreFooterView);
                }
                wasAtEnd = atEnd;
            }
        });
    }

    /**
     * The end is reached when the last attached child is at the wrapper's final row, the load-more
     * row; with 10 items that is position 12. False while any other adapter is installed.
     */
    private boolean isAtEnd() {
        // An empty list has nothing to load more of: its first page is still on its way.
        if (wrapper == null || getAdapter() != wrapper || getChildCount() == 0 || iAdapter.getItemCount() == 0) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        return getChildAdapterPosition(last) == getAdapter().getItemCount() - 1;
    }

    /**
     * Set adapters through this rather than setAdapter: the header, the footers, load-more
     * detection and the touch pull all check that this wrapper is installed.
     */
    public void setIAdapter(Adapter adapter) {
        iAdapter = adapter;
        wrapper = new WrapperAdapter(adapter);
        setAdapter(wrapper);
    }

    public Adapter getIAdapter() {
        return iAdapter;
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public LinearLayout getFooterContainer() {
        return footerContainer;
    }

    /**
     * Footer views stack vertically in one container, shown as the single row right after the
     * inner adapter's items.
     */
    public void addFooterView(View view) {
        footerContainer.addView(view);
    }

    /**
     * Adds an item touch listener next to any added before; it does not replace one.
     */
    public void setOnItemClickListener(OnItemTouchListener listener) {
        addOnItemTouchListener(listener);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * Any later LoadMoreFooterView.setStatus call changes this visibility again.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        loadMoreFooterView.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * true shows the header and, unless a refresh already runs, calls the refresh listener; false hides it.
     */
    public void setRefreshing(boolean refreshing) {
        // Starting needs refreshing enabled and no refresh running, so repeated true calls reach
        // the listener once; stopping ignores refreshEnabled.
        if (refreshing && !this.refreshing && refreshEnabled) {
            this.refreshing = true;
            // The header's minimum height is passed as the threshold at which onMove switches to
            // the release text.
            int h = refreshHeaderView.getMinHeight();
            refreshHeaderView.onStart(true, h, h);
            // WRAP_CONTENT lets the header take its own height, which is at least its minimum
            // height.
            setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            refreshHeaderView.onRefresh();
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        } else if (!refreshing && this.refreshing) {
            this.refreshing = false;
            refreshHeaderView.onComplete();
            // Stopping sets the completion text, collapses the header and then clears the text, in
            // that order.
            setHeaderHeight(0);
            refreshHeaderView.onReset();
        }
    }

    /**
     * Creates RecyclerView layout params, MATCH_PARENT wide, only when the container has none;
     * after that only the height changes.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = refreshHeaderContainer.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        refreshHeaderContainer.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Recorded before dispatch so a gesture's start is known even when a child handles the
        // down event.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = e.getY();
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * A downward pull while the list is at its top opens the header by half the finger's travel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Pulls are handled only while refresh is enabled, no refresh runs and the wrapper is
        // installed; otherwise the RecyclerView gets the event as usual.
        if (refreshEnabled && !refreshing && wrapper != null && getAdapter() == wrapper) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Half the finger's travel since lastY: a 120 px drag down gives a 60 px
                    // header.
                    int moved = (int) ((e.getY() - lastY) / 2);
                    // The header container is a child that is not scrolled above the top only
                    // while the first row shows, so this is the at-top check; returning true keeps
                    // the list from scrolling as well.
                    if (moved > 0 && refreshHeaderContainer.getParent() == this && refreshHeaderContainer.getTop() >= 0) {
                        refreshHeaderView.onMove(false, false, moved);
                        setHeaderHeight(moved);
                        return true;
                    }
                    // While the list is not at its top, lastY follows the finger, so a pull is
                    // measured from where the top was reached and not from the down point.
                    if (refreshHeaderContainer.getParent() != this || refreshHeaderContainer.getTop() < 0) {
                        lastY = e.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The header's height on release decides the outcome; zero means there was no
                    // pull, and normal handling goes on.
                    int pulled = refreshHeaderContainer.getLayoutParams().height;
                    if (pulled > 0) {
                        // The RecyclerView still gets the up or cancel event so that its own drag
                        // ends.
                        super.onTouchEvent(e);
                        setHeaderHeight(0);
                        // Example: a 100 px minimum (50 dp at density 2) and a release at 120 px
                        // start a refresh that reopens the header; a release at 80 px only clears
                        // the text.
                        if (pulled >= refreshHeaderView.getMinHeight()) {
                            setRefreshing(true);
                        } else {
                            refreshHeaderView.onReset();
                        }
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    /**
     * Presents header, inner items, footers and load-more in that order, so inner position p is
     * wrapper position p + 1.
     */
    private class WrapperAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapperAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Inner notifications are shifted by one to skip the header; a move is reported as a
            // full change.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + 1, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Example: 10 inner items give 13 rows: 0 is the header, 1 to 10 are items, 11 holds
            // the footers and 12 the load-more row.
            return adapter.getItemCount() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            int n = adapter.getItemCount();
            if (position == n + 1) {
                return TYPE_FOOTERS;
            }
            if (position == n + 2) {
                return TYPE_LOAD_MORE;
            }
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The three fixed views are built once by the list and reused; every other type is
            // created by the inner adapter.
            View fixed = viewType == TYPE_HEADER ? refreshHeaderContainer
                    : viewType == TYPE_FOOTERS ? footerContainer
                    : viewType == TYPE_LOAD_MORE ? loadMoreFooterView : null;
            if (fixed == null) {
                return adapter.onCreateViewHolder(parent, viewType);
            }
            // A view can have only one parent, so a fixed view still attached to an earlier holder
            // is detached first.
            if (fixed.getParent() != null) {
                ((ViewGroup) fixed.getParent()).removeView(fixed);
            }
            if (fixed != refreshHeaderContainer) {
                // Each footer holder gets its own wrapper: when the list's positions shift, a new
                // holder may be made while the old one is still attached, and two holders must
                // never share one view.
                FrameLayout wrapper = new FrameLayout(parent.getContext());
                wrapper.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                wrapper.addView(fixed, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                fixed = wrapper;
            }
            ViewHolder holder = new BaseViewHolder(fixed);
            // Unrecyclable, so the holder is not kept in the recycled pool and its fixed view is
            // not handed to another row.
            holder.setIsRecyclable(false);
            return holder;
        }

        /**
         * In a grid the header and footer rows take the whole width.
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // The lookup is installed only if a GridLayoutManager is already set when the wrapper
            // attaches.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Row 0 and every row above the inner count span the full width: with 10
                        // items, rows 0, 11 and 12.
                        return position == 0 || position > adapter.getItemCount() ? grid.getSpanCount() : 1;
                    }
                });
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int n = adapter.getItemCount();
            // Fixed rows are not bound; only rows 1 to n reach the inner adapter, moved back by
            // one.
            if (position > 0 && position <= n) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }
    }
}
