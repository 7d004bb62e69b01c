/*
 * Shows a list of RankItem entries as search-history rows, each with the item's name and a delete
 * icon. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to createHolder
 * and bindViewHolder. Binding sends a row tap to the click listener and an icon tap to the delete
 * listener, and each receives the item at the bound position. Both listeners come from the
 * constructor and are called without a null check.
 */
package com.zaltatro.game.showguys.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.data.row.RankItem;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;

public class SearchHistoryAdapter extends BaseRecyclerAdapter<RankItem, RecyclerView.ViewHolder> {

    /**
     * Called with the tapped row's item, so it must be non-null before any row is clicked.
     */
    private SearchHistoryClickListener listener;
    private SearchHistoryDeleteListener deleteListener;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place this adapter makes holders.
        bindViewHolder((SearchHistoryViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class SearchHistoryViewHolder extends RecyclerView.ViewHolder{
        TextView keyView;
        ImageView deleteButton;
        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            keyView = (TextView)itemView.findViewById(R.id.history_key);
            deleteButton = (ImageView)itemView.findViewById(R.id.history_delete);
        }
    }

    public SearchHistoryAdapter(Context context, SearchHistoryClickListener listener, SearchHistoryDeleteListener deleteListener) {
        super(context);
        this.listener = listener;
        this.deleteListener = deleteListener;
    }

    public SearchHistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sg_layout_search_history_item, null);
        SearchHistoryViewHolder searchHistoryViewHolder = new SearchHistoryViewHolder(view);
        return searchHistoryViewHolder;
    }

    /**
     * The handlers look up the item by the position captured here, so a tap uses the index from
     * the most recent bind; after items are removed or reordered, the rows must be re-bound before
     * taps match the right items.
     */
    public void bindViewHolder(SearchHistoryViewHolder holder, final int position) {
        holder.keyView.setText(getItems().get(position).name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(getItems().get(position));
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reports the item; removing it from the list and refreshing the rows is left
                // to the delete listener.
                deleteListener.onDelete(getItems().get(position));
            }
        });
    }

    public interface SearchHistoryClickListener{
        void onItemClick(RankItem item);
    }

    public interface SearchHistoryDeleteListener{
        void onDelete(RankItem item);
    }
}
