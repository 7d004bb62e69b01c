package com.zaltatro.showguys.framework.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T,V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    protected List<T> items = new ArrayList<T>();

    protected Context context;


    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        // Returns null only when the list is null; an out-of-range position still throws.
        return items == null ? null : items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Null items are ignored; every change notifies the whole list rather than a single row.
     */
    public void addItem(T chatMsg) {
        if (chatMsg != null) {
            ensureItemList();

            items.add(chatMsg);

            this.notifyDataSetChanged();
        }
    }

    public void addItemAt(int position, T chatMsg) {
        if (chatMsg != null) {
            ensureItemList();

            items.add(position, chatMsg);

            notifyDataSetChanged();
        }
    }

    public void addItems(List<T> messages) {
        if (messages != null) {
            ensureItemList();

            items.addAll(messages);

            notifyDataSetChanged();
        }
    }

    /**
     * Keeps a reference to newItems. A null argument leaves the current list in place but still
     * notifies.
     */
    public void setItems(List<T> newItems) {
        if (newItems != null) {
            items = newItems;
        }

        notifyDataSetChanged();
    }

    public T removeItemAt(int position) {
        ensureItemList();

        T item = null;

        // A position past the end returns null without notifying; a negative position throws.
        if (position < items.size()) {
            item = items.remove(position);

            notifyDataSetChanged();
        }

        return item;
    }

    public void removeItem(T item) {
        ensureItemList();

        if (items.contains(item)) {
            items.remove(item);

            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        ensureItemList();

        // Does not notify; callers must call notifyDataSetChanged themselves.
        items.clear();
    }

    /**
     * Since setItems rejects null, items is null only if a subclass assigns it.
     */
    protected void ensureItemList() {
        if (items == null)
            items = new ArrayList<T>();
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    protected String getString3(int id) {
        return context != null ? context.getString(id) : null;
    }

}
