/*
 * Runs a camera screen that records a short video as a series of segments, optionally against a
 * song with scrolling lyrics. A draft read from the fragment arguments is handed to a
 * RecordController, and that controller's progress callbacks drive the progress bar, record
 * button, save button and delete button. When a song path is present, the music player is prepared
 * silent and paused, is seeked to the elapsed recorded time whenever a segment starts, and is
 * paused when a segment ends. onViewCreated must bind views, then attach listeners, then build the
 * recorder; onResume and onPause start and pause it, and onDestroyView releases it.
 */
package com.zaltatro.game.showguys.record;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.widgets.ItemClickListener;
import com.zaltatro.game.showguys.common.ui.ConfirmDialog;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.player.Player;
import com.zaltatro.game.showguys.player.PlayerFactory;
import com.zaltatro.game.showguys.player.PlayerType;
import com.zaltatro.game.showguys.picksong.entity.MusicEntity;
import com.zaltatro.game.showguys.record.filter.FilterAdapter;
import com.zaltatro.game.showguys.record.filter.FilterInfo;
import com.zaltatro.game.showguys.record.filter.FilterManager;
import com.zaltatro.game.showguys.record.recorder.Speed;
import com.zaltatro.game.showguys.record.widget.BlockProgressBar;
import com.zaltatro.game.showguys.record.widget.RecordButton;
import com.zaltatro.game.showguys.record.widget.SpeedSelectView;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.statistics.StatPackage;
import com.zaltatro.game.showguys.ui.base.BaseFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.util.DensityUtil;
import com.zaltatro.showguys.framework.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class RecordFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Wraps a non-null song in a fresh draft as its origin music; a null song yields a null draft,
   * which later gives a plain 15000 ms recording with no music or lyrics.
   */
  public static void start(Context context, MusicEntity entity) {
    VideoClipDraft draft = null;
    if (entity != null) {
      draft = new VideoClipDraft();
      draft.setOriginMusic(entity);
    }
    start(context, draft);
  }

  /**
   * The draft travels under "key_video_draft", the same key onCreate reads back; with a null draft
   * no bundle is passed at all.
   */
  public static void start(Context context, VideoClipDraft draft) {
    Bundle bundle = null;
    if (draft != null) {
      bundle = new Bundle();
      bundle.putParcelable("key_video_draft", draft);
    }
    ActivityNavigator.startActivity(context, RecordFragment.class, bundle);
  }

  TextView guideText;
  private GLSurfaceView cameraView;
  private RecordButton recordButton;
  private View backButton;
  private View flashButton;
  private View switchCameraButton;
  private View saveButton;
  private View beautyButton;
  private View beautyOkButton;
  private View filterButton;
  private View filterOkButton;
  private View countdownButton;
  private View recordLayout, beautyLayout, filterLayout;
  private View deleteButton;
  private TextView countdownText;
  private TextView beautyLevelText;
  private TextView tipsText;
  private BlockProgressBar progressBar;
  private NewLyricView lyricView;
  private SpeedSelectView speedView;
  private RecyclerView filterList;
  private SeekBar beautySeekBar;

  private Dialog countdownDialog;

  /**
   * Created only when the draft's origin music has a non-empty song path, so every use checks it
   * for null.
   */
  private Player musicPlayer;

  /**
   * Holds at most one running countdown; showCountdown stops any old one before replacing it, and
   * onDestroyView stops and clears it.
   */
  private ProgressTimer countDownTimer;

  /**
   * Set only by showLyric after a non-empty lyric path; the player's progress callback skips lyric
   * updates while it is null.
   */
  private LyricManager lyricController;

  /**
   * Null when the screen was opened without a song or draft.
   */
  private VideoClipDraft draft;

  /**
   * Created in initRecorder, so click, seek bar and filter handlers, which all dereference it,
   * rely on onViewCreated having run first.
   */
  private RecordController recorder;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing bundle leaves draft null, the no-music path in initRecorder.
    Bundle bundle = getArguments();
    if (bundle != null) {
      draft = bundle.getParcelable("key_video_draft");
    }
  }

  @Override
  protected void registerActions(ArrayList<String> receiveActionList) {
    super.registerActions(receiveActionList);

    receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE");
  }

  @Override
  protected void handleBroadcast(Context context, Intent data, String action) {
    super.handleBroadcast(context, data, action);

    // Any part of the app sending this local broadcast closes the recording screen.
    if (TextUtils.equals("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE", action)) {
      finishActivity();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.sg_fragment_camera, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are looked up before listeners are attached and before initRecorder, which reads the
    // seek bar and camera view.
    bindViews();
    bindListeners();
    initRecorder();
  }

  @Override
  public boolean canPopBack() {
    return true;
  }

  private void bindViews() {
    guideText = (TextView) findViewById(R.id.sg_tv_guidecamera);
    // The guide shows until the first recording starts; onRecordStart records that it was seen.
    guideText.setVisibility(UserSession.getPreferences().isCameraGuideShown() ? View.GONE : View.VISIBLE);
    recordButton = (RecordButton) findViewById(R.id.sg_btn_record);
    backButton = findViewById(R.id.sg_btn_back);
    flashButton = findViewById(R.id.sg_ll_flash);
    switchCameraButton = findViewById(R.id.sg_ll_switch);
    saveButton = findViewById(R.id.sg_btn_save);
    beautyButton = findViewById(R.id.sg_ll_beauty);
    countdownButton = findViewById(R.id.sg_ll_countdown);
    deleteButton = findViewById(R.id.sg_ll_delete);
    recordLayout = findViewById(R.id.sg_layout_record);
    beautyOkButton = findViewById(R.id.sg_btn_beauty_ok);
    filterButton = findViewById(R.id.sg_btn_filter);
    filterOkButton = findViewById(R.id.sg_btn_filter_ok);
    beautyLayout = findViewById(R.id.sg_layout_beauty);
    filterLayout = findViewById(R.id.sg_layout_filter);
    speedView = (SpeedSelectView) findViewById(R.id.sg_speed);
    tipsText = (TextView) findViewById(R.id.sg_camera_tips);
    progressBar = (BlockProgressBar) findViewById(R.id.sg_top_progress);
    cameraView = (GLSurfaceView) findViewById(R.id.gl_camera);
    lyricView = (NewLyricView) findViewById(R.id.view_lyric);
    beautyLevelText = (TextView) findViewById(R.id.sg_tv_beauty_level);
    beautySeekBar = (SeekBar) findViewById(R.id.sg_beauty_seek_bar);
    filterList = (RecyclerView) findViewById(R.id.sg_rv_filter);
  }

  private void bindListeners() {
    backButton.setOnClickListener(this);
    flashButton.setOnClickListener(this);
    switchCameraButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    beautyButton.setOnClickListener(this);
    countdownButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);
    beautyOkButton.setOnClickListener(this);
    filterButton.setOnClickListener(this);
    filterOkButton.setOnClickListener(this);
    // Maps the recording speed to music playback rate: NORMAL plays at 1x, FAST at 0.5x, VERY_FAST
    // at 0.25x; with no music player the choice only goes to the recorder when a segment starts.
    speedView.addOnSpeedChangeListener(new SpeedSelectView.OnSpeedChangeListener() {
      @Override
      public void onSpeedChanged(Speed speed) {
        if (musicPlayer != null) {
          switch (speed) {
            case NORMAL:
              musicPlayer.setSpeed(1f);
              break;
            case FAST:
              musicPlayer.setSpeed(0.5f);
              break;
            case VERY_FAST:
              musicPlayer.setSpeed(0.25f);
              break;
          }
        }
      }
    });
    recordButton.addOnRecordListener(new RecordButton.OnRecordListener() {
      @Override
      public void onRecordStart() {
        // Hides the guide and saves the flag in a posted runnable, while the segment itself starts
        // at once with the currently selected speed.
        post(new Runnable() {
          @Override
          public void run() {
            UserSession.getPreferences().setCameraGuideShown();
            guideText.setVisibility(View.GONE);
          }
        });
        recorder.startSegment(speedView.getSpeed());
        setRecordingState(true);
        StatPackage.create().setPosition(10001).setAction(10002).send();
      }

      @Override
      public void onRecordStop() {
        setRecordingState(false);
        // Stopping only stops the recorder's timer; the segment bookkeeping and UI reset arrive
        // later through onSegmentAdded or onFinish.
        recorder.stopTimer();
      }
    });
    beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        recorder.setBeautyLevel(progress);
        // The same value is both applied to the recorder and shown as text, e.g. progress 40 shows
        // "40".
        beautyLevelText.setText("" + progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    filterList.addOnItemTouchListener(new ItemClickListener() {
      @Override
      public void onItemClick(RecyclerView.ViewHolder vh, int position) {
        // Each item view carries its FilterInfo as a tag; a clear entry removes the filter by
        // passing a null source, otherwise the entry's source path is used.
        FilterInfo info = (FilterInfo) vh.itemView.getTag();
        Logger.log("addOnItemTouchListener  " + info);
        if (info != null) {
          if (info.clear) {
            recorder.setFilterSource((String) null);
          } else {
            recorder.setFilterSource(info.srcPath);
          }
        }
        ((FilterAdapter) filterList.getAdapter()).selectPosition(position);
      }
    });
  }

  /**
   * Hides the editing controls while recording so they cannot be used mid-segment, and shows the
   * delete button only when not recording; leaving recording also resets the record button.
   */
  private void setRecordingState(boolean isRecording) {
    backButton.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
    switchCameraButton.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
    flashButton.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
    beautyButton.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
    countdownButton.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
    speedView.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
    tipsText.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
    deleteButton.setVisibility(!isRecording ? View.VISIBLE : View.INVISIBLE);
    if (!isRecording) {
      recordButton.resetRecord();
    }
  }

  @Override
  public void onClick(View v) {
    if (v == backButton) {
      // With segments recorded, leaving goes through a confirmation dialog, which discards them on
      // confirm.
      if (recorder.hasSegments()) {
        confirmExit();
      } else {
        onBackPressed();
      }
    } else if (v == beautyButton) {
      beautyLayout.setVisibility(View.VISIBLE);
      recordLayout.setVisibility(View.GONE);
    } else if (v == flashButton) {
      // Flash toggles only on the rear camera; on the front camera a tap does nothing, and the
      // selected state tracks whether the light was turned on.
      if (!recorder.getCamera().isFacingFront()) {
        if (flashButton.isSelected()) {
          flashButton.setSelected(false);
          recorder.getCamera().closeFlashLight();
        } else {
          flashButton.setSelected(true);
          recorder.getCamera().openFlashLight();
        }
      }
    } else if (v == switchCameraButton) {
      // Leaving the rear camera clears the flash indicator, since the flash is not used on the
      // front camera.
      if (!recorder.getCamera().isFacingFront()) {
        flashButton.setSelected(false);
      }
      recorder.getCamera().toggleCamera();
    } else if (v == saveButton) {
      recorder.toggleRecording();
    } else if (v == countdownButton) {
      // Close to the 15000 ms cap (14950 ms or more already in the draft), the countdown is
      // skipped and recording toggles at once instead.
      if(draft != null && draft.totalDuration() >= 14950L){
        recorder.toggleRecording();
        return;
      }
      showCountdown();
    } else if (v == deleteButton) {
      if (recorder.hasSegments()) {
        confirmDeleteLast();
      }
    } else if (beautyOkButton == v) {
      beautyLayout.setVisibility(View.GONE);
      recordLayout.setVisibility(View.VISIBLE);
    } else if (filterButton == v) {
      filterLayout.setVisibility(View.VISIBLE);
      recordLayout.setVisibility(View.GONE);
    } else if (filterOkButton == v) {
      filterLayout.setVisibility(View.GONE);
      recordLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds the filter list and recorder, then sets the total duration: 15000 ms without a song, or
   * min(15000, song length) once the player is prepared.
   */
  private void initRecorder() {
    initFilterList();
    beautyLevelText.setText("" + beautySeekBar.getProgress());
    // The recorder is given the draft and reports progress through recorderListener, whose
    // callbacks update the views.
    recorder = new RecordController(getActivity(), draft);
    recorder.setSurfaceView(cameraView);
    recorder.addTimerListener(recorderListener);
    if (draft != null && draft.getOriginMusic() != null) {
      showLyric(draft.getOriginMusic().rangeStart, draft.getOriginMusic().rangeEnd, draft.getOriginMusic().lyricPath);
      // Lyric time is the song's range start plus the player's position, e.g. range start 30000
      // and position 2500 put lyrics at 32500.
      final long startInit = draft.getOriginMusic().rangeStart;
      if (!TextUtils.isEmpty(draft.getOriginMusic().songPath)) {
        musicPlayer = PlayerFactory.create(PlayerType.IJK_PLAYER);
        musicPlayer.reset();
        // Volume starts at zero so the player stays silent until the first seek completes and
        // playback is meant to begin.
        musicPlayer.setVolume(0f, 0f);
        musicPlayer.setOnPreparedListener(new Player.PreparedListener() {
          @Override
          public void onPrepared(Player mp) {
            // A 8000 ms song gives an 8000 ms limit, a 30000 ms song is capped at 15000 ms; the
            // player is paused here and waits for a segment to start.
            final long maxtime = Math.min(15000L, mp.getDuration());
            mp.pause();
            recorder.setTotalDuration(maxtime);
          }
        });
        musicPlayer.setOnSeekCompleteListener(new Player.SeekCompleteListener() {
          @Override
          public void onSeekComplete(Player mp) {
            Logger.log("addOnItemTouchListener  onSeekComplete");
            // Each seek, issued when a segment starts, turns the sound up and resumes playback
            // from the recorded position.
            musicPlayer.setVolume(100f, 100f);
            mp.start();
          }
        });
        musicPlayer.setOnProgressListener(new Player.ProgressListener() {
          @Override
          public void onProgress(Player mp, float percent, long pos, long totalTime) {
            Logger.log("addOnItemTouchListener  setOnPlayProgressListener");
            if (lyricController != null) {
              lyricController.updatePosition(startInit + pos);
            }
          }
        });
        // A failed data source is only logged and prepare still runs, so the onPrepared limit is
        // never set and the total duration stays unset for this draft.
        try {
          musicPlayer.setDataSource(draft.getOriginMusic().songPath);
        } catch (IOException e) {
          e.printStackTrace();
        }
        musicPlayer.prepare();
      }
    } else {
      recorder.setTotalDuration(15000L);
    }
  }

  private void initFilterList() {
    // Two rows scrolling horizontally, filled with the filters from FilterManager.
    RecyclerView.LayoutManager manager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false);
    filterList.setLayoutManager(manager);
    FilterAdapter adapter = new FilterAdapter(getActivity());
    adapter.setItems(FilterManager.loadFilters());
    filterList.setAdapter(adapter);
  }

  private void showLyric(long startTime, long endTime, String lyricPath) {
    // Without a lyric file the lyric view keeps its layout visibility and lyricController stays
    // null.
    if (TextUtils.isEmpty(lyricPath)) {
      return;
    }
    try {
      // 歌词
      lyricController = LyricManager.getInstance();
      lyricView.setMaxRows(3);
      lyricView.setTextSize(DensityUtil.dpToPx(getActivity(), 16f));
      lyricView.setSlideLyricRowMargin(DensityUtil.dpToPx(getActivity(), 0f));
      lyricView.setFrontColor(getResources().getColor(R.color.color_b2000a));
      lyricView.setPlayLyricHighlightBgColor(0x00000000);
      // 歌词背景
      lyricView.setBackgroundColor(0x00000000);
      // 歌词背景高亮
      lyricView.setPlayLyricBgHighlight(true);
      // 触摸踞离消失
      lyricView.setIsTouchFadeMode(false);

      lyricController.setLyricView(lyricView);

      // 加载歌词
      LyricInfo lyricInfo = lyricController.loadLyric(lyricPath);
      // The view is made visible only when lyric data loaded; position and play range are set
      // either way.
      if (lyricInfo != null && lyricInfo.lyricData != null) {
        lyricController.setLyricData(lyricInfo.lyricData);
        lyricView.setLyricData(lyricInfo.lyricData);
        lyricView.setVisibility(View.VISIBLE);
      }
      lyricController.updatePosition(startTime);
      lyricView.setPlayRange(startTime, endTime);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with pauseRecording in onPause; both run on every resume and pause, including the
    // first resume after initRecorder.
    recorder.startRecording();
  }

  @Override
  public void onPause() {
    super.onPause();
    Logger.log("onPause");
    recorder.pauseRecording();
    if (musicPlayer != null) {
      musicPlayer.pause();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (countDownTimer != null) {
      countDownTimer.stop();
      countDownTimer = null;
    }
    if (countdownDialog != null) {
      countdownDialog.dismiss();
      countdownDialog = null;
    }
    if (recorder != null) {
      recorder.release();
    }
    if (musicPlayer != null) {
      musicPlayer.release();
    }
  }

  @Override
  public boolean onBackPressed() {
    if (recorder.isRecording()) {
      ToastUtils.show("正在录制中，请停止录制后再返回");
      return true;
    } else if (recorder.hasSegments()) {
      confirmExit();
      return true;

    } else {
      super.onBackPressed();
      return false;
    }
  }

  /**
   * The full-screen dialog and its large text view are built once and reused; a second call while
   * it is showing does nothing.
   */
  private void showCountdown() {
    if (countdownDialog == null) {
      countdownDialog = new Dialog(getActivity(), R.style.sg_style_full_screen_dialog);
      countdownDialog.setCancelable(false);
      countdownText = new TextView(getActivity());
      countdownText.setTextColor(getResources().getColor(R.color.color_ffffff));
      countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 150);
      countdownText.setGravity(Gravity.CENTER);

      WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
      countdownDialog.setContentView(countdownText, layoutParams);
    }
    if (!countdownDialog.isShowing()) {
      if (countDownTimer != null) {
        countDownTimer.stop();
        countDownTimer = null;
      }
      // Counts 3000 ms in 1000 ms steps, showing whole seconds by integer division, e.g. 3000
      // shows "3"; at the end the dialog closes and the record button starts recording.
      countDownTimer = new ProgressTimer(3000, 1000) {
        @Override
        protected void onStart(long totalTime) {
          if (countdownText != null) {
            countdownText.setText("" + totalTime / 1000);
          }
        }

        @Override
        protected void onTick(long remainingTime) {
          if (countdownText != null) {
            countdownText.setText("" + remainingTime / 1000);
          }
        }

        @Override
        protected void onFinish(long totalTime) {
          if (countdownDialog != null) {
            countdownDialog.dismiss();
          }
          recordButton.startRecording();
        }
      };
      countdownDialog.show();
      countDownTimer.start();
    }
  }

  private void confirmExit() {
    // Operate code 1 is passed in and checked again in the callback together with button 1 as the
    // confirm choice.
    final ConfirmDialog dialog = new ConfirmDialog(getContext(), "是否退出视频拍摄？", 1);
    dialog.setCallback(new ConfirmDialog.DialogCallback() {
      @Override
      public void onResult(int operate, int whichButton, Object extraData) {
        if (operate == 1 && whichButton == 1) {
          // All segments are discarded before the activity finishes.
          recorder.discardAllSegments();
          finishActivity();
        }
      }
    });
    CommonUtils.showDialogThrottled(getContext(), dialog);
  }

  private void confirmDeleteLast() {
    final ConfirmDialog dialog = new ConfirmDialog(getContext(), "是否删除上一个拍摄片段？", 1);
    dialog.setCallback(new ConfirmDialog.DialogCallback() {
      @Override
      public void onResult(int operate, int whichButton, Object extraData) {
        if (operate == 1 && whichButton == 1) {
          // Only the newest segment is removed; the UI updates through onLastSegmentRemoved.
          recorder.removeLastSegment();
        }
      }
    });
    CommonUtils.showDialogThrottled(getContext(), dialog);
  }

  /**
   * Bridges recorder timer events to the UI; current and total are the recorded and maximum
   * durations the progress bar and record button both display.
   */
  private RecordController.RecordProgressListener recorderListener = new RecordController.RecordProgressListener() {
    /**
     * 录制开始
     * @param timer 定时器
     */
    @Override
    public void onStart(final CameraTimer timer) {
      if (musicPlayer != null) {
        // Seeking to the time already recorded keeps the song in step with the footage across
        // segments; playback resumes in onSeekComplete.
        musicPlayer.seekTo(timer.getElapsedTime());
      }
    }

    /**
     * 录制计时回调，更新UI
     * @param timer 定时器
     * @param current   当前时间
     * @param total 总时间
     */
    @Override
    public void onTick(final CameraTimer timer, final int current, final int total) {
      progressBar.setMax(total);
      progressBar.setProgress(current);
      recordButton.updateProgress(total, current);
      // Save appears only once the recorder reports its minimum duration has been reached.
      saveButton.setVisibility(recorder.hasMinimumDuration() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 删除最后一个录制的片段ui handler
     * @param timer 定时器
     * @param current   当前时间
     * @param total 总时间
     */
    @Override
    public void onLastSegmentRemoved(final CameraTimer timer, final int current, final int total) {
      Logger.log("tag onDeleteLastFragment " + current + "   " + total);
      // The last block mark is dropped before progress is redrawn, so the bar shows the remaining
      // segments only.
      progressBar.removeLastBlock();
      progressBar.setMax(total);
      progressBar.setProgress(current);
      recordButton.updateProgress(total, current);
      saveButton.setVisibility(recorder.hasMinimumDuration() ? View.VISIBLE : View.INVISIBLE);
      // Delete hides once the last remaining segment has been removed.
      deleteButton.setVisibility(!recorder.hasSegments() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 停止一个录制的片段ui handler
     * @param timer 定时器
     * @param current   当前时间
     * @param total 总时间
     */
    @Override
    public void onSegmentAdded(final CameraTimer timer, final int current, final int total) {
      Logger.log("tag onStop " + current + "   " + total);
      progressBar.setMax(total);
      progressBar.setProgress(current);
      // The current progress is marked as a segment boundary on the bar, and the music is paused
      // until the next segment's seek.
      progressBar.markBlock();
      recordButton.updateProgress(total, current);
      speedView.setVisibility(View.VISIBLE);
      tipsText.setVisibility(View.VISIBLE);
      deleteButton.setVisibility(recorder.hasSegments() ? View.VISIBLE : View.INVISIBLE);
      saveButton.setVisibility(recorder.hasMinimumDuration() ? View.VISIBLE : View.INVISIBLE);
      setRecordingState(false);
      if (musicPlayer != null) {
        musicPlayer.pause();
      }
    }

    @Override
    public void onSegmentsCleared(final CameraTimer timer, final int current, final int total) {
      progressBar.clearBlocks();
      progressBar.setMax(total);
      progressBar.setProgress(current);
      recordButton.updateProgress(total, current);
      // After clearing, neither save nor delete applies, so both hide without asking the recorder.
      saveButton.setVisibility(View.INVISIBLE);
      deleteButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFinish(CameraTimer timer) {
      // Reaching the limit fills both progress views to their maximum regardless of the last tick
      // value.
      progressBar.setProgress(progressBar.getMax());
      recordButton.updateProgress(recordButton.getMax(), recordButton.getMax());
      deleteButton.setVisibility(recorder.hasSegments() ? View.VISIBLE : View.INVISIBLE);
      saveButton.setVisibility(recorder.hasMinimumDuration() ? View.VISIBLE : View.INVISIBLE);
      Logger.log("onFinish()");
      setRecordingState(false);
    }
  };
}
