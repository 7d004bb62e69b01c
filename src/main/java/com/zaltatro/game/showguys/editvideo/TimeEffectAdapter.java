/*
 * Shows the time-effect choices in a RecyclerView, each as a TimeEffectView with a name and a
 * frame animation, and highlights at most one selected row. Items whose effect type is 1 are
 * enabled only after setCanUseRelative(true). Every state change redraws the whole list with
 * notifyDataSetChanged().
 */
package com.zaltatro.game.showguys.editvideo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.editvideo.entity.VideoEffectItem;
import com.zaltatro.game.showguys.editvideo.widget.TimeEffectView;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;

/**
 * 相对应变速效果的adapter
 */

public class TimeEffectAdapter extends BaseRecyclerAdapter<VideoEffectItem, TimeEffectAdapter.EffectViewHolder> {

    /**
     * -1 means no selection. selectPart never accepts -1, so the selection cannot be
     * cleared through it.
     */
    private int selectedPosition = -1;

    /**
     * Gates only items whose effect type is 1; items without an effect, or with another type, stay
     * enabled.
     */
    private boolean canUseRelative = false;

    public TimeEffectAdapter(Context context) {
        super(context);
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item root's layout params are not resolved against
        // the RecyclerView.
        EffectViewHolder viewHolder = new EffectViewHolder(View.inflate(getContext2(), R.layout.sg_layout_edit_time_effect_item, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        VideoEffectItem item = getItem(position);
        if (item != null) {
            holder.effectView.setText(item.name);
            holder.effectView.setFrameDrawableRes(item.animId);
            if (item.effect != null && item.effect.type == 1) {
                holder.effectView.setEnabled(canUseRelative);
            } else {
                holder.effectView.setEnabled(true);
            }
        }

        // Checked on every bind, so a recycled holder drops a highlight left over from an earlier
        // position.
        holder.effectView.setSelected(selectedPosition == position ? true :  false);
    }

    public void selectPart(int position) {
        // Repeats and negative positions are ignored, so notifyDataSetChanged() runs only on a real change within the
        // bound.
        if (position != selectedPosition && position > -1 && position < getItemCount()) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public void setCanUseRelative(boolean canUseRelative) {
        this.canUseRelative = canUseRelative;
        notifyDataSetChanged();
    }

    /**
     * Stays -1 until the first valid selectPart call.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    static class EffectViewHolder extends RecyclerView.ViewHolder {
        TimeEffectView effectView;

        public EffectViewHolder(View itemView) {
            super(itemView);
            effectView = (TimeEffectView) itemView.findViewById(R.id.sg_tev);
        }
    }
}
