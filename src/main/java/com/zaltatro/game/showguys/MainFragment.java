/*
 * Hosts the two-page main screen: a pager holding the card home page and a guest personal page,
 * switched by two text tabs, plus a camera button that opens song picking. Creating the view
 * checks permissions and sets up the push SDK. View setup then builds the tabs, pager and
 * listeners before any pending push messages are dispatched. currentTab and previousTab, updated
 * on every page selection, drive the home animation controller and let onResume send a logged-out
 * user back to the home page. Video callbacks from the card page hide or show the bottom bar and
 * set the flag that changes how back presses are handled.
 */
package com.zaltatro.game.showguys;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.zaltatro.game.showguys.login.LoginDialog;
import com.zaltatro.game.showguys.login.LoginFragment;
import com.zaltatro.game.showguys.data.db.user.UserDao;
import com.zaltatro.game.showguys.home.animation.HomeAnimationController;
import com.zaltatro.game.showguys.home.detail.CardFragment;
import com.zaltatro.game.showguys.personalHome.fragment.GuestPersonalHomeFragment;
import com.zaltatro.game.showguys.push.PushMessageManager;
import com.zaltatro.game.showguys.push.SGIntentService;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.FragmentWorker;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.base.TabPagerAdapter;
import com.zaltatro.showguys.framework.util.DensityUtil;
import com.zaltatro.showguys.framework.widget.MainTabViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面的fragment
 *
 */
public class MainFragment extends FragmentWorker implements View.OnClickListener, CardFragment.VideoListener {

    MainTabViewPager viewPager;
    ImageView cameraButton;
    RelativeLayout mainLayout;
    LoginDialog loginDialog;
    CardFragment homeFragment;
    RelativeLayout bottomBar;
    View homeLine, mineLine;
    private TextView homeTab, mineTab;
    private final String logTag = "MainFragment";
    /**
     * Index of the selected pager page, set only through setCurrentTab from onPageSelected.
     */
    private int currentTab = 0;
    /**
     * Page index before the latest selection; onPageSelected reads it to decide whether to stop
     * the home animation.
     */
    private int previousTab = 0;
    /**
     * Selected tab text size in dp; the unselected tab uses one less.
     */
    private float selectedTextSize = 18f;
    boolean needsRefresh = false;
    boolean resumed = false;
    /**
     * Time in milliseconds of the last back press that showed the exit toast, used for the 500 ms
     * double-press window.
     */
    private long lastBackPressTime = 0;
    /**
     * True while the card page reports a paused video; onBackPressed then releases the video
     * detail instead of exiting.
     */
    boolean bottomBarHidden = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Permissions are checked and push is set up before the layout is inflated, so this runs
        // on every view creation.
        checkPermissionsAndInit();
        resumed = false;
        return inflater.inflate(R.layout.sg_fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Pending push messages are dispatched only when the list is non-null and non-empty, after
        // initViews has run.
        if (PushMessageManager.getInstance().getMessages() != null && PushMessageManager.getInstance().getMessages().size() > 0)
            PushMessageManager.getInstance().dispatchMessages();
    }

    private void checkPermissionsAndInit() {
        PackageManager pkgManager = getActivity().getPackageManager();

        boolean sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean phoneSatePermission = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // By Java precedence this reads as (SDK >= 23 and no storage permission) or no phone-state
        // permission.
        if (Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission || !phoneSatePermission) {
            requestStoragePermissions();
        } else {
            PushManager.getInstance().initialize(getActivity().getApplicationContext(), null);
        }
        // The push intent service is registered in both branches, even when SDK initialization
        // waits for the permission result.
        PushManager.getInstance().registerPushIntentService(getActivity().getApplicationContext(), SGIntentService.class);
    }

    private void requestStoragePermissions() {
        // Request code 0 must match the check in onRequestPermissionsResult, which initializes
        // push for this request.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // Both branches initialize push; a denial, or a result array not of length 2, only
            // adds an error log.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                PushManager.getInstance().initialize(getActivity().getApplicationContext(), null);
            } else {
                Log.e(logTag, "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some "
                        + "functions will not work");
                PushManager.getInstance().initialize(getActivity().getApplicationContext(), null);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        //判断登陆状态
        if (UserSession.getPreferences().getUser() == null) {
            // A logged-out user on any page other than home is moved back to page 0 with the home
            // tab selected.
            if (currentTab == 2 || currentTab == 1) {
                viewPager.setCurrentItem(0);
                updateTabSelection(homeTab);
            }
            needsRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setCurrentTab(int tabIndex) {
        // previousTab must be saved before currentTab is overwritten, because onPageSelected reads
        // it right after this call.
        previousTab = currentTab;
        currentTab = tabIndex;
    }

    private void initViews() {
        // initTabs runs first so homeTab and mineTab exist before the page listener and onResume
        // use them.
        initTabs();
        homeLine = findViewById2(R.id.sg_main_tab_home_line);
        mineLine = findViewById2(R.id.sg_main_tab_mine_line);
        bottomBar = (RelativeLayout) findViewById2(R.id.sg_rl_bottombar);
        mainLayout = (RelativeLayout) findViewById2(R.id.sg_mainlayout);
        cameraButton = (ImageView) findViewById2(R.id.sg_main_tab_camera);
        cameraButton.setOnClickListener(this);
        viewPager = (MainTabViewPager) findViewById2(R.id.sg_main_content_vp);
        viewPager.setOffscreenPageLimit(4);
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        homeFragment = new CardFragment();
        // Registering this fragment as the video listener lets the card page drive onVideoPaused
        // and onVideoClosed.
        homeFragment.setVideoListener(this);
        GuestPersonalHomeFragment newPersonalBaseFragment = new GuestPersonalHomeFragment();
        fragments.add(homeFragment);
        fragments.add(newPersonalBaseFragment);
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setCanScroll(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
                // Leaving page 0 (0 to 1) stops the animation. Returning (1 to 0) starts it here
                // and again in the block below, so it is started twice.
                if (previousTab == 0) {
                    HomeAnimationController.getInstance().stop();
                } else if (position == 0) {
                    HomeAnimationController.getInstance().start();
                }
                if (position == 0) {
                    HomeAnimationController.getInstance().start();
                    // The size is converted from dp to pixels and applied with COMPLEX_UNIT_PX.
                    // The selected tab gets 18 and the other gets 17.
                    homeTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getActivity(), selectedTextSize));
                    mineTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getActivity(), (float) (selectedTextSize - 1)));
                    homeLine.setVisibility(View.VISIBLE);
                    mineLine.setVisibility(View.GONE);

                } else if (position == 1) {
                    mineTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getActivity(), selectedTextSize));
                    homeTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getActivity(), (float) (selectedTextSize - 1)));
                    homeLine.setVisibility(View.GONE);
                    mineLine.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabs() {
        homeTab = (TextView) findViewById2(R.id.sg_main_tab_home);
        mineTab = (TextView) findViewById2(R.id.sg_main_tab_mine);
        homeTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        updateTabSelection(homeTab);
    }

    /**
     * Only the tab identical to v is marked selected; any other view clears both tabs.
     */
    private void updateTabSelection(View v) {
        homeTab.setSelected(homeTab == v);
        mineTab.setSelected(mineTab == v);
    }

    /**
     * The dialog is created once and reused. The request code is set again on each call, because
     * the constructor's value applies only at creation.
     */
    private void showLoginDialog(int requestCode, boolean isAutoClose) {
        if (loginDialog == null) {
            loginDialog = new LoginDialog(this, requestCode);
        }
        loginDialog.setRequestCode(requestCode);
        loginDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sg_main_tab_home:
                updateTabSelection(view);
                viewPager.setCurrentItem(0);
                break;
            case R.id.sg_main_tab_mine:
                // The personal page opens only for a logged-in user; otherwise the login dialog is
                // shown with request code 7 and the tab stays unchanged.
                if (!UserSession.getPreferences().isLoggedIn()) {
                    showLoginDialog(7, true);
                } else {
                    updateTabSelection(view);
                    viewPager.setCurrentItem(1);
                }

                break;
            case R.id.sg_main_tab_camera:
                ActivityNavigator.openPickSongPage(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Before teardown, the current user, if any, is written back to UserDao under its
        // userName.
        if (UserSession.getPreferences().getUser() != null) {
            UserDao.getSqlBuilder().updateWhere("userName", UserSession.getPreferences().getUser().getUserName(), UserSession.getPreferences().getUser());
        }
        com.xiao.nicevideoplayer.d_2.a().d();
        ToastUtils.cancel();
    }

    @Override
    public boolean onBackPressed() {
        // Two presses within 500 ms exit. Pressing at 1000 shows the toast, and a press at 1400
        // (400 ms later) goes to super. A press at 1600 would show the toast again and reset the
        // time.
        if (bottomBarHidden) {
            homeFragment.releaseVideoDetail();
            return true;
        } else {
            if (System.currentTimeMillis() - lastBackPressTime < 500) {
                return super.onBackPressed();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.show("再按一次退出应用");
                return true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child fragment gets the result, not only the one that started the request. The
        // login dialog also gets it while it is showing.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void registerActions(ArrayList<String> actionList) {
        super.registerActions(actionList);
        // Subscribes to the logout broadcast so that handleBroadcast receives it.
        actionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_LOGOUT");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent, String action) {
        // The action is compared case-insensitively; on logout the login screen is opened. super
        // is called afterwards for every action.
        if (intent.getAction().equalsIgnoreCase("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_LOGOUT")) {
            com.xiao.nicevideoplayer.d_2.a().d();
            ActivityNavigator.startActivity(getActivity(), LoginFragment.class, null, false);
        }
        super.handleBroadcast(context, intent, action);
    }

    @Override
    public void onVideoPaused() {
        // The flag is set even when bottomBar is null, so back presses still release the video.
        bottomBarHidden = true;
        if (bottomBar != null) {
            // Slides the bottom bar down by its measured height over 300 ms; onVideoClosed
            // animates it back to 0.
            ObjectAnimator animator = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, bottomBar.getMeasuredHeight());
            animator.setDuration(300);
            animator.start();
        }
    }

    @Override
    public void onVideoClosed() {
        bottomBarHidden = false;
        if (bottomBar != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getMeasuredHeight(), 0);
            animator.setDuration(300);
            animator.start();
        }
    }
}
