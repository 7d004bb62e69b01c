/*
 * Feeds a stack-of-cards view from an in-memory list of StackCardItem objects. Each per-position
 * query (view, width, height, swipeable flag, offset) reads straight from the item at that index.
 * setItems and removeItem change the list and then send the matching change notification so the
 * view can refresh.
 */
package com.zaltatro.game.showguys.home.card;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.showguys.framework.widget.stackcardview.StackCardItem;
import com.zaltatro.showguys.framework.widget.stackcardview.StackCardsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple implementation of {@link com.zaltatro.showguys.framework.widget.stackcardview.StackCardsView.Adapter}.
 */
public class StackCardAdapter extends StackCardsView.Adapter {

    private List<StackCardItem> items;

    /**
     * Appends to any list already held instead of replacing it. A null or empty argument returns
     * early, leaving the current items and sending no notification. The backing list is created
     * lazily on the first non-empty call.
     */
    public void setItems(List<StackCardItem> items) {
        int size = items == null ? 0 : items.size();
        if (size == 0)
            return;
        if (this.items == null)
            this.items = new ArrayList<>(size);
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes by index and then reports that single position, so the view can animate just that
     * card. It expects setItems to have filled the list first.
     */
    public void removeItem(int pPosition) {
        items.remove(pPosition);
        notifyItemRemoved(pPosition);
    }

    public List<StackCardItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StackCardItem item = items.get(position);
        return item.getView(convertView, parent);
    }

    @Override
    public int getItemWidth(int position) {
        StackCardItem item = items.get(position);
        return item.width;
    }

    @Override
    public int getItemHeight(int position) {
        StackCardItem item = items.get(position);
        return item.height;
    }

    @Override
    public boolean isItemSwipeable(int position) {
        StackCardItem item = items.get(position);
        return item.swipeable;
    }

    @Override
    public int getItemOffset(int position) {
        StackCardItem item = items.get(position);
        return item.offset;
    }
}
