/*
 * Runs the clip-editing panel of the video editor, inflated from a view stub: a horizontal strip
 * of video parts that can be selected, reordered by drag or by the arrow buttons, deleted, and
 * trimmed with a range clipper. Parts and their ranges live in the player holder's VideoClipDraft,
 * which the panel's actions read or write, and the clipper's callbacks write the chosen range
 * straight into the selected part. Reordering sets pendingChanges, so that commit merges the part
 * files on a worker thread before hiding the panel through toggle. Hiding runs the dismiss
 * listener once the exit animation ends, and showing selects the first playable part when the
 * enter animation finishes.
 */
package com.zaltatro.game.showguys.editvideo.clip;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.widgets.util.DensityUtils;
import com.zaltatro.game.showguys.app.ui.widgets.videoclipper.VideoCliperView;
import com.zaltatro.game.showguys.editvideo.DragCallback;
import com.zaltatro.game.showguys.editvideo.VideoPartAdapter;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.editvideo.entity.VideoPart;
import com.zaltatro.game.showguys.globle.Callback;
import com.zaltatro.game.showguys.ui.base.ViewStubHolder;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.widget.ListLoadingView1;
import com.zaltatro.showguys.framework.widget.ResizeLayoutView;
import com.zaltatro.showguys.video.videoutils.FfmpegCutMergeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class ClipPanel extends ViewStubHolder {
    private View clipLayout;
    private RecyclerView partRecyclerView;
    private VideoPartAdapter partAdapter;
    private GlSurfacePlayerHolder player;
    private TextView clipDurationText;
    private TextView durationTipsText;
    private VideoCliperView clipper;
    private ImageButton leftButton;
    private ImageButton rightButton;

    private Callback dismissListener;

    private Dialog loadingDialog;

    /**
     * Set by every reorder and cleared only after a successful merge; commit uses it to decide
     * between merging and simply closing.
     */
    private boolean pendingChanges = false;

    private boolean fromDraftPage = false;

    /**
     * Stays null until the first commit with changes from the draft page, which stores the draft's
     * earlier merged file here.
     */
    private String resultPath = null;

    /**
     * Each callback looks up the part that refreshSelection attached to the clipper as a tag under
     * the clipper's own id, so nothing is written before a part longer than one second has been
     * loaded.
     */
    private VideoCliperView.OnVideoCliperCallback clipCallback = new VideoCliperView.OnVideoCliperCallback() {

        @Override
        public void onVideoLoaded(VideoCliperView videoCliperView, long targetDuration, long startMs, long stopMs) {
            VideoPart vp = (VideoPart) clipper.getTag(clipper.getId());
            if (vp != null && clipDurationText != null) {
                // The label shows the part's full length and the selected range length, both
                // through formatSeconds.
                clipDurationText.setText(String.format(getViewContext().getResources().getString(R.string.label_video_clip),
                        formatSeconds(vp.partEndTime - vp.partStartTime), formatSeconds(stopMs - startMs)));
            }
        }

        @Override
        public void onClipMoving(VideoCliperView videoCliperView, long startMs, long stopMs) {
            VideoPart vp = (VideoPart) clipper.getTag(clipper.getId());
            if (vp != null) {
                // The range is written into the part while dragging, so the draft always holds the
                // latest handles even if the drag never finishes.
                vp.rangStartTime = startMs;
                vp.rangEndTime = stopMs;
                if (clipDurationText != null) {
                    clipDurationText.setText(String.format(getViewContext().getResources().getString(R.string.label_video_clip),
                            formatSeconds(vp.partEndTime - vp.partStartTime), formatSeconds(stopMs - startMs)));
                }
            }
        }

        @Override
        public void onClipFinished(
                VideoCliperView videoCliperView, long startMs, long stopMs) {

            VideoPart vp = (VideoPart) clipper.getTag(clipper.getId());
            if (vp != null) {
                vp.rangStartTime = startMs;
                vp.rangEndTime = stopMs;
                if (clipDurationText != null) {
                    clipDurationText.setText(String.format(getViewContext().getResources().getString(R.string.label_video_clip),
                            formatSeconds(vp.partEndTime - vp.partStartTime), formatSeconds(stopMs - startMs)));
                }
                // Only a finished drag moves playback, to the new range start; moving just updates
                // the range and the label.
                if (player != null) {
                    player.seekTo(startMs);
                }
            }
        }

        @Override
        public void onLoadFailed() {
            ToastUtils.show("视频加载失败，请重新尝试");
        }

    };

    /**
     * The player holder is the source of the draft and receives every part selection and deletion.
     */
    public ClipPanel(ViewStub viewStub, GlSurfacePlayerHolder playerHolder) {
        super(viewStub);
        this.player = playerHolder;
    }

    public void setFromDraftPage(boolean fromDraftPage) {
        this.fromDraftPage = fromDraftPage;
    }

    @Override
    protected void onViewBound() {
        // Pad the top by the status bar height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View fitView = findView(R.id.sg_effect_fit_view);
            ViewGroup.LayoutParams layoutParams = fitView.getLayoutParams();
            int statusBarHeight = ResizeLayoutView.getStatusBarHeight(getViewContext());
            layoutParams.height = statusBarHeight;
            fitView.setLayoutParams(layoutParams);
        }

        // All views come from the inflated stub, so the fields stay null until this runs;
        // isVisible relies on that.
        partRecyclerView = (RecyclerView) findView(R.id.sg_rv_video_part);
        clipLayout = findView(R.id.ll_clip);
        clipDurationText = (TextView) findView(R.id.clip_duration);
        clipper = (VideoCliperView) findView(R.id.video_seek_bar);
        clipper.setOnVideoCliperCallback(clipCallback);
        durationTipsText = (TextView) findView(R.id.video_duration_tips);
        findView(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });

        partRecyclerView.setLayoutManager(new LinearLayoutManager(getViewContext(), LinearLayoutManager.HORIZONTAL, false));
        partAdapter = new VideoPartAdapter(getViewContext());

        // The adapter is filled from the draft's part list, and reorders are applied to the draft
        // through moveClipPart.
        partAdapter.setItems(player.getVideoClipDraft().getVideoParts());
        partRecyclerView.setAdapter(partAdapter);

        // Adds a 7 dp gap to the left of every item except the first, so parts are spaced without
        // leading padding.
        partRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                          RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                if (pos != 0) {
                    outRect.left = DensityUtils.dpToPx(getViewContext(), 7.0F);
                }
            }

        });

        // Drag-to-reorder is handled by ItemTouchHelper with a DragCallback built on the adapter.
        DragCallback callback = new DragCallback(partAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(partRecyclerView);

        partAdapter.setPartActionListener(new VideoPartAdapter.PartActionListener() {
            @Override
            public void onPartSelected(VideoPart part, int position) {
                // Selecting a part then loads it into the player and the clipper through
                // refreshSelection.
                partAdapter.selectPosition(position);
                refreshSelection();
            }

            @Override
            public void onPartMoved(int from, int target) {
                // A drag only reorders the draft and marks changes; the merge waits for commit.
                moveClipPart(from, target);
            }

            @Override
            public void onPartDeleted(VideoPart part) {
                Log.d("setBackgroundAudio", "onItemOpted ");
                if (player != null) {
                    // Deletion is forwarded to the player holder, which owns the draft.
                    player.onVideoPartDeleted(part);
                }
            }
        });

        leftButton = (ImageButton) findView(R.id.sg_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movePrevious();
            }
        });
        rightButton = (ImageButton) findView(R.id.sg_right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveNext();
            }
        });

    }

    /**
     * Returns the draft's earlier merged file recorded on the first draft-page commit, or null
     * otherwise.
     */
    public String getResultPath() {
        return resultPath;
    }

    private void commit() {
        // Total length must be about three seconds, with a small tolerance
        if (player.getVideoClipDraft().totalDuration() < 3000 - 50) {
            ToastUtils.show("视频总时长不能少于3秒");
        } else {
            // Without changes there is nothing to merge, so the panel just stops looping and
            // closes.
            if (pendingChanges) {
                postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();

                        VideoClipDraft draft = player.getVideoClipDraft();
                        // By default the merge writes to a fresh part file path from the draft.
                        String resultFile = draft.newPartFilePath();
                        if (!TextUtils.isEmpty(draft.resultFile)) {
                            // The first commit from the draft page records the existing merged
                            // file as resultPath and merges into a new part file, so the earlier
                            // file is left untouched. Every later commit has resultPath set and
                            // overwrites draft.resultFile in place.
                            if (fromDraftPage && resultPath == null) {
                                resultPath = draft.resultFile;
                            } else {
                                resultFile = draft.resultFile;
                            }
                        }

                        // Concatenates the part files in current draft order into resultFile; this
                        // blocks the worker thread until it returns true or false.
                        boolean result = FfmpegCutMergeUtils.mergeVideo(
                                resultFile, toPaths(draft.getVideoParts()));
                        hideLoading();

                        if (result) {
                            // The draft's result file changes only on success, so a failed merge
                            // keeps the previous result.
                            draft.resultFile = resultFile;
                            // UI and state updates go back to the main thread; clearing
                            // pendingChanges there means a second commit without edits closes
                            // without merging again.
                            postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    player.setLooperCurrentVideo2(false);
                                    pendingChanges = false;
                                    toggle();
                                }
                            });
                        } else {
                            ToastUtils.show("处理失败，请重试");
                        }
                    }
                });

            } else {
                player.setLooperCurrentVideo2(false);
                toggle();
            }
        }
    }

    /**
     * Builds one path per part, in the same order as the draft, which fixes the order of the
     * merged video.
     */
    private String[] toPaths(ArrayList<VideoPart> items) {
        String[] paths = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            VideoPart item = items.get(i);
            Logger.log("ndk-log", "file " + item.filePath);
            paths[i] = item.filePath;
        }
        return paths;
    }

    private void moveClipPart(int from, int target) {
        player.getVideoClipDraft().moveVideoPart(from, target);
        pendingChanges = true;
    }

    private void moveNext() {
        int selectId = partAdapter.getSelectedPosition();
        // Moves only when a next slot exists: with 3 parts, index 1 moves to 2, while index 2 (the
        // last) does nothing.
        if (selectId <= partAdapter.getItemCount() - 2) {
            moveClipPart(selectId, selectId + 1);
            partAdapter.notifyDataSetChanged();
            // The selection follows the moved part to its new index.
            partAdapter.selectPosition(selectId + 1);
        }
    }

    private void movePrevious() {
        int selectId = partAdapter.getSelectedPosition();
        // Index 0 has no previous slot, so the first part stays put.
        if (selectId >= 1) {
            moveClipPart(selectId, selectId - 1);
            partAdapter.notifyDataSetChanged();
            partAdapter.selectPosition(selectId - 1);
        }
    }

    public boolean isVisible() {
        // Returns false before the stub is inflated, because clipLayout is still null then.
        return clipLayout != null && clipLayout.getVisibility() == View.VISIBLE;
    }

    public void setDismissListener(Callback dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void toggle() {
        // Inflating first guarantees clipLayout exists for both branches.
        inflateStub();
        if (isVisible()) {
            Animation animation = AnimationUtils.loadAnimation(getViewContext(), R.anim.sg_bottomdialog_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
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
            // The layout is hidden right after the exit animation starts, and the dismiss listener
            // fires only at the animation's end.
            clipLayout.startAnimation(animation);
            clipLayout.setVisibility(View.GONE);

        } else {
            // Made visible before the enter animation starts so the animation can be seen.
            clipLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getViewContext(), R.anim.sg_bottomdialog_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Selection and clipper loading wait for the animation to end, starting from
                    // the first part the adapter reports as playable.
                    partAdapter.selectPosition(partAdapter.findFirstPlayablePosition());
                    refreshSelection();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            clipLayout.startAnimation(animation);
        }
    }

    private void refreshSelection() {
        int selectedId = partAdapter.getSelectedPosition();
        // The player switches to the selected index before the clipper is updated.
        player.selectVideoPart(selectedId);
        VideoPart part = (VideoPart) partAdapter.getItem(selectedId);
        // Arrow buttons are disabled at the ends: left at index 0, right at the last index.
        leftButton.setEnabled(selectedId != 0);
        rightButton.setEnabled(selectedId != partAdapter.getItemCount() - 1);

        if (part != null) {
            long duration;
            // A zero stored duration falls back to the part's end minus its start time.
            if (part.duration == 0) {
                duration = part.partEndTime - part.partStartTime;
            } else {
                duration = part.duration;
            }
            // Parts of one second or less cannot be trimmed: for an 800 ms part the clipper is
            // hidden, the tip is shown, and the label uses the part's stored range.
            if (duration <= 1000) {
                clipper.setVisibility(View.GONE);
                durationTipsText.setVisibility(View.VISIBLE);
                if (clipDurationText != null) {
                    clipDurationText.setText(String.format(getViewContext().getResources().getString(R.string.label_video_clip),
                            formatSeconds(duration), formatSeconds(part.rangEndTime - part.rangStartTime)));
                }
            } else {
                clipper.setVisibility(View.VISIBLE);
                clipper.setFixedEnabled(false);
                // The range is set and the part tagged before loadVideo, so onVideoLoaded and the
                // drag callbacks find this part.
                clipper.setClipRange(part.rangStartTime, part.rangEndTime);
                clipper.setTag(clipper.getId(), part);
                clipper.loadVideo(part.filePath, duration);
                durationTipsText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posted to the main thread because commit calls it from the worker thread.
     */
    private void hideLoading() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void showLoading() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once, on first use, and reused for later commits; without
                // a context nothing is shown.
                if (loadingDialog == null) {
                    if (getViewContext() != null) {
                        ListLoadingView1 loadingView = new ListLoadingView1(getViewContext());
                        loadingDialog = new Dialog(getViewContext(), R.style.sg_style_full_screen_trans_dialog);
                        loadingDialog.setContentView(loadingView);
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                }

                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }
        });
    }

    // Milliseconds to seconds, rounded to one decimal
    private String formatSeconds(long timeStrip) {
        // Example: 1250 ms gives 1250, then 1.25 seconds, then HALF_UP to one decimal gives 1.3,
        // returned as "1.3"; 3000 ms gives "3.0".
        BigDecimal bdStrip = new BigDecimal(timeStrip).setScale(0, RoundingMode.HALF_UP);
        float orgSec = bdStrip.floatValue();
        float ret = orgSec / 1000.0f;
        BigDecimal b = new BigDecimal(ret);
        ret = b.setScale(1, RoundingMode.HALF_UP).floatValue();
        return "" + ret;
    }
}
