/*
 * Shows one user's works as a grid in VideoGridFragment mode 1, with a possible placeholder item
 * (video type 1) at position 0. onVideosLoaded and removeFirstPlaceholder manage that placeholder,
 * and it can never be deleted. The logged-in owner can long-press an item to open a ConfirmDialog.
 * A confirmed request 1 removes the item, reports the new count through VideoCountListener and
 * sends the delete request. onItemClick posts a WorksCount event only when the reported size
 * changes.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.common.ui.ConfirmDialog;
import com.zaltatro.game.showguys.holder.WorksCount;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment2 extends VideoGridFragment implements ConfirmDialog.DialogCallback, VideoGridFragment.OnItemClickListener, VideoGridFragment.OnItemLongClickListener {
	ConfirmDialog deleteDialog;
	long userId;
	private VideoCountListener listener;
	/**
	 * The last size posted as a WorksCount event, so a repeated size does not post again.
	 */
	int cachedVideoCount = 0;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	@Override
	protected int getMode() {
		// Mode 1 is handed to the grid base class.
		return 1;
	}

	public void setListener(VideoCountListener listener) {
		this.listener = listener;
	}

	/**
	 * Any old placeholder at the front is replaced by the first loaded entity alone, and the
	 * adapter is told how many entries arrived. For example, a list of 3 sets the draft size to 3
	 * but inserts one item at position 0. Nothing happens while the adapter is null.
	 */
	public void onVideosLoaded(ArrayList<VideoEntity> videoEntities) {
		if (videoEntities != null && videoEntities.size() > 0) {
			if(adapter != null) {
				List<VideoEntity> videos = adapter.getItems();
				if(videos != null && videos.size() > 0) {
					// video type 1 marks the placeholder item
					if(videos.get(0).getVideoType() == 1) {
						adapter.removeItemAt(0);
					}
				}
				VideoEntity videoEntity = videoEntities.get(0);
				adapter.setDraftSize(videoEntities.size());
				adapter.addItemAt(0, videoEntity);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void removeFirstPlaceholder() {
		if(adapter != null) {
			List<VideoEntity> videoEntities = adapter.getItems();
			if(videoEntities != null && videoEntities.size() > 0) {
				VideoEntity videoEntity = videoEntities.get(0);
				if(videoEntity.getVideoType() == 1) {
					adapter.removeItemAt(0);
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		User user = UserSession.getPreferences().getUser();
		// Long-press delete is enabled only when setUserId was called with the logged-in user's id
		// before the view was created; plain clicks are always handled.
		if(user != null && userId == user.getUserId()) {
			setLongClickListener(this);
		}
		setClickListener(this);
	}

	/**
	 * One dialog is created and reused. Its message, tag and request code are set on every call,
	 * so each prompt carries the video that was just pressed.
	 */
	private void showConfirmDialog(int requestCode, String message, Object tag) {
		if(deleteDialog == null) {
			deleteDialog = new ConfirmDialog(getContext(), message, requestCode);
			deleteDialog.setTag(tag);
			deleteDialog.setCallback(this);
		}
		deleteDialog.setMessage(message);
		deleteDialog.setTag(tag);
		deleteDialog.setRequestCode(requestCode);
		CommonUtils.showDialogThrottled(getContext(), deleteDialog);
	}

	@Override
	public void onItemLongClick(int position, View v) {
		// Negative positions and the placeholder do not open the delete prompt.
		if(position >= 0) {
			VideoEntity video = (VideoEntity) adapter.getItem(position);
			if(video != null && video.getVideoType() != 1) {
				showConfirmDialog(1, getString(R.string.sg_delete_onevideo_alert), video);
			}
		}
	}

	@Override
	public void onResult(int requestCode, int result, Object tag) {
		switch(requestCode) {
		case 1:
			if(result == 1) {
				int position = 0;
				if(tag != null) {
					// The tag is the long-pressed video; its current position is looked up. Without a tag, position 0 is used.
					List<VideoEntity> items = adapter != null ? adapter.getItems() : null;
					// indexOf returns -1 when the video has left the list since the prompt opened,
					// and the range check below then skips the deletion.
					position = items != null ? items.indexOf(tag) : -1;
				}

				VideoEntity videoEntity = null;
				if(adapter != null) {
					int datasize = adapter.getItemCount();
				    if (position >= 0 && position < datasize) {
                        videoEntity = (VideoEntity) adapter.getItem(position);
                        if (videoEntity != null && videoEntity.getVideoType() != 1) {
                            videoEntity = (VideoEntity) adapter.removeItemAt(position);
                            if (listener != null) {
                                // The listener gets the adapter's item count after the removal.
                                listener.onVideoCountChanged(adapter.getItemCount());
                            }
                        } else {
                            videoEntity = null;
                        }
                    }
				}

				if(videoEntity != null) {
					int videoId = videoEntity.getVideoId();
					// The id is sent as a decimal string after the item has already been taken out
					// of the list.
					ShowGuysApi.deleteVideo("" + videoId, null);
				}
			}
			break;
		}
	}

	public interface VideoCountListener {
		public void onVideoCountChanged(int videoNum);
	}

	@Override
	public void onItemClick(int size) {
		// Reporting the same size twice in a row posts a single event; for example, 4 then 4 posts
		// once, and a following 5 posts again.
		if (cachedVideoCount != size) {
			cachedVideoCount = size;
			EventBus.getDefault().post(new WorksCount(cachedVideoCount));
		}
	}

	public void refreshList() {
		// Empties the grid; the adapter must already exist, so this is only valid after the base
		// fragment has created it.
		adapter.clearItems();
	}
}
