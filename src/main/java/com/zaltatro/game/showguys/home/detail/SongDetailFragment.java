/*
 * Shows one song's detail screen: a collapsing header with the song's name and picture, and below
 * it a three-column grid of video thumbnails. onCreate reads the song name, image and hash from
 * the fragment arguments. onViewCreated builds a SongPresenter bound to this view, wires up the
 * views in initViews and then asks the presenter for the song's comments. Video results come back
 * through showVideos and are added to the grid's adapter. Taps on back, share and favor are
 * handled in onClick.
 */
package com.zaltatro.game.showguys.home.detail;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.personalHome.lists.VideoThumbAdapter;
import com.zaltatro.game.showguys.home.contract.SongContract.SongPresenterApi;
import com.zaltatro.game.showguys.home.contract.SongContract.SongView;
import com.zaltatro.game.showguys.home.data.VideoModel;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.home.presenter.SongPresenter;
import com.zaltatro.game.showguys.home.widgets.ShareDialog;
import com.zaltatro.game.showguys.ui.base.BaseFragment;
import com.zaltatro.game.showguys.utils.AppBarStateChangeListener;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.widget.PressViews.PressLinearLayout;
import com.zaltatro.showguys.framework.widget.RoundImageView;
import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;

import java.util.ArrayList;

public class SongDetailFragment extends BaseFragment implements View.OnClickListener, SongView {

  /**
   * All three values come only from the fragment arguments and stay null when those are missing.
   */
  String songHash, songName, songImg;
  Toolbar toolbar;
  AppBarLayout appBarLayout;
  TextView titleView, songNameView;
  RoundImageView songImageView;

  CollapsingToolbarLayout collapsingLayout;
  ImageView shareButton, favorButton, backButton;

  IRecyclerView recyclerView;
  VideoThumbAdapter adapter;
  PressLinearLayout shareLayout, backLayout;

  SongPresenterApi presenter;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.sg_fragment_songdetail, container, false);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments the fields stay null; initViews then skips the empty name and image, and
    // songHash is passed on to the presenter as null.
    if (getArguments() != null) {
      songName = getArguments().getString("songName");
      songImg = getArguments().getString("songImg");
      songHash = getArguments().getString("songHash");
    }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The presenter is created again each time the view is created, so it always holds the current
    // view instance.
    presenter = new SongPresenter(this, new VideoModel());
    initViews();
    // This runs after initViews because showVideos writes into the adapter that initViews creates,
    // and results may arrive through it.
    presenter.loadSongComments(songHash, 1, 10);
  }

  private void initViews() {
    songNameView = (TextView) findViewById(R.id.sg_tv_song_name);
    songImageView = (RoundImageView) findViewById(R.id.sg_iv_song_img);
    toolbar = (Toolbar) findViewById(R.id.sg_song_detail_toolbar);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    titleView = (TextView) toolbar.findViewById(R.id.sg_song_detail_tv_title);

    shareButton = (ImageView) findViewById(R.id.sg_song_detail_share);
    shareLayout = (PressLinearLayout) findViewById(R.id.sg_ll_share);
    shareLayout.setOnClickListener(this);
    favorButton = (ImageView) findViewById(R.id.sg_song_detail_favor);
    favorButton.setOnClickListener(this);
    backLayout = (PressLinearLayout) findViewById(R.id.sg_ll_back);
    backLayout.setOnClickListener(this);
    backButton = (ImageView) findViewById(R.id.sg_song_detail_iv_back);
    collapsingLayout = (CollapsingToolbarLayout) findViewById(R.id.sg_song_detail_collapsing_layout);
    collapsingLayout.setTitleEnabled(false);
    recyclerView = (IRecyclerView) findViewById(R.id.sg_song_detail_rv);
    // Thumbnails are laid out three per row.
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    adapter = new VideoThumbAdapter(getActivity());
    recyclerView.setAdapter(adapter);
    appBarLayout = (AppBarLayout) findViewById(R.id.sg_song_detail_appbar_layout);
    // Show the toolbar title only while the app bar is fully collapsed
    appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
      @Override public void onStateChanged(AppBarLayout appBarLayout, State state) {
        Log.d("STATE", state.name());
        if (state == State.EXPANDED) {
          titleView.setVisibility(View.GONE);
        } else if (state == State.COLLAPSED) {
          titleView.setVisibility(View.VISIBLE);
        } else {
          titleView.setVisibility(View.GONE);
        }
      }
    });

    // With a null or empty name, both text views keep whatever the layout gives them.
    if (!TextUtils.isEmpty(songName)) {
      titleView.setText(songName);
      songNameView.setText(songName);
    }
    // The header image loads only when a URL was passed, so a missing one leaves the layout's
    // default picture.
    if (!TextUtils.isEmpty(songImg)) {
      ImageLoader.loadSimple(songImageView, songImg);
    }
  }

  @Override public void setPresenter(SongPresenterApi presenter) {

  }

  /**
   * Clicks are routed by view id; the share and back icons have no listener themselves, so their
   * taps reach this through the surrounding press layouts.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.sg_ll_back:
        onBackPressed();
        break;
      case R.id.sg_ll_share:
        ShareDialog dialog = new ShareDialog(getContext());
        CommonUtils.showDialogThrottled(getContext(), dialog);
        break;
      case R.id.sg_song_detail_favor:
        // Favoriting only flips the icon's selected state here; nothing else is updated.
        v.setSelected(!v.isSelected());
        break;
    }
  }

  /**
   * Each batch is handed to the adapter and then the whole grid is redrawn, not just the new rows.
   */
  @Override public void showVideos(ArrayList<VideoEntity> videos) {
    adapter.addItems(videos);
    adapter.notifyDataSetChanged();
  }
}
