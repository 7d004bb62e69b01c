package com.zaltatro.showguys.framework.widget.ptr.indicator;

/**
 * How far the content of a PtrFrameLayout is pulled down, against the header's height.
 */
public class PtrIndicator {
    private int currentPosY;
    private int headerHeight;

    public int getCurrentPosY() {
        return currentPosY;
    }

    public void setCurrentPos(int posY) {
        currentPosY = posY;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
    }

    public boolean isOverOffsetToRefresh() {
        return headerHeight > 0 && currentPosY >= headerHeight;
    }
}
