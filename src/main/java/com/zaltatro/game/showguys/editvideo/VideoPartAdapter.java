/*
 * Adapter for the video parts being edited. Each row shows a duration label, a thumbnail, a select
 * button and a delete toggle, and user actions are reported through PartActionListener. Deletion
 * is soft: optFlag 2 marks a part deleted, 1 restores it, and a deleted part cannot be selected.
 * selectedPosition holds the single selected index and is kept in step when rows are dragged
 * through the DragCallback.DragListener methods. In onlyUseSelect mode the delete button is hidden
 * and the thumbnail margins are removed, leaving only selection.
 */
package com.zaltatro.game.showguys.editvideo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.editvideo.entity.VideoPart;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;

public class VideoPartAdapter extends BaseRecyclerAdapter<VideoPart, VideoPartAdapter.VideoPartViewHolder> implements
                                                                                                          View.OnClickListener, DragCallback.DragListener {

    /**
     * Set this before rows are created. onCreateViewHolder reads it to drop margins, and binding
     * reads it to hide deletion.
     */
    private boolean onlyUseSelect = false;

    private PartActionListener listener;

    /**
     * Index of the selected row, or -1 when none is selected. selectPosition changes it and
     * onItemMoved shifts it.
     */
    private int selectedPosition = -1;

    /**
     * Static, so every adapter instance shares it. It is read only in the view holder constructor,
     * so holders built before a change keep their old background.
     */
    private static boolean timeEffectMode = false;

    public void setOnlyUseSelect(boolean onlyUseSelect) {
        this.onlyUseSelect = onlyUseSelect;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setTimeEffectMode(boolean isTimeEffect) {
        timeEffectMode = isTimeEffect;
    }

    public VideoPartAdapter(Context context) {
        super(context);
    }

    @Override
    public VideoPartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoPartViewHolder viewHolder = new VideoPartViewHolder(View.inflate(getContext2(), R.layout.sg_layout_video_part_item, null));
        // Select-only rows drop the thumbnail's right and top margins, and requestLayout makes
        // that change take effect.
        if (onlyUseSelect) {
            ((ViewGroup.MarginLayoutParams) viewHolder.thumbnailLayout.getLayoutParams()).rightMargin = 0;
            ((ViewGroup.MarginLayoutParams) viewHolder.thumbnailLayout.getLayoutParams()).topMargin = 0;
            viewHolder.thumbnailLayout.requestLayout();
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VideoPartViewHolder holder, int position) {
        VideoPart part = getItem(position);
        // The part is also stored on the row itself, even when it is null.
        holder.itemView.setTag(part);
        if (part != null) {
            // Shows the part's length, partEndTime minus partStartTime in ms, as mm:ss.
            holder.timeText.setText(formatTime(part.partEndTime - part.partStartTime));
            ImageLoader.loadRounded(holder.thumbnailView, part.filePath, 15);
            if (!onlyUseSelect) {
                // For a part marked deleted: show the deleted label, show the delete toggle as
                // selected so that a tap restores the part, and block selection.
                if (part.optFlag == 2) {
                    holder.deletedText.setVisibility(View.VISIBLE);
                    holder.deleteButton.setSelected(true);
                    holder.selectButton.setEnabled(false);
                } else {
                    holder.deletedText.setVisibility(View.GONE);
                    holder.deleteButton.setSelected(false);
                    holder.selectButton.setEnabled(true);
                }
                holder.deleteButton.setOnClickListener(this);
            } else {
                holder.deletedText.setVisibility(part.optFlag == 2 ? View.VISIBLE :
                        View.GONE);
                holder.deletedText.setVisibility(part.optFlag == 2 ? View.VISIBLE :
                        View.GONE);
                holder.selectButton.setEnabled(part.optFlag != 2);
            }

            // Both buttons use this adapter as their click listener, and onClick tells them apart
            // by view id.
            holder.selectButton.setOnClickListener(this);
        }
        //选中态
        holder.selectButton.setSelected(position == selectedPosition);
        // The select button carries the part as its plain tag and its position under a tag keyed
        // by its own id; onClick reads both.
        holder.selectButton.setTag(part);
        holder.selectButton.setTag(holder.selectButton.getId(), position);

        if (!onlyUseSelect) {
            // The selected row's delete button is made invisible but still takes space, so the
            // selected part cannot be deleted from its row.
            holder.deleteButton.setVisibility(position == selectedPosition ? View.INVISIBLE : View.VISIBLE);
            holder.deleteButton.setTag(holder.selectButton.getId(), position);
            holder.deleteButton.setTag(part);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Selects a row. The same position or an out-of-range one is ignored, so -1 cannot be set
     * here. The listener is told first, then a full rebind redraws the selection and the delete
     * buttons.
     */
    public void selectPosition(int position) {
        if (position == selectedPosition) {
            return;
        }
        if (position <= -1 || position >= getItemCount()) {
            return;
        }
        selectedPosition = position;
        if (listener != null) {
            VideoPart part = getItem(position);
            listener.onPartSelected(part, position);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first index whose part is not marked deleted. It returns 0 when the list is
     * empty or every part is deleted, so a result of 0 does not prove a playable part exists.
     */
    public int findFirstPlayablePosition() {
        int index = 0;
        for (int i = 0; i < getItemCount(); i++) {
            VideoPart vp = getItem(i);
            if (vp != null && vp.optFlag != 2) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Formats ms as zero-padded minutes and seconds and drops leftover ms, e.g. 125400 ms -> 125 s
     * -> "02:05". Minutes are not capped, so 6000000 ms gives "100:00".
     */
    private String formatTime(long timeStrip) {
        int orgSec = (int) (timeStrip / 1000);
        int mm = orgSec / 60;
        int ss = orgSec % 60;
        String strMM = "" + (mm < 10 ? 0 + "" + mm : mm);
        String strSS = "" + (ss < 10 ? 0 + "" + ss : ss);
        return strMM + ":" + strSS;
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Reports a drag step to the listener and animates the row. This method does not reorder
        // the adapter's own items.
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        if (fromPosition < getItemCount() && toPosition < getItemCount()) {
            if (listener != null) {
                listener.onPartMoved(fromPosition, toPosition);
            }
            notifyItemMoved(fromPosition, toPosition);
            // If the dragged row is not the selected one, the selected index shifts to follow its
            // item. Example: with 3 selected, a move from 1 to 4 puts 3 inside (1, 4], so it
            // becomes 2; a move from 5 to 2 puts 3 inside [2, 5), so it becomes 4.
            if (!((VideoPartViewHolder) source).selectButton.isSelected()) {
                if (fromPosition < toPosition && selectedPosition > fromPosition && selectedPosition <= toPosition) {
                    selectedPosition--;
                } else if (fromPosition > toPosition && selectedPosition >= toPosition && selectedPosition < fromPosition) {
                    selectedPosition++;
                }
            }
        }
        // Resets the row's scale after each move step. For the selected row, this also schedules
        // reselection at its new position.
        onItemCleared(source);
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        // Enlarges the row while it is being dragged; onItemCleared shrinks it back.
        viewHolder.itemView.setScaleX(1.2f);
        viewHolder.itemView.setScaleY(1.2f);
    }

    @Override
    public void onItemCleared(final RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1);
        viewHolder.itemView.setScaleY(1);
        VideoPartViewHolder vh = (VideoPartViewHolder) viewHolder;
        // Only a dragged selected row reaches this branch. After 300 ms its current adapter
        // position is passed to selectPosition, which updates selectedPosition and tells the
        // listener; if the position equals selectedPosition, nothing happens.
        if (vh.selectButton.isSelected()) {
            viewHolder.itemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectPosition(viewHolder.getAdapterPosition());
                }
            }, 300);

        }
    }

    @Override
    public void onClick(View view) {
        // The position comes from the tag keyed by the clicked view's own id, and the part comes
        // from its plain tag.
        Integer position = (Integer) view.getTag(view.getId());
        VideoPart part = (VideoPart) view.getTag();
        switch (view.getId()) {
            case R.id.sg_iv_select:
                selectPosition(position);
                break;
            case R.id.sg_iv_delete:
                // The delete button's selected state mirrors optFlag 2, so a tap flips it: a
                // deleted part becomes 1 and any other part becomes 2. The listener is then told
                // and every row is rebound.
                if (view.isSelected()) {
                    part.optFlag = 1;
                } else {
                    part.optFlag = 2;
                }
                if (listener != null) {
                    listener.onPartDeleted(part);
                }
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    static class VideoPartViewHolder extends RecyclerView.ViewHolder {
        View thumbnailLayout;
        ImageView thumbnailView;
        ImageView selectButton;
        ImageView deleteButton;
        TextView deletedText;
        TextView timeText;

        public VideoPartViewHolder(View itemView) {
            super(itemView);
            thumbnailLayout = itemView.findViewById(R.id.sg_layout_thumbnails);
            thumbnailView = (ImageView) itemView.findViewById(R.id.sg_iv_thumbnails);
            selectButton = (ImageView) itemView.findViewById(R.id.sg_iv_select);
            deleteButton = (ImageView) itemView.findViewById(R.id.sg_iv_delete);
            deletedText = (TextView) itemView.findViewById(R.id.sg_tv_deleted);
            timeText = (TextView) itemView.findViewById(R.id.sg_tv_time);

            // Reads the static timeEffectMode at creation time to choose the select button's
            // background.
            if (timeEffectMode) {
                selectButton.setBackgroundResource(R.drawable.sg_selector_bg_unselect_frame);
            } else {
                selectButton.setBackgroundResource(R.drawable.sg_selector_bg_select_frame);
            }
        }
    }

    /**
     * Callbacks for drags, delete toggles and selection. onPartDeleted is also called when a part
     * is restored.
     */
    public interface PartActionListener {

        void onPartMoved(int fromPosition, int toPosition);

        void onPartDeleted(VideoPart part);

        void onPartSelected(VideoPart part, int position);

    }

    public void setPartActionListener(PartActionListener listener) {
        this.listener = listener;
    }
}
