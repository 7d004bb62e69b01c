/*
 * Lets a RecyclerView reorder items by long-press dragging in four directions, with swiping turned
 * off, and forwards pick-up, each move and the drop to an optional DragListener. ItemTouchHelper
 * drives the order: onSelectedChanged when an item is picked up, onMove for each pass over another
 * item, and clearView when the item settles.
 */
package com.zaltatro.game.showguys.editvideo;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 一个拖动 回调
 *
 */

public class DragCallback extends ItemTouchHelper.Callback {

    private DragListener listener;

    public DragCallback(DragListener listener) {
        this.listener = listener;
    }

    @Override   //返回可处理的移动标志   第一个参数为拖拽方向 dragFlags   第二个为侧滑方向 swipeFlags
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // The swipe flags are 0, which matches isItemViewSwipeEnabled returning false.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags,  0);
    }

    @Override   //是否开启长按拖拽
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override   //是否开启侧滑
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override   //拖动时触发
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move took place; reordering the data is left to
        // the listener.
        if (listener != null) {
            listener.onItemMoved(source, target);
        }
        return true;
    }

    @Override   //侧滑时触发
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override   //选中状态改变时触发
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only non-idle states are forwarded; the return to idle at the drop is reported through
        // clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && listener != null) {
            listener.onItemSelected(viewHolder);
        }
    }

    @Override   //拖动结束 恢复视图时触发
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Skipped while RecyclerView is computing layout, so the listener is not called
        // mid-layout; in that case no onItemCleared arrives for this drop.
        if (!recyclerView.isComputingLayout() && listener != null) {
            listener.onItemCleared(viewHolder);
        }
    }

    public interface DragListener {
        //拖动选中
        void onItemSelected(RecyclerView.ViewHolder item);
        //移动
        void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);
        //放回
        void onItemCleared(RecyclerView.ViewHolder item);
    }
}
