/*
 * Shows a user's videos as a three-column grid of thumbnails with play count, upload date and a
 * flag on the first cell. Cell width comes from the screen width, which calcItemWidth reads once
 * and caches. The view holder uses the same width to size the thumbnail container, and binding
 * uses it to request a thumbnail of matching size. Tapping a cell opens the video detail page,
 * with a source of 3 or 4 depending on whether the viewer owns the video.
 */
package com.zaltatro.game.showguys.personalHome.lists;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.home.detail.VideoDetailFragment2;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.util.DensityUtil2;
import com.zaltatro.showguys.framework.widget.irecyclerview.BaseViewHolder;

import java.text.ParseException;

/**
 * 作品缩略图列表
 */
public class VideoThumbAdapter extends BaseRecyclerAdapter<VideoEntity, VideoThumbAdapter.WorksViewHolder> {

    public VideoThumbAdapter(Context context) {
        super(context);
    }

    @Override
    public WorksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(getContext2()).inflate(R.layout.sg_item_moreworks, parent, false);
        return new WorksViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final WorksViewHolder holder, final int position) {
        // A null item returns early, so the cell keeps whatever it showed before.
        final VideoEntity videoEntity = (VideoEntity) getItem(position);
        if (videoEntity == null) {
            return;
        }
        holder.itemView.setTag(R.id.sg_tag_cache, videoEntity);
        if (videoEntity.getVideoThumb() != null) {
            // Width is (screen − 4 × padding) / 3. For example, a 1080 px screen with a 9 px
            // padding gives (1080 − 36) / 3 = 348, and the height is 348 × 1.38 = 480.
            ImageLoader.loadThumbnail(holder.thumbView, calcItemWidth(3, DensityUtil2.dp2px(getContext2(), 3f)), scaleHeight(calcItemWidth(3, DensityUtil2.dp2px(getContext2(), 3f)), 1.38f), videoEntity.getVideoThumb());
        }
        // Set the status visibility
        if (position == 0) {
            // Only position 0 shows the flag. Other cells hide it, including recycled ones.
            holder.matchFlag.setVisibility(View.VISIBLE);
        } else {
            holder.matchFlag.setVisibility(View.GONE);
        }

        // The counter's parent is made visible in both branches, and negative counts show "0".
        if (videoEntity.getVideoPlayCount() >= 0) {
            ((View) holder.playNumView.getParent()).setVisibility(View.VISIBLE);
            holder.playNumView.setText("" + CommonUtils.formatCount(videoEntity.getVideoPlayCount()));
        } else {
            ((View) holder.playNumView.getParent()).setVisibility(View.VISIBLE);
            holder.playNumView.setText("0");
        }

        // The date is cleared first and set only when the add time is non-empty and parses.
        holder.uploadDateView.setText("");
        if (!TextUtils.isEmpty(videoEntity.getVideoAddtime())) {
            try {
                // The string is parsed and then formatted. If parsing fails, the stack trace is
                // printed and the label stays empty.
                holder.uploadDateView.setText(CommonUtils.formatDateSmart(CommonUtils.parseDateTime(videoEntity.getVideoAddtime())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int source;
                // The video's id field is compared with the logged-in user's id, and a session
                // user must be present when the cell is tapped.
                long videoKgId = videoEntity.getKugouId();
                long userId = UserSession.getPreferences().getUser().getUserId();
                // source 3 for the user's own video, 4 otherwise
                if (videoKgId == userId) {
                    source = 3;
                } else {
                    source = 4;
                }
                Bundle bundle = VideoDetailFragment2.newArguments(videoEntity, 1, source);
                ActivityNavigator.startActivity(context, VideoDetailFragment2.class, bundle);
            }
        });
    }

    /**
     * 0 means not read yet. The first call to calcItemWidth fills it in, and later calls reuse it.
     */
    int screenWidth;

    private int calcItemWidth(int column, int padding) {
        if (screenWidth == 0) {
            screenWidth = getContext2().getResources().getDisplayMetrics().widthPixels;
        }
        // The division is done in floating point and then truncated, so each column can lose up to
        // one pixel.
        return (int) (1f * (screenWidth - (column + 1) * padding) / column);
    }

    private int scaleHeight(int columWidth, float ratio) {
        return (int) (columWidth * ratio);
    }

    /**
     * This is an inner class because it uses the adapter's calcItemWidth and getContext2.
     */
    class WorksViewHolder extends BaseViewHolder {
        ImageView thumbView;
        ImageView matchFlag;
        TextView playNumView;
        TextView uploadDateView;
        FrameLayout thumbContainer;

        public WorksViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.sg_iv_videothumb);
            matchFlag = (ImageView) itemView.findViewById(R.id.sg_iv_matchflag);
            thumbContainer = (FrameLayout) itemView.findViewById(R.id.sg_fl_videothumb);
            playNumView = (TextView) itemView.findViewById(R.id.sg_tv_playnum);
            uploadDateView = (TextView) itemView.findViewById(R.id.sg_tv_upload_date);
            //size the thumbnail by column width with a 1.38 height ratio
            int width = calcItemWidth(3, DensityUtil2.dp2px(getContext2(), 3f));
            int height = scaleHeight(width, 1.38f);
            // The container's existing params are edited in place, which requires them to be
            // RelativeLayout params, or the cast fails.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbContainer.getLayoutParams();
            params.width = width;
            params.height = height;
        }

    }
}
