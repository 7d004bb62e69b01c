/*
 * Binds a list of FilterInfo entries to camera filter cells, each showing an icon and a label, and
 * lets the caller mark one entry as chosen. Binding reads each entry's selected flag to set the
 * icon's selected state, so selectPosition rewrites those flags and then refreshes every cell.
 */
package com.zaltatro.game.showguys.record.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.util.Logger;

public class FilterAdapter extends BaseRecyclerAdapter<FilterInfo,FilterAdapter.FilterViewHolder> {

    public FilterAdapter(Context context) {
        super(context);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View.inflate is given a null root, so the cell is created without parent layout params.
        return new FilterViewHolder(View.inflate(getContext2(), R.layout.sg_item_camera_filter,null));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        FilterInfo info = getItem(position);
        // Tagging the view with its entry lets code that gets the item view back read the
        // FilterInfo without looking up a position.
        holder.itemView.setTag(info);
        Logger.log(info.toString());
        if (info!=null){
            // the first entry is the "none" filter and has no icon url
            if (position>0){
                ImageLoader.loadSimple(holder.icon,info.iconUrl);
            }else {
                holder.icon.setImageResource(R.drawable.sg_img_filter_none);
            }
            holder.label.setText(info.name);
            if (info.selected){
                holder.icon.setSelected(true);
            }else {
                holder.icon.setSelected(false);
            }

        }
    }

    /**
     * Leaves only the entry at pos selected and clears all others; for example pos 2 in a list of
     * 8 selects only the third entry, while a pos outside 0..size-1 clears every entry.
     */
    public void selectPosition(int pos){
        for (int i=0;i<items.size();i++){
            FilterInfo info = items.get(i);
            if (i==pos){
                info.selected = true;
            }else {
                info.selected = false;
            }
        }
        // Rebinds every cell, since both the newly selected icon and the previously selected one
        // change.
        notifyDataSetChanged();
    }

    /**
     * Caches the icon and label views, looked up once per inflated cell.
     */
    static class FilterViewHolder  extends RecyclerView.ViewHolder{
        protected ImageView icon;
        protected TextView label;
        public FilterViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.sg_iv_icon);
            label = (TextView) itemView.findViewById(R.id.sg_tv_name);
        }
    }

}
