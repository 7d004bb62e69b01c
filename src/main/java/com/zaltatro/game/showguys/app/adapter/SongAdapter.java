/*
 * Renders SongEntity items as rows with a title, a singer, an optional collect icon and a play
 * button whose icon follows the song's playing and downloading flags. The state lives on the
 * entities in the shared items list. A play tap first notifies the play listener, then flips the
 * tapped song's playing flag and clears playing and downloading on all other songs, so afterwards
 * only the tapped song can be playing. The new icons appear only after the rows are re-bound, for
 * example through notifyDataSetChanged or clearPlayingState. The listeners are optional and set
 * through setters; a null listener is skipped.
 */
package com.zaltatro.game.showguys.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.data.pojos.SongEntity;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.widget.irecyclerview.BaseViewHolder;

public class SongAdapter extends BaseRecyclerAdapter<SongEntity, RecyclerView.ViewHolder> {

    /**
     * Optional; while null, row taps do nothing.
     */
    private SongItemClickListener itemClickListener;
    private SongPlayListener playClickListener;
    private SongCollectListener collectClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SongViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class SongViewHolder extends BaseViewHolder{

        ImageView playButton;
        ImageView collectButton;
        TextView titleView;
        TextView singerView;
        public SongViewHolder(View itemView) {
            super(itemView);
            playButton = (ImageView)itemView.findViewById(R.id.btn_play);
            collectButton = (ImageView)itemView.findViewById(R.id.sg_tv_song_collect);
            titleView = (TextView)itemView.findViewById(R.id.tv_song_name);
            singerView = (TextView)itemView.findViewById(R.id.tv_singer);
        }
    }

    /**
     * Fixed at construction; when false, the collect icon is hidden on every row.
     */
    private boolean showCollect = false;

    public SongAdapter(Context context, boolean showCollect) {
        super(context);
        this.showCollect = showCollect;
    }

    public SongViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sg_layout_song_list_item, parent, false);
        SongViewHolder songViewHolder = new SongViewHolder(view);
        return songViewHolder;
    }

    public void setItemClickListener(SongItemClickListener mListener){
        this.itemClickListener = mListener;
    }

    public void setPlayClickListener(SongPlayListener playBtnClickListener){
        this.playClickListener = playBtnClickListener;
    }

    public void setCollectClickListener(SongCollectListener collectBtnClickListener){
        this.collectClickListener = collectBtnClickListener;
    }

    /**
     * The position and the song are captured at bind time, so every handler acts on the index and
     * entity of the last bind.
     */
    public void bindViewHolder(final SongViewHolder holder, final int position) {
        // With a null list nothing is set, and recycled views keep their previous contents.
        if(items != null){

            final SongEntity song = items.get(position);
            if(song != null){
                if(song.getSongName() != null){
                    holder.titleView.setVisibility(View.VISIBLE);
                    // One stored song name is replaced by a fixed display title; every other name
                    // is shown as stored.
                    if(song.getSongName().equals("gaobaiqiqiu")){
                        holder.titleView.setText("告白气球");
                    }else {
                        holder.titleView.setText(song.getSongName());
                    }
                }else {
                    holder.titleView.setVisibility(View.GONE);
                }
                // An empty or null singer name hides the singer line instead of leaving a blank
                // gap.
                if(!TextUtils.isEmpty(song.getSinger().getName())){
                    holder.singerView.setVisibility(View.VISIBLE);
                    holder.singerView.setText(song.getSinger().getName());
                }else {
                    holder.singerView.setVisibility(View.GONE);
                }
                if(showCollect){
                    holder.collectButton.setVisibility(View.VISIBLE);
                    // The icon reflects isCollected only; tapping it changes nothing here, so the
                    // collect listener must update the entity and have the row re-bound.
                    holder.collectButton.setImageResource(song.isCollected() ?
                            R.drawable.sg_img_detailcollect_selected : R.drawable.sg_img_detailcollect);
                }else{
                    holder.collectButton.setVisibility(View.GONE);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position, song);
                    }
                }
            });
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playClickListener != null) {
                        // The listener runs before the flags below change, so it still sees the
                        // song's previous playing state.
                        playClickListener.onPlayClick(view, position, song);
                    }
                    boolean isDownloading = song.isDownloading();
                    boolean isPlaying = song.isPlaying();
                    // Example: with three songs where index 2 is playing, tapping index 0 marks
                    // song 0 playing and marks songs 1 and 2 not playing and not downloading;
                    // tapping index 0 again marks it not playing. The tapped song's downloading
                    // flag is left as it was.
                    for(int j = 0; j< items.size(); j++){
                        if(j == position){
                            items.get(j).setPlaying(!isPlaying);
                        }else{
                            items.get(j).setPlaying(false);
                            items.get(j).setDownloading(false);
                        }
                    }
                }
            });
            holder.collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (collectClickListener != null) {
                        collectClickListener.onCollectClick(position, song);
                    }
                }
            });
            // A new rotation is loaded on each bind, and the linear interpolator keeps the spin at
            // a steady speed.
            final Animation animation = AnimationUtils.loadAnimation(getContext2(), R.anim.sg_anim_rotate_1);
            animation.setInterpolator(new LinearInterpolator());
            // Playing and downloading shows the spinning loading icon, playing alone shows pause,
            // and not playing shows play whatever the downloading flag is. Clearing the animation
            // stops a spin left over on a recycled view.
            if(song.isPlaying()){
                if(song.isDownloading()){
                    holder.playButton.setImageResource(R.drawable.sg_img_song_loading);
                    holder.playButton.setAnimation(animation);
                }else {
                    holder.playButton.setImageResource(R.drawable.sg_img_pause);
                    holder.playButton.clearAnimation();
                }
            }else{
                holder.playButton.setImageResource(R.drawable.sg_img_play);
                holder.playButton.clearAnimation();
            }
        }
    }

    /**
     * Only the playing flag is reset; because a song that is not playing shows the play icon
     * regardless of downloading, every row shows play after the refresh. The items list must be
     * non-null.
     */
    public void clearPlayingState(){
        for(int i = 0; i<items.size(); i++){
            items.get(i).setPlaying(false);
        }
        notifyDataSetChanged();
    }

    public interface SongItemClickListener{
        void onItemClick(View view, int position, SongEntity song);
    }

    public interface SongPlayListener{
        void onPlayClick(View view, int position, SongEntity song);
    }

    public interface SongCollectListener{
        void onCollectClick(int position, SongEntity song);
    }
}
