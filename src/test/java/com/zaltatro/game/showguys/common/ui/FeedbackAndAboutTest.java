/*
 * Opens the feedback and about-us fragments in ContainerActivity through the shared ring test
 * helpers. It clicks their views and checks the toasts shown, the requests the backend recorded
 * and the intents started. The backend is started before each test, so lastRecord can show whether
 * a request reached it.
 */
package com.zaltatro.game.showguys.common.ui;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback (with its empty-field check) and about-us (clipboard and the bundled web pages). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndAboutTest {

    @Before
    public void setUp() throws Exception {
        startBackend();
    }

    @Test
    public void feedbackNeedsContentThenIsSent() throws Exception {
        ContainerActivity host = open(FeedbackFragment.class, null);
        // Empty content must be caught before any request is sent: the toast appears and
        // lastRecord for feedback/save stays null.
        click(host, R.id.sg_tv_commit);
        assertEquals("反馈内容不能为空！", lastToast());
        assertNull(lastRecord("feedback/save"));

        ((EditText) host.findViewById(R.id.sg_et_feedback)).setText("视频加载太慢");
        ((EditText) host.findViewById(R.id.sg_et_contact)).setText("13800000000");
        click(host, R.id.sg_tv_commit);
        // The test checks the recorded Content and Contact fields only after waitFor reports the
        // screen finishing.
        waitFor("the screen to close", host::isFinishing);
        assertEquals("视频加载太慢", lastRecord("feedback/save").getString("Content"));
        assertEquals("13800000000", lastRecord("feedback/save").getString("Contact"));
        assertEquals("提交反馈成功", lastToast());
    }

    @Test
    public void aboutUsCopiesContactsAndOpensPages() throws Exception {
        ContainerActivity host = open(AboutUsFragment.class, null);
        // Tapping the WeChat row puts the account text on the system clipboard and shows a toast;
        // the first item of the clip carries the text.
        click(host, R.id.sg_rl_wechat);
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("15秒", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("微信公众号已复制到剪切板", lastToast());

        // Without the call permission the dialer opens with the number; with it the call is placed.
        click(host, R.id.sg_rl_servicephone);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13000000000", dial.getDataString());
        // Granting CALL_PHONE on the shadow application turns the same click from opening the
        // dialer into placing a direct call.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(host, R.id.sg_rl_servicephone);
        assertEquals(Intent.ACTION_CALL, nextStarted().getAction());

        click(host, R.id.sg_rl_privatepolicy);
        Intent page = nextStarted();
        assertEquals(WebPageFragment.class.getName(), fragmentOf(page));
        // The started intent is used to build a fresh ContainerActivity, so the web page fragment
        // actually loads its page.
        ContainerActivity web = Robolectric.buildActivity(ContainerActivity.class, page).setup().get();
        WebView view = (WebView) web.findViewById(R.id.sg_webview);
        assertEquals("file:///android_asset/xiu-ge-yin-si-zheng-ce.html", shadowOf(view).getLastLoadedUrl());
        // AssetManager.open throws if the asset is absent, so this line fails the test when the
        // loaded file is not bundled.
        host.getAssets().open("xiu-ge-yin-si-zheng-ce.html").close();
        // The page screen must stay open after loading.
        assertFalse(web.isFinishing());
    }
}
