package com.zaltatro.showguys.framework.widget.irecyclerview;

/**
 * Implemented by adapters that report their header rows and their (uniform) row height.
 */
public interface RecyclerItemCallback {
    int getHeaderCount();

    int getItemHeight();
}
