/*
 * Serves a video detail view: it pages a user's video list, loads one video's detail, deletes a
 * video and reads a draft count, passing each result to the view. View updates for the list, the
 * detail and the deletion are posted through MainThread. The count and the list error path call
 * the view directly.
 */
package com.zaltatro.game.showguys.personalHome.presenter;

import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.contract.VideoContract;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.util.MainThread;

import java.util.ArrayList;

public class VideoPresenter implements VideoContract.DetailCallback {
    VideoContract.DetailView view;
    VideoContract.VideoPresenter model;

    public VideoPresenter(VideoContract.DetailView view, VideoContract.VideoPresenter model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadVideos(final int page, int pageSize, int userid, int videoId) {
        model.loadVideoList( page, pageSize, userid,videoId, new VideoContract.VideoListCallback() {
            @Override
            public void onSuccess(final ArrayList<VideoEntity> entities) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showVideos(page,entities);
                    }
                });
            }

            @Override
            public void onError(int code, String prompt) {
                // On a list error the toast is shown and onRefresh is called directly, not posted.
                ToastUtils.show(prompt);
                view.onRefresh();
            }
        });
    }

    @Override
    public void loadVideo(int videoId) {
        model.loadDetail(videoId, new VideoContract.VideoCallback() {
            @Override
            public void onSuccess(final VideoEntity videoEntity) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // showData gets 0 with the VideoEntity on success and 1 with the error
                        // prompt on failure; the view tells the two cases apart by the first
                        // argument.
                        view.showData(0, videoEntity);
                    }
                });
            }

            @Override
            public void onError(int code, final String prompt) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showData(1, prompt);
                    }
                });
            }
        });
    }

    @Override
    public void deleteVideo(int videoId) {
        model.deleteVideo(videoId, new VideoContract.DeleteCallback() {
            @Override
            public void onSuccess() {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Deletion reuses showError for both outcomes: 0 with a fixed success
                        // message, 1 with the model's prompt.
                        view.showError(0, "视频删除成功");
                    }
                });
            }

            @Override
            public void onError(int code, final String prompt) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showError(1, prompt);
                    }
                });
            }
        });
    }

    @Override
    public void loadVideoCount() {
        // Only onCount is implemented, and the size is shown directly, without MainThread.post.
        model.loadDraftCount(new VideoContract.CountCallback() {
            @Override
            public void onCount(int size) {
                view.showCount(size);
            }
        });
    }
}
