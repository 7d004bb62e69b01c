/*
 * Shows a RecyclerView grid of VideoEntity cells through an inner adapter; subclasses supply the
 * items and pick the counter mode by overriding getMode. Binding a cell stores the video and its
 * position as tags on the cell layout. A click reads the video back to open either the draft
 * screen (videoType 1) or the detail screen with the entity under "VIDEO_ENTITY". A long click
 * passes the position to an optional listener, which must be set before holders are created
 * because only then is long-click handling attached. itemClickListener is told the item count on
 * every bind, not on taps.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.draft.view.DraftFragment;
import com.zaltatro.game.showguys.home.detail.VideoDetailFragment;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.ui.base.BaseFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.util.DensityUtil2;

/**
 * Grid of video cells, three per row. The counter under each cell comes from getVideoPlayCount() in
 * playTimesMode and from getLikes() in careMode, as chosen by getMode().
 */
public class VideoGridFragment extends BaseFragment {
    RecyclerView recyclerView;
    VideoGridAdapter adapter;
    private OnItemLongClickListener longClickListener;
    /**
     * Despite its name, this listener is called from bindVideoViewHolder with getItemCount(), once
     * per bound cell.
     */
    public OnItemClickListener itemClickListener;
    public interface OnItemLongClickListener{
        void onItemLongClick(int position,View v);

    }

    public interface OnItemClickListener{
        void onItemClick(int videosSize);
    }
    /**
     * These constants are compared against getMode() when a cell's counter is bound.
     */
    protected final int playTimesMode=1,careMode=2;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View tmpView=inflater.inflate(R.layout.sg_recycleview,null);
        // This adds a 1dp padding on every side of the grid.
        int padding=DensityUtil2.dp2px(getContext(),1);
        tmpView.setPadding(padding,padding,padding,padding);
        return tmpView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.sg_recycleview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The adapter exists only from this point on, so subclasses must not use it before
        // onViewCreated.
        adapter = new VideoGridAdapter(getContext());
        recyclerView.setAdapter(adapter);

    }
    public void setLongClickListener(OnItemLongClickListener longClickListener){
        this.longClickListener=longClickListener;
    }
    public void setClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }
    protected int getMode() {
        // This base version returns careMode, so counters show likes unless a subclass overrides
        // it.
        return careMode;
    }

    class VideoGridAdapter extends BaseRecyclerAdapter{
        /**
         * This count appears only in the draft cell label. Setting it notifies nothing, so the new
         * value shows when that cell is next bound.
         */
        private int draftCount;

        public void setDraftSize(int draftSize) {
            this.draftCount = draftSize;
        }

        public VideoGridAdapter(Context context){
            super(context);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createVideoViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createVideoViewHolder returns a VideoViewHolder for every
            // view type.
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            bindVideoViewHolder(viewHolder, position);
        }
        class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
            RelativeLayout itemLayout;
            ImageView thumbnail;
            ImageView careIcon;
            TextView playNumText;
            public VideoViewHolder(View itemView) {
                super(itemView);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.sg_rl_videoitem);
                itemLayout.setOnClickListener(this);
                // Long-click handling is attached only if a listener already exists when the
                // holder is built; a listener set later is never reached by existing holders.
                if(longClickListener!=null)
                    itemLayout.setOnLongClickListener(this);
                thumbnail = (ImageView) itemView.findViewById(R.id.sg_iv_videothumb);
                ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
                // Each thumbnail's height is set from CommonUtils.getItemHeight, not from the
                // layout.
                params.height = CommonUtils.getItemHeight(getContext2());
                thumbnail.setLayoutParams(params);
                careIcon = (ImageView) itemView.findViewById(R.id.sg_iv_care);
                playNumText = (TextView) itemView.findViewById(R.id.sg_tv_playnum);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.sg_rl_videoitem:
                        // The tag is the VideoEntity stored in bindVideoViewHolder; a cell with no
                        // tag ignores the click.
                        Object tag = v.getTag();
                        if(tag!=null){
                            VideoEntity video = (VideoEntity) tag;
                            //草稿箱条目
                            if(video.getVideoType()==1){
                                // The draft screen opens without arguments.
                                ActivityNavigator.startActivity(getContext2(), DraftFragment.class);
                            }else {
                                Bundle args = new Bundle();
                                args.putParcelable("VIDEO_ENTITY", video);
                                ActivityNavigator.startActivity(getContext2(), VideoDetailFragment.class, args);
                            }
                        }
                        break;
                }

            }

            @Override
            public boolean onLongClick(View v) {
                switch (v.getId()){
                    case R.id.sg_rl_videoitem:
                        // The position is stored under the R.id.sg_rl_videoitem key and the video
                        // under the plain tag; both must be present for the listener to be called.
                        Object posTag=v.getTag(R.id.sg_rl_videoitem);
                        Object videoTag=v.getTag();
                        if(posTag!=null&&videoTag!=null) {
                            int pos = (int) posTag;
                            if(VideoGridFragment.this.longClickListener!=null){
                                VideoGridFragment.this.longClickListener.onItemLongClick(pos,v);
                            }
                        }
                        break;
                }
                // Returning true consumes every long press on the cell, so no click follows it.
                return true;
            }
        }

        public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
            VideoViewHolder holder=new VideoViewHolder(LayoutInflater.from(getContext2()).inflate(R.layout.sg_item_videogrid, parent, false));
            return holder;
        }

        public void bindVideoViewHolder(VideoViewHolder holder, int position) {
            if(VideoGridFragment.this.itemClickListener!=null){
                // This fires on every bind, so scrolling calls it repeatedly with the same count.
                VideoGridFragment.this.itemClickListener.onItemClick(getItemCount());
            }
            VideoEntity video = (VideoEntity) items.get(position);
            if (video != null) {
                // The position is saved at bind time and read back later by onLongClick.
                holder.itemLayout.setTag(R.id.sg_rl_videoitem,position);
                holder.itemLayout.setTag(video);
                //草稿箱条目
                if (video.getVideoType() == 1) {
                    if (video.getLocalUrl() != null) {
                        ImageLoader.load(holder.thumbnail, video.getLocalUrl());
                    } else{
                        holder.thumbnail.setImageResource(R.drawable.sg_img_singer_default);
                    }
                    holder.careIcon.setVisibility(View.GONE);
                    String draftNum="草稿箱";
                    // For example, a draftCount of 3 gives "草稿箱(3)", while 0 leaves just "草稿箱".
                    if(draftCount>0){
                        draftNum+="("+draftCount+")";
                    }
                    holder.playNumText.setText(draftNum);
                } else {
                    if (video.getVideoThumb() != null) {
                        // Non-draft thumbnails are loaded with rounded corners of radius 10.
                        ImageLoader.loadRounded2(holder.thumbnail, video.getVideoThumb(), 10);
                    } else{
                        holder.thumbnail.setImageResource(R.drawable.sg_img_singer_default);
                    }
                    holder.careIcon.setVisibility(View.VISIBLE);
                    // "0" stays in place when the chosen count is negative or getMode() matches
                    // neither mode. For example, a play count of -1 shows "0", and 25 shows "25".
                    String num="0";
                    if (getMode()==playTimesMode) {
                        holder.careIcon.setImageResource(R.drawable.sg_img_playtimes);
                        if(video.getVideoPlayCount()>=0)
                            num=video.getVideoPlayCount()+"";
                    } else if(getMode()==careMode){
                        holder.careIcon.setImageResource(R.drawable.sg_img_care_unclick);
                        if(video.getLikes()>=0)
                            num=video.getLikes()+"";
                    }
                    holder.playNumText.setText(num);
                }
            }
        }

    }
}
