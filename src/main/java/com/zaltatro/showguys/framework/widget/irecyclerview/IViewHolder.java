/*
 * Passes its item view straight to BaseViewHolder and adds nothing, so it acts exactly like one.
 */
package com.zaltatro.showguys.framework.widget.irecyclerview;

import android.view.View;

/**
 * Another name of BaseViewHolder.
 */
public class IViewHolder extends BaseViewHolder {
    public IViewHolder(View itemView) {
        super(itemView);
    }
}
