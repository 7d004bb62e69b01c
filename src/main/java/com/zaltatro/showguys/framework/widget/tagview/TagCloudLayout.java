/*
 * Arranges its adapter's views in left-to-right rows that wrap when the next view would pass the
 * available width, with the same density-scaled gap between tags and between rows. Views are
 * rebuilt from scratch whenever the adapter is set or reports a change. onMeasure and onLayout
 * walk the children with one wrapping rule, so each child is placed in the row that measuring
 * counted. A tap flips the tag's check state and reports it to the click listener, and a tag that
 * became checked also goes to the single-check listener.
 */
package com.zaltatro.showguys.framework.widget.tagview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;

/**
 * Lays its adapter's tags out in rows, wrapping to a new row when one is full. A tap toggles the tag's
 * checked state (a Checkable tag's own, otherwise its selected state) and is reported to the listeners.
 */
public class TagCloudLayout extends ViewGroup {

    public interface TagItemClickListener {
        void onItemChecked(int position, boolean isChecked);

        void onItemClick(int position);
    }

    /**
     * The click listener under its other name.
     */
    public interface OnItemClickListener extends TagItemClickListener {
    }

    public interface SingleCheckListener {
        void onSingleCheck(int position);
    }

    private BaseAdapter adapter;
    private TagItemClickListener itemClickListener;
    private SingleCheckListener singleCheckListener;
    private final int spacing;
    /**
     * Registered on the current adapter so that notifyDataSetChanged rebuilds every tag view.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindTags();
        }
    };

    public TagCloudLayout(Context context) {
        this(context, null);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    /**
     * The new adapter must be non-null, since it is registered at once. The old one is
     * unregistered first so its changes stop rebuilding this layout.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        bindTags();
    }

    public void setItemClickListener(TagItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setSingleCheckListener(SingleCheckListener listener) {
        singleCheckListener = listener;
    }

    /**
     * Checks the tag at position and unchecks every other one.
     */
    public void setSingleChecked(int position) {
        // A position outside the children unchecks every tag. The single-check listener is not
        // called from here.
        for (int i = 0; i < getChildCount(); i++) {
            setChecked(getChildAt(i), i == position);
        }
    }

    private static boolean isChecked(View v) {
        return v instanceof Checkable ? ((Checkable) v).isChecked() : v.isSelected();
    }

    private static void setChecked(View v, boolean checked) {
        if (v instanceof Checkable) {
            ((Checkable) v).setChecked(checked);
        } else {
            v.setSelected(checked);
        }
    }

    private void bindTags() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so each rebuild makes fresh views and earlier check states
            // are lost.
            final View tag = adapter.getView(i, null, this);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox toggles itself before this listener runs, so only views that are
                    // not Checkable are flipped here, through their selected state.
                    if (!(tag instanceof Checkable)) {
                        tag.setSelected(!tag.isSelected());
                    }
                    boolean checked = isChecked(tag);
                    if (itemClickListener != null) {
                        itemClickListener.onItemChecked(position, checked);
                        itemClickListener.onItemClick(position);
                    }
                    // Only a tag that became checked is reported. This layout does not uncheck the
                    // other tags itself; setSingleChecked does that when called.
                    if (checked && singleCheckListener != null) {
                        singleCheckListener.onSingleCheck(position);
                    }
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, every tag fits on one row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The x > 0 test keeps a tag wider than the row on a row of its own instead of leaving
            // an empty row before it. Example: maxWidth 300, spacing 16 and widths 120, 120, 120
            // give x 136, then 272 with widest 256, and the third tag wraps because 272 + 120 >
            // 300.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            // The gap after the last tag in a row is not counted in the width.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, h);
        }
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge is in this view's own coordinates, so when the view gets its measured
        // width a row spans the same width that onMeasure used.
        int maxX = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxX) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
