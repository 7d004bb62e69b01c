package com.zaltatro.showguys.framework.widget.stackcardview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One card of a StackCardsView: its view, size, whether it may be swiped and its offset in the stack.
 */
public abstract class StackCardItem {

    protected Context context;
    public int width = ViewGroup.LayoutParams.MATCH_PARENT;
    public int height = ViewGroup.LayoutParams.MATCH_PARENT;
    public boolean swipeable = true;
    public int offset;

    public StackCardItem(Context context) {
        this.context = context;
    }

    public abstract View getView(View convertView, ViewGroup parent);
}
