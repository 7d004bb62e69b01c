/*
 * Checks widgets and layouts through their view trees. The inflate helper loads a layout and
 * asserts that each listed id exists with the expected view class. Composite views are built
 * directly and probed for their child views. Two widgets that change with their state are stepped
 * through those states. LoadingTipsView's state changes are settled with idle(), which runs the
 * main looper's queued work, before any visibility or text is read. PressImageView is built from a
 * Robolectric AttributeSet, so its pressed and selected alphas are set without an XML layout.
 */
package com.zaltatro.game.showguys.app.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.widgets.banner.BannerView;
import com.zaltatro.game.showguys.common.widgets.LoadingTipsView;
import com.zaltatro.game.showguys.editvideo.widget.TimeEffectView;
import com.zaltatro.game.showguys.home.widgets.FollowView;
import com.zaltatro.game.showguys.home.widgets.RecommendOverlayImageView;
import com.zaltatro.game.showguys.record.widget.RecordButton;
import com.zaltatro.game.showguys.record.widget.SpeedSelectView;
import com.zaltatro.showguys.framework.widget.CircleLoadingView;
import com.zaltatro.showguys.framework.widget.CircleProgress;
import com.zaltatro.showguys.framework.widget.ListLoadingView;
import com.zaltatro.showguys.framework.widget.ListLoadingView1;
import com.zaltatro.showguys.framework.widget.LoadingDialog;
import com.zaltatro.showguys.framework.widget.PressViews.PressImageView;
import com.zaltatro.showguys.framework.widget.banner.DotView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetLayoutsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each row of views is a pair {view id, expected class}. The layout is inflated against a
     * throwaway FrameLayout with attachToRoot false, so the root's layout params are resolved
     * without adding the view anywhere. A missing id fails with the id's resource entry name, and
     * a wrong type fails with the actual class name, so a failure names the view at fault.
     */
    private View inflate(int layout, Object[][] views) {
        View root = LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false);
        for (Object[] v : views) {
            View found = root.findViewById((Integer) v[0]);
            assertNotNull(activity.getResources().getResourceEntryName((Integer) v[0]), found);
            assertTrue(found.getClass().getName(), ((Class<?>) v[1]).isInstance(found));
        }
        return root;
    }

    @Test
    public void eachLayoutInflatesWithItsViews() {
        // Each layout is only inflated and probed, with no clicks or state changes, so this
        // catches renamed ids and changed view types.
        inflate(R.layout.sg_layout_search_history_item, new Object[][]{
                {R.id.history_key, TextView.class}, {R.id.history_delete, ImageView.class}});
        inflate(R.layout.sg_layout_song_list_item, new Object[][]{{R.id.btn_play, ImageView.class},
                {R.id.sg_tv_song_collect, ImageView.class}, {R.id.tv_song_name, TextView.class},
                {R.id.tv_singer, TextView.class}});
        inflate(R.layout.sg_dialog_guide, new Object[][]{{R.id.sg_iv_guide, ImageView.class}});
        inflate(R.layout.sg_dialog_option, new Object[][]{{R.id.sg_ll_container, LinearLayout.class},
                {R.id.sg_tv_cancel, TextView.class}});
        inflate(R.layout.sg_layout_dialog_modify_user_gender, new Object[][]{
                {R.id.sg_person_info_dialog_tv_male, TextView.class},
                {R.id.sg_person_info_dialog_tv_female, TextView.class},
                {R.id.sg_person_info_dialog_tv_unspecial, TextView.class},
                {R.id.sg_person_info_dialog_tv_cancel, TextView.class}});
        inflate(R.layout.sg_layout_dialog_modify_user_photo, new Object[][]{
                {R.id.sg_person_info_dialog_tv_take_photo, TextView.class},
                {R.id.sg_person_info_dialog_tv_album, TextView.class},
                {R.id.sg_person_info_dialog_tv_cancel, TextView.class}});
        inflate(R.layout.sg_layout_dialog_set_nickname, new Object[][]{{R.id.kg_dialog_layout, LinearLayout.class},
                {R.id.kg_common_dialog_btn_ok, TextView.class}, {R.id.kg_common_dialog_btn_cancel, TextView.class},
                {R.id.kg_tv_dialog_title, TextView.class}, {R.id.tv_prompt, TextView.class},
                {R.id.kg_et_user_nick_name, EditText.class}});
        // Listing PressImageView rather than ImageView means a plain ImageView at any of these ids
        // fails the check.
        inflate(R.layout.sg_layout_edit_share, new Object[][]{{R.id.sg_share_cancel, TextView.class},
                {R.id.sg_img_share_weixin, PressImageView.class}, {R.id.sg_img_share_friend, PressImageView.class},
                {R.id.sg_img_share_qq, PressImageView.class}, {R.id.sg_img_share_qzone, PressImageView.class},
                {R.id.sg_img_share_weibo, PressImageView.class}});
        inflate(R.layout.layout_circle_loading, new Object[][]{{R.id.img_trans_circle_progress, CircleProgress.class}});
        inflate(R.layout.sg_layout_list_loading_view, new Object[][]{{R.id.outer_race, ImageView.class},
                {R.id.inner_race, ImageView.class}});
        inflate(R.layout.layout_loading_dialog, new Object[][]{{R.id.sg_loading_view, ListLoadingView1.class}});
    }

    @Test
    public void compositeViewsInflateTheirLayouts() {
        // Constructing each composite view with a null AttributeSet is enough for it to inflate
        // its own layout. The checks confirm that the children exist and, where layout params are
        // tested, what type of parent holds them.
        FollowView follow = new FollowView(activity, null);
        assertTrue(follow.findViewById(R.id.sg_iv_useravatar) instanceof RecommendOverlayImageView);
        // FrameLayout.LayoutParams on the follow button shows that it sits directly in a
        // FrameLayout; moving it to another kind of container fails this line.
        assertTrue(follow.findViewById(R.id.sg_iv_carebtn).getLayoutParams() instanceof FrameLayout.LayoutParams);
        assertTrue(new RecordButton(activity, null).findViewById(R.id.sg_progress) instanceof CircleProgress);
        SpeedSelectView speed = new SpeedSelectView(activity, null);
        assertTrue(speed.findViewById(R.id.sg_iv_slide).getLayoutParams() instanceof RelativeLayout.LayoutParams);
        assertTrue(new BannerView(activity, null).findViewById(R.id.dot_view) instanceof DotView);
        assertNotNull(new CircleLoadingView(activity, null).findViewById(R.id.img_trans_circle_progress));
        assertNotNull(new ListLoadingView(activity, null).findViewById(R.id.outer_race));
        assertNotNull(new ListLoadingView1(activity, null).findViewById(R.id.sg_iv_loading_frame_middle));
        assertNotNull(new TimeEffectView(activity).findViewById(R.id.time_effect_img));
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void loadingTipsShowEachStateAndReportTapsOnlyWhenFailed() {
        LoadingTipsView tips = new LoadingTipsView(activity);
        // The view is attached to the activity as its content before any state is shown.
        activity.setContentView(tips);
        // A one-element array lets the lambda count taps, because a captured local must be
        // effectively final.
        final int[] taps = {0};
        tips.setLoadingTipsListener(() -> taps[0]++);

        tips.showLoading();
        idle();
        View loading = tips.findViewById(R.id.loading_bar);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // While the view is loading, a tap must not reach the listener, so taps stays 0.
        tips.performClick();
        assertEquals(0, taps[0]);

        tips.showFailed();
        idle();
        TextView failed = tips.findViewById(R.id.sg_tv_tips);
        assertEquals("加载失败\n请点击屏幕重试", failed.getText().toString());
        assertEquals(View.GONE, loading.getVisibility());
        // Only the failed state forwards taps. This click raises taps to 1, and the click in the
        // empty state below leaves it at 1.
        tips.performClick();
        assertEquals(1, taps[0]);

        // Switching to empty shows the given message and hides the failed text; the loading bar is
        // not checked again here.
        tips.showEmpty("暂无相关用户");
        idle();
        TextView empty = tips.findViewById(R.id.sg_tv_tipsempty);
        assertEquals("暂无相关用户", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, failed.getVisibility());
        tips.performClick();
        assertEquals(1, taps[0]);

        tips.hide();
        idle();
        assertEquals(View.GONE, tips.getVisibility());
    }

    @Test
    public void pressViewsTakeTheirStateAlpha() {
        // pressedAlpha 0.5 and selectedAlpha 0.7 give three expected alphas. Neither state gives
        // 1, selected gives 0.7, and pressed gives 0.5 even while the view is still selected, so
        // pressed takes precedence.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pressedAlpha, "0.5").addAttribute(R.attr.selectedAlpha, "0.7").build();
        PressImageView view = new PressImageView(activity, attrs);
        // refreshDrawableState applies the initial alpha, with no state set, before the first
        // assertion.
        view.refreshDrawableState();
        assertEquals(1f, view.getAlpha(), 0f);
        view.setSelected(true);
        assertEquals(0.7f, view.getAlpha(), 0f);
        view.setPressed(true);
        assertEquals(0.5f, view.getAlpha(), 0f);
        view.setPressed(false);
        view.setSelected(false);
        assertEquals(1f, view.getAlpha(), 0f);
        // The test never sets clickability, so the view must enable it itself.
        assertTrue(view.isClickable());
    }

    /**
     * Runs every task queued on the main looper, so posted UI updates land before the assertions
     * that follow.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
