/*
 * Lists saved video drafts, opens a tapped draft in the editor, and deletes one draft or all of
 * them after a confirmation. Loading goes through DraftPresenter and DraftModel. showDrafts only
 * stores the list and sends message 0, and onHandleMessage then renders it or shows the empty or
 * failed tip. Deletion first changes the adapter, then sends a message carrying the draft or a
 * cache directory to handleWorkerMessage, which removes the database rows and files. Local
 * broadcasts replace an updated draft in place, or reload the whole list after a video is made.
 */
package com.zaltatro.game.showguys.draft.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.common.ui.ConfirmDialog;
import com.zaltatro.game.showguys.common.widgets.LoadingTipsView;
import com.zaltatro.game.showguys.data.db.dao.VideoDraftDao;
import com.zaltatro.game.showguys.draft.contract.DraftContract;
import com.zaltatro.game.showguys.draft.model.DraftModel;
import com.zaltatro.game.showguys.draft.presenter.DraftPresenter;
import com.zaltatro.game.showguys.editvideo.VideoEditFragment;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.editvideo.entity.VideoPart;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.util.DensityUtil2;
import com.zaltatro.showguys.framework.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;

/**
 * 草稿箱界面
 */
public class DraftFragment extends BaseTitleFragment implements View.OnClickListener, DraftContract.View2, ConfirmDialog.DialogCallback, LoadingTipsView.TipsListener {

    RecyclerView recyclerView;
    LoadingTipsView tipsView;
    LinearLayout deleteButton;

    /**
     * One dialog serves both confirmations, and showConfirmDialog rewrites its message, request
     * code and tag before each show.
     */
    ConfirmDialog dialog;
    DraftAdapter adapter;

    /**
     * Set by showDrafts and consumed by the next case-0 message in onHandleMessage, which empties
     * it and resets it to null.
     */
    ArrayList<VideoClipDraft> drafts;
    /**
     * Marks that showDrafts ran since the last render. A case-0 message that finds drafts null
     * then shows the failed tip once instead of doing nothing.
     */
    boolean draftsPending;

    DraftContract.Presenter presenter;

    /**
     * Request codes given to the dialog and matched in onResult.
     */
    private final int deleteOneRequest = 0;
    private final int clearAllRequest = 1;

    private final int deleteOneResult = 0;
    private final int clearAllResult = 1;

    private final int dialogRequest = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.sg_fragment_draft;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) findViewById2(R.id.sg_recycleview);
        this.tipsView = (LoadingTipsView) findViewById2(R.id.sg_loadingtips);
        this.tipsView.setLoadingTipsListener(this);
        this.deleteButton = (LinearLayout) findViewById2(R.id.sg_ll_delete);
        this.deleteButton.setVisibility(View.VISIBLE);
        this.deleteButton.setOnClickListener(this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.adapter = new DraftAdapter(getContext());
        this.recyclerView.setAdapter(adapter);
        this.getTitleView().setText("草稿");
        // The DraftPresenter constructor already calls setPresenter with this object, so both
        // assignments store the same presenter.
        this.presenter = new DraftPresenter(this, new DraftModel());
        this.presenter.loadDrafts();
        // The loading tip stays until a case-0 message hides it or replaces it with the empty or
        // failed tip.
        this.tipsView.showLoading();
    }

    /**
     * Rendering is deferred to onHandleMessage through message 0 rather than done here.
     */
    @Override
    public void showDrafts(ArrayList<VideoClipDraft> drafts) {
        this.drafts = drafts;
        this.draftsPending = true;
        this.sendEmptyMessage(0);
    }

    @Override
    protected void registerActions(ArrayList<String> receiveActionList) {
        super.registerActions(receiveActionList);
        // A draft update replaces one row, and a finished video creation reloads the list.
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_UPDATE_VIDEODRAFT");
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent, String action) {
        super.handleBroadcast(context, intent, action);
        if (TextUtils.equals("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_UPDATE_VIDEODRAFT", action)) {
            // The matching row is replaced by hash key. A draft that is not already listed is
            // ignored.
            VideoClipDraft draft = intent.getParcelableExtra("draft");
            if (draft != null) {
                this.adapter.updateDraft(draft);
            }
        } else if (TextUtils.equals("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE", action)) {
            // Reloads the full list through the presenter, and the result arrives later through
            // showDrafts.
            if (this.presenter != null) {
                this.presenter.loadDrafts();
            }
        }
    }

    @Override
    public void setPresenter(DraftContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Case 0 deletes one draft's row, looked up by its config file path, along with its cache
     * directory. Case 1 calls deleteAll and removes the parent folder of the cache directory sent
     * by deleteFirstDraftDir. The bundle keys match the ones set by deleteDraft and
     * deleteFirstDraftDir.
     */
    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case 0:
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    VideoClipDraft draft = bundle.getParcelable("DRAFT_ENTITY");
                    if (draft != null) {
                        VideoDraftDao.getInstance().deleteByPath(draft.getConfigFilePath());
                        // The dao is closed right after each deletion, as DraftModel does after
                        // reading.
                        VideoDraftDao.getInstance().close3();
                        FileUtils2.deleteRecursive(draft.getCacheDir());
                    }
                }
                break;
            case 1:
                Bundle bundle2 = msg.getData();
                if (bundle2 != null) {
                    String cacheDir = bundle2.getString("CACHE_DIR");
                    VideoDraftDao.getInstance().deleteAll();
                    VideoDraftDao.getInstance().close3();
                    if (!TextUtils.isEmpty(cacheDir)) {
                        File file = new File(cacheDir);
                        // Removes the folder that contains the sent cache directory, so a path
                        // a/b/c deletes a/b with everything inside it.
                        FileUtils2.deleteRecursive(file.getParent());
                    }
                }
                break;
        }
    }

    /**
     * Case 0 renders the list from showDrafts. A non-empty list hides the tip, an empty one shows
     * the empty tip, and either one replaces all adapter items. If drafts is null while a
     * showDrafts call is pending, the failed tip is shown instead.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 0:
                if (adapter != null && drafts != null) {
                    if (drafts.size() > 0) {
                        tipsView.hide();
                    } else {
                        tipsView.showEmpty("没有更多草稿");
                    }
                    adapter.clearItems();
                    adapter.addItems(drafts);
                    drafts.clear();
                    // Resetting to null means a later case-0 message without a fresh showDrafts
                    // leaves the rendered list as it is.
                    drafts = null;
                    draftsPending = false;
                } else if (draftsPending) {
                    draftsPending = false;
                    tipsView.showFailed();
                }
                break;
        }
    }

    /**
     * A single-draft deletion needs result 1 and the row position as tag. For clear-all,
     * deleteFirstDraftDir must run before clearItems, because it reads the cache directory from
     * item 0.
     */
    @Override
    public void onResult(int requestCode, int result, Object tag) {
        switch (requestCode) {
            case deleteOneRequest:
                if (result == 1 && tag != null) {
                    // The tag is the Integer row index set in onLongClick, unboxed here.
                    int position = (int) tag;
                    this.deleteDraft(position);
                }
                break;
            case clearAllRequest:
                if (result == clearAllResult) {
                    this.deleteFirstDraftDir();
                    ((DraftAdapter) this.recyclerView.getAdapter()).clearItems();
                    ((DraftAdapter) this.recyclerView.getAdapter()).notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * The dialog is built on first use and then reused. Every call rewrites the message, request
     * code and tag, so onResult sees only the latest request.
     */
    private void showConfirmDialog(int requestCode, String message, Object tag) {
        if (dialog == null) {
            dialog = new ConfirmDialog(getContext(), message, requestCode);
            dialog.setTag(tag);
            dialog.setCallback(this);
        }
        dialog.setMessage(message);
        dialog.setRequestCode(requestCode);
        dialog.setTag(tag);
        CommonUtils.showDialogThrottled(getContext(), dialog);
    }

    /**
     * Asks for confirmation only when rows are listed; otherwise a toast says there are no drafts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_ll_delete:
                if (this.recyclerView.getAdapter().getItemCount() > 0) {
                    this.showConfirmDialog(clearAllRequest, "确认清空全部草稿？", null);
                } else {
                    ToastUtils.show("暂无草稿视频！");
                }
                break;
        }
    }

    /**
     * position is the index stored on the row at bind time, and the range check drops indexes past
     * the current end. The removed draft travels in a bundle under DRAFT_ENTITY to
     * handleWorkerMessage case 0.
     */
    private void deleteDraft(int position) {
        if (position >= 0 && position < recyclerView.getAdapter().getItemCount()) {
            VideoClipDraft draft = (VideoClipDraft) ((DraftAdapter) this.recyclerView.getAdapter()).removeItemAt(position);
            Bundle data = new Bundle();
            data.putParcelable("DRAFT_ENTITY", draft);
            Message deleteMsg = createMessage(0);
            deleteMsg.setData(data);
            deleteMsg.sendToTarget();
        }
    }

    /**
     * Sends item 0's cache directory as message 1, and handleWorkerMessage removes that
     * directory's parent folder. Nothing is sent when the list is empty or that draft has no cache
     * directory.
     */
    private void deleteFirstDraftDir() {
        if (this.recyclerView.getAdapter().getItemCount() > 0) {
            VideoClipDraft draft = (VideoClipDraft) ((DraftAdapter) this.recyclerView.getAdapter()).getItem(0);
            if (draft != null && !TextUtils.isEmpty(draft.getCacheDir())) {
                String cachedDir = draft.getCacheDir();
                Bundle data = new Bundle();
                data.putString("CACHE_DIR", cachedDir);
                Message deleteMsg = createMessage(1);
                deleteMsg.setData(data);
                deleteMsg.sendToTarget();
            }
        }
    }

    /**
     * Tapping the tip retries the load and shows the loading state again.
     */
    @Override
    public void onTipsClicked() {
        if (this.presenter != null) {
            this.presenter.loadDrafts();
            this.tipsView.showLoading();
        }
    }

    /**
     * 草稿列表适配器
     */
    class DraftAdapter extends BaseRecyclerAdapter {

        public DraftAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createDraftViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindDraft((DraftViewHolder) holder, position);
        }

        /**
         * The row is inflated without attaching it to the parent, since RecyclerView attaches rows
         * itself.
         */
        public DraftViewHolder createDraftViewHolder(ViewGroup parent, int viewType) {
            DraftViewHolder holder = null;
            holder = new DraftViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.sg_item_draft, parent, false));
            return holder;
        }

        /**
         * Scans rows in order, replaces the first draft with an equal hash key, and then refreshes
         * every row.
         */
        public void updateDraft(VideoClipDraft draft) {
            if (draft == null) {
                return;
            }
            for (int i = 0; i < this.getItemCount(); i++) {
                VideoClipDraft temp = (VideoClipDraft) getItem(i);
                if (temp != null && TextUtils.equals(draft.getHashKey(), temp.getHashKey())) {
                    items.set(i, draft);
                    this.notifyDataSetChanged();
                    return;
                }
            }
        }

        /**
         * The draft is stored on the row under sg_tag_cache for taps, and its position as the
         * plain tag for long presses. A null draft leaves the holder's other views as they were
         * last bound.
         */
        public void bindDraft(DraftViewHolder holder, int position) {
            if (items == null || items.size() <= 0) {
                return;
            }
            VideoClipDraft draft = (VideoClipDraft) getItem(position);
            holder.draftItem.setTag(R.id.sg_tag_cache, draft);
            holder.draftItem.setTag(position);
            if (draft != null) {
                holder.reVideoButton.setTag(position);
                holder.songName.setVisibility(View.VISIBLE);
                //优先显示歌曲信息中的歌名，没有歌曲信息时使用本地信息
                if (draft.getBgMusic() != null) {
                    if (draft.getBgMusic().name != null) {
                        holder.songName.setText(draft.getBgMusic().name);
                    } else {
                        holder.songName.setText("未知歌曲名");
                    }
                } else if (draft.getOriginMusic() != null) {
                    if (draft.getOriginMusic().name != null) {
                        holder.songName.setText(draft.getOriginMusic().name);
                    } else {
                        holder.songName.setText("未知歌曲名");
                    }
                } else {
                    holder.songName.setText("未知歌曲名");
                }
                // The thumbnail comes from the first valid part's file, with 10 dp rounded
                // corners. Without a part the image is cleared, so a reused holder does not keep
                // another draft's thumbnail.
                VideoPart part = draft.hasParts() ? draft.firstValidPart() : null;
                if (part != null) {
                    ImageLoader.loadRounded(holder.thumbView, part.filePath, DensityUtil2.dp2px(getContext(), 10.0F));
                } else {
                    holder.thumbView.setImageDrawable(null);
                }
            }
        }

        /**
         * Row taps open the tagged draft in the editor, and the re-record button opens song
         * picking. A long press asks for confirmation before deleting the row at its tagged
         * position.
         */
        class DraftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            TextView songName;
            LinearLayout reVideoButton;
            ImageView thumbView;
            View draftItem;
            LinearLayout songTitleLayout;

            public DraftViewHolder(View itemView) {
                super(itemView);
                this.songName = (TextView) itemView.findViewById(R.id.sg_tv_songname);
                this.reVideoButton = (LinearLayout) itemView.findViewById(R.id.sg_ll_revideo);
                this.reVideoButton.setOnClickListener(this);
                this.thumbView = (ImageView) itemView.findViewById(R.id.sg_iv_videothumb);
                this.draftItem = itemView.findViewById(R.id.sg_rl_draftitem);
                this.songTitleLayout = (LinearLayout) itemView.findViewById(R.id.sg_ll_draftsongtitle);
                this.draftItem.setOnClickListener(this);
                this.draftItem.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sg_ll_revideo:
                        //重新录歌
                        ActivityNavigator.openPickSongPage(getActivity());
                        break;
                    case R.id.sg_rl_draftitem:
                        // Reads the draft from the tag set in bindDraft.
                        VideoClipDraft draft = (VideoClipDraft) v.getTag(R.id.sg_tag_cache);
                        VideoEditFragment.openEditor(v.getContext(), draft, true);
                        break;
                }
            }

            @Override
            public boolean onLongClick(View v) {
                switch (v.getId()) {
                    case R.id.sg_rl_draftitem:
                        // The position set in bindDraft travels as the dialog tag and comes back
                        // in onResult.
                        int position = (int) v.getTag();
                        showConfirmDialog(deleteOneRequest, DraftAdapter.this.getString3(R.string.sg_delete_onevideo_alert), position);
                        break;
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        }
    }
}
