/*
 * Drives the time-effect panel of the video editor, which shows a horizontal list of the draft's
 * video parts, a list of three effect items (default, ghost, slow) and a clipper view for the
 * effect's range. Picking a part tells the player holder which part is selected and shows that
 * part's effect. Picking an effect gives the selected part a new VideoEffect. showPartEffect loads
 * the part into the clipper and tags the clipper with it. The clipper callbacks read that tag and
 * write the dragged start and end into part.effect, so the edited range lives on the part itself.
 * toggleBottom slides the panel in or out and calls the dismiss listener when the hide animation
 * ends.
 */
package com.zaltatro.game.showguys.editvideo.clip;

import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.widgets.ItemClickListener;
import com.zaltatro.game.showguys.app.ui.widgets.util.DensityUtils;
import com.zaltatro.game.showguys.app.ui.widgets.videoclipper.VideoCliperView;
import com.zaltatro.game.showguys.editvideo.TimeEffectAdapter;
import com.zaltatro.game.showguys.editvideo.VideoPartAdapter;
import com.zaltatro.game.showguys.editvideo.entity.VideoEffect;
import com.zaltatro.game.showguys.editvideo.entity.VideoEffectItem;
import com.zaltatro.game.showguys.editvideo.entity.VideoPart;
import com.zaltatro.game.showguys.globle.Callback;
import com.zaltatro.game.showguys.ui.base.ViewStubHolder;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.widget.ResizeLayoutView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Every view field is assigned only in onViewBound, so each one is null until the stub's views are
 * bound.
 */
public class EffectPanelView extends ViewStubHolder {

    /**
     * Only looked up on KITKAT and later; it stays null on older versions, which is why
     * toggleBottom checks it before recoloring.
     */
    private View fitView;
    private View topBar;
    private View bottomLayout;
    private View nullTip;
    private TextView selectTip;
    private RecyclerView effectList;
    private RecyclerView partList;
    private TimeEffectAdapter effectAdapter;
    private VideoPartAdapter partAdapter;
    private VideoCliperView cliperView;

    /**
     * Called at the end of the hide animation in toggleBottom; it may stay null.
     */
    private Callback dismissListener;


    /**
     * The three range callbacks share one update: find the part tagged on the clipper, copy the
     * clipper's min and max into its effect, and rewrite the tip from the effect label and the
     * formatted length. onLoadFailed does nothing.
     */
    private VideoCliperView.OnVideoCliperCallback cliperCallback = new VideoCliperView.OnVideoCliperCallback() {

        @Override
        public void onLoadFailed() {

        }

        @Override
        public void onVideoLoaded(VideoCliperView cliperView, long totalDuration, long curMinSeconds, long curMaxSeconds) {
            // The tag key is the panel's clipper id, the same key showPartEffect passes to setTag.
            // A missing tag, or a part with no effect, stops the update.
            VideoPart part = (VideoPart) cliperView.getTag(EffectPanelView.this.cliperView.getId());
            if (part == null || part.effect == null) return;
            part.effect.startTime = curMinSeconds;
            part.effect.endTime = curMaxSeconds;
            // Stays empty for the default type, so the formatted tip then gets an empty effect
            // label.
            String type = "";

            if (part.effect.type == VideoEffect.EFFECT_TYPE_GHOST) {
                type = "鬼畜";
            } else if (part.effect.type == VideoEffect.EFFECT_TYPE_SLOW) {
                type = "慢动作";
            }
            // For example, curMinSeconds 2000 and curMaxSeconds 4550 give a length of 2550, which
            // shows as "2.5s".
            selectTip.setText(String.format(
                    EffectPanelView.this.getViewContext().getResources().getString(R.string.label_video_effect),
                    type, formatSeconds(curMaxSeconds - curMinSeconds)));
        }

        @Override
        public void onClipFinished(VideoCliperView cliperView, long curMinSeconds, long curMaxSeconds) {
            VideoPart part = (VideoPart) cliperView.getTag(EffectPanelView.this.cliperView.getId());
            if (part == null || part.effect == null) return;
            part.effect.startTime = curMinSeconds;
            part.effect.endTime = curMaxSeconds;
            String type = "";

            if (part.effect.type == VideoEffect.EFFECT_TYPE_GHOST) {
                type = "鬼畜";
            } else if (part.effect.type == VideoEffect.EFFECT_TYPE_SLOW) {
                type = "慢动作";
            }

            selectTip.setText(String.format(
                    EffectPanelView.this.getViewContext().getResources().getString(R.string.label_video_effect),
                    type, formatSeconds(curMaxSeconds - curMinSeconds)));
            // Only a finished drag moves the player, and it seeks to the start of the part's clip
            // range, not to the effect start.
            if (playerHolder != null) {
                playerHolder.seekTo(part.rangStartTime);
            }
        }

        @Override
        public void onClipMoving(VideoCliperView cliperView, long curMinSeconds, long curMaxSeconds) {
            VideoPart part = (VideoPart) cliperView.getTag(EffectPanelView.this.cliperView.getId());
            if (part == null || part.effect == null) return;
            part.effect.startTime = curMinSeconds;
            part.effect.endTime = curMaxSeconds;
            String type = "";

            if (part.effect.type == VideoEffect.EFFECT_TYPE_GHOST) {
                type = "鬼畜";
            } else if (part.effect.type == VideoEffect.EFFECT_TYPE_SLOW) {
                type = "慢动作";
            }

            selectTip.setText(String.format(
                    EffectPanelView.this.getViewContext().getResources().getString(R.string.label_video_effect),
                    type, formatSeconds(curMaxSeconds - curMinSeconds)));
        }

        // Reads timeStrip as milliseconds. valueOf with scale 3 divides by 1000, and setScale(1,
        // DOWN) cuts to one decimal without rounding up, so 12345 becomes 12.3 and then "12.3s".
        private String formatSeconds(long timeStrip) {
            BigDecimal b = BigDecimal.valueOf(timeStrip, 3);
            float orgSec = b.setScale(1, RoundingMode.DOWN).floatValue();
            return orgSec + "s";
        }
    };
    /**
     * Source of the draft whose parts the panel lists; the panel also selects parts in it and
     * seeks it.
     */
    private GlSurfacePlayerHolder playerHolder;

    public EffectPanelView(ViewStub viewStub, GlSurfacePlayerHolder playerHolder) {
        super(viewStub);
        this.playerHolder = playerHolder;
    }

    @Override
    protected void onViewBound() {
        // On KITKAT and later the fit view is given the status bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fitView = findView(R.id.sg_effect_fit_view);
            ViewGroup.LayoutParams params = fitView.getLayoutParams();
            int height = ResizeLayoutView.getStatusBarHeight(getViewContext());
            params.height = height;
            fitView.setLayoutParams(params);
        }

        findView(R.id.sg_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes the panel through toggleBottom and then calls
                // setLooperCurrentVideo2(false) on the player.
                toggleBottom();
                if (playerHolder != null) playerHolder.setLooperCurrentVideo2(false);
            }
        });
        topBar = findView(R.id.sg_layout_top);
        bottomLayout = findView(R.id.sg_layout_bottom);
        nullTip = findView(R.id.sg_tv_effect_null);
        selectTip = (TextView) findView(R.id.sg_tv_select_tip);

        effectList = (RecyclerView) findView(R.id.sg_rv_effect);
        partList = (RecyclerView) findView(R.id.sg_rv_video_part);
        cliperView = (VideoCliperView) findView(R.id.sg_cv);
        cliperView.setOnVideoCliperCallback(cliperCallback);

        LinearLayoutManager manager = new LinearLayoutManager(getViewContext(), LinearLayoutManager.HORIZONTAL, false);
        effectList.setLayoutManager(manager);

        LinearLayoutManager partLayoutManager = new LinearLayoutManager(getViewContext(), LinearLayoutManager.HORIZONTAL, false);
        partList.setLayoutManager(partLayoutManager);

        partList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) != 0) {
                    // Converts 7 dp to pixels for the screen density. No gap is added when the position
                    // is 0.
                    outRect.left = DensityUtils.dpToPx(getViewContext(), 7f);
                }
            }
        });

        effectAdapter = new TimeEffectAdapter(getViewContext());
        // Order matters: showPartEffect treats index 0 as the default item. The ghost and slow
        // items carry a tip with a "0s" length until the clipper reports a range.
        ArrayList<VideoEffectItem> effectItems = new ArrayList<>();
        effectItems.add(new VideoEffectItem(getString(R.string.time_effect_default),
                R.drawable.sg_time_effect_frame_default, VideoEffect.Builder.create()
                .withType(VideoEffect.EFFECT_TYPE_DEFAULT).build()));

        effectItems.add(new VideoEffectItem(getString(R.string.time_effect_repeat),
                R.drawable.sg_time_effect_frame_repeat, VideoEffect.Builder.create()
                .withType(VideoEffect.EFFECT_TYPE_GHOST)
                        .withTip(String.format(getViewContext().getResources().getString(R.string.label_video_effect), "鬼畜", "0s"))
                .build()));

        effectItems.add(new VideoEffectItem(getString(R.string.time_effect_slow),
                R.drawable.sg_time_effect_frame_slow, VideoEffect.Builder.create()
                .withType(VideoEffect.EFFECT_TYPE_SLOW)
                        .withTip(String.format(getViewContext().getResources().getString(R.string.label_video_effect), "慢动作", "0s"))
                .build()));
        effectAdapter.setItems(effectItems);
        effectList.setAdapter(effectAdapter);

        partAdapter = new VideoPartAdapter(getViewContext());
        partAdapter.setTimeEffectMode(true);

        // getVideoParts returns the draft's own list field, which is null when the draft has no
        // parts.
        partAdapter.setItems(playerHolder.getVideoClipDraft().getVideoParts());
        partAdapter.setOnlyUseSelect(true);

        partList.setAdapter(partAdapter);

        partAdapter.setPartActionListener(new VideoPartAdapter.PartActionListener() {
            @Override
            public void onPartSelected(VideoPart videoPart, int selectIndex) {
                playerHolder.selectVideoPart(selectIndex);
                if (videoPart != null) {
                    effectAdapter.setCanUseRelative(isLongPart(videoPart));
                    long cacheTime = videoPart.partEndTime - videoPart.partStartTime;
                    if (cacheTime >= 1000) {
                        effectList.setVisibility(View.VISIBLE);
                        nullTip.setVisibility(View.GONE);
                        showPartEffect(videoPart);
                    } else {
                        effectList.setVisibility(View.INVISIBLE);
                        nullTip.setVisibility(View.VISIBLE);
                        topBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    effectList.setVisibility(View.INVISIBLE);
                    nullTip.setVisibility(View.VISIBLE);
                    topBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPartDeleted(VideoPart videoPart) {

            }

            @Override
            public void onPartMoved(int fromIndex, int toIndex) {
            }
        });
        partAdapter.selectPosition(0);

        effectList.addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                // Clicking the effect that is already selected does nothing.
                if (effectAdapter.getSelectedPosition() != position) {
                    VideoEffectItem item = (VideoEffectItem) effectAdapter.getItem(position);
                    if (item != null) {
                        int itemIndex = partAdapter.getSelectedPosition();
                        VideoPart part = (VideoPart) partAdapter.getItem(itemIndex);
                        // 短片段不可以使用慢动作。
                        if (!isLongPart(part) && item.effect != null && item.effect.type == VideoEffect.EFFECT_TYPE_SLOW) {
                            // A refused slow effect leaves part.effect as it was and shows nothing
                            // new.
                            ToastUtils.showAt("原始片段时长少于5秒不能使用慢动作", 0, DensityUtils.dpToPx(getViewContext(), 52f));
                        } else {
                            if (part != null) {
                                // The part gets its own VideoEffect built from the list item's
                                // type and tip, so range edits from the clipper stay with this
                                // part.
                                part.effect = VideoEffect.Builder.create()
                                        .withType(item.effect.type)
                                        .withTip(item.effect.selectTip)
                                        .build();
                            }
                            // Choosing the default item also gives the part an effect, of the
                            // default type, and showPartEffect responds by hiding the top bar.
                            showPartEffect(part);
                        }
                    }
                }
            }
        });
    }

    /**
     * A null effect and a default-type effect are handled the same way: item 0 is selected and the
     * top bar hidden. For any other type the loop finds the first non-default item of the same
     * type, opens the top bar and loads the part into the clipper. If no item matches, nothing
     * changes.
     */
    private void showPartEffect(VideoPart videoPart) {
        if (videoPart == null) return;
        if (videoPart.effect == null) {
            effectAdapter.selectPart(0);
            topBar.setVisibility(View.INVISIBLE);
        } else if (videoPart.effect.type == VideoEffect.EFFECT_TYPE_DEFAULT) {
            effectAdapter.selectPart(0);
            topBar.setVisibility(View.INVISIBLE);
        } else {
            for (int i = 0; i < effectAdapter.getItemCount(); i++) {
                VideoEffectItem item = (VideoEffectItem) effectAdapter.getItem(i);
                if (item != null && item.effect.type != VideoEffect.EFFECT_TYPE_DEFAULT) {
                    // A cacheTime of 0 falls back to the part's length. For example, partStartTime
                    // 3000 and partEndTime 9000 give 6000.
                    long cacheTime = videoPart.cacheTime == 0 ? videoPart.partEndTime - videoPart.partStartTime : videoPart.cacheTime;
                    if (videoPart.effect.type == item.effect.type) {
                        effectAdapter.selectPart(i);
                        topBar.setVisibility(View.VISIBLE);
                        cliperView.setFixedEnabled(true);
                        // A freshly chosen effect still holds start and end -1 here, from
                        // VideoEffect's defaults, until a clipper callback writes real values.
                        cliperView.setClipRange(videoPart.rangStartTime, videoPart.rangEndTime);
                        cliperView.setEffectRange(videoPart.effect.startTime, videoPart.effect.endTime);
                        cliperView.loadVideo(videoPart.filePath, cacheTime);
                        // An empty tip keeps whatever text selectTip already shows.
                        if (!TextUtils.isEmpty(videoPart.effect.selectTip)) {
                            selectTip.setText(videoPart.effect.selectTip);
                        }
                        // This tag is what the clipper callbacks read to find which part's effect
                        // to update.
                        cliperView.setTag(cliperView.getId(), videoPart);

                        break;
                    }
                }
            }
        }

    }

    /**
     * The comparison is strict: a part of exactly 5000 ms counts as short. It reads part's fields
     * directly, so part must not be null.
     */
    private boolean isLongPart(VideoPart part) {
        return part.partEndTime - part.partStartTime > 5000;
    }

    /**
     * Saved when the panel hides and used when it shows again. Its false start means the first
     * show never forces the top bar visible.
     */
    private boolean wasTopVisible = false;

    public boolean isBottomVisible() {
        // Returns false before the views are bound, because bottomLayout is still null then.
        return bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE;
    }

    public void toggleBottom() {

        // The visibility checks below read view fields that are set only in onViewBound, so the
        // stub has to be bound first.
        inflateStub();

        if (isBottomVisible()) {
            // Records whether the top bar was open, so the next show can restore it.
            wasTopVisible = topBar.getVisibility() == View.VISIBLE;
            topBar.setVisibility(View.INVISIBLE);
            // The layout is set to GONE before the out animation starts; the dismiss listener
            // waits for that animation to end.
            bottomLayout.setVisibility(View.GONE);
            Animation hideAnimation = AnimationUtils.loadAnimation(getViewContext(), R.anim.sg_bottomdialog_out);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (dismissListener != null) {
                        dismissListener.onDone();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomLayout.startAnimation(hideAnimation);
            if (fitView != null) {
                // The alpha byte of 0xFFFFFF is zero, so the fit view's color becomes fully
                // transparent. The show branch sets 0x99000000, a translucent black.
                fitView.setBackgroundColor(0xFFFFFF);
            }
        } else {
            if (wasTopVisible) {
                topBar.setVisibility(View.VISIBLE);
            }
            bottomLayout.setVisibility(View.VISIBLE);

            if (partAdapter != null) {
                // Refreshes the part list so it picks up changes the draft's parts went through
                // while the panel was hidden.
                partAdapter.notifyDataSetChanged();
            }

            int curPartIndex = partAdapter.getSelectedPosition();

            // The range check skips re-showing the effect when no valid part is selected, for
            // example when the list is empty.
            if (curPartIndex >= 0 && curPartIndex < partAdapter.getItemCount()) {
                VideoPart videoPart = (VideoPart) partAdapter.getItem(curPartIndex);
                showPartEffect(videoPart);

                if (playerHolder != null) {
                    playerHolder.selectVideoPart(curPartIndex);
                }
            }
            Animation hideAnimation = AnimationUtils.loadAnimation(getViewContext(), R.anim.sg_bottomdialog_in);
            bottomLayout.startAnimation(hideAnimation);
            if (fitView != null) {
                fitView.setBackgroundColor(0x99000000);
            }
        }

    }


    public void setDismissListener(Callback listener) {
        dismissListener = listener;
    }
}
