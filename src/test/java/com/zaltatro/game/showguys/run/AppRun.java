/*
 * Walks the app's sign-in path in one Robolectric run and reports each screen it reaches. Each
 * step builds the next activity from the intent the previous one started, fetched with
 * nextStarted, so the steps must run in order: splash, login container, a WeChat answer handed
 * straight to WXEntryActivity, then the main container. show prints the class names and visible
 * texts and draws the decor view into a PNG, and collectTexts gathers those texts by walking the
 * view tree.
 */
package com.zaltatro.game.showguys.run;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.app.ui.activity.SplashActivity;
import com.zaltatro.game.showguys.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.zaltatro.game.showguys.RingTestSupport.*;

/**
 * The README's run command (not a test: its name does not end in Test): starts the stub backend,
 * launches the app from its launcher activity, signs in with WeChat as the seed user 10001 (the
 * WeChat app's answer goes to WXEntryActivity), and prints each screen reached (activity,
 * fragment, visible texts), saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        startBackend();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "1-splash");

        ContainerActivity login = Robolectric.buildActivity(ContainerActivity.class, nextStarted()).setup().get();
        show(login, "2-login");

        click(login, R.id.sg_btn_login_wechat);
        // The answer WeChat would send back is built by hand with errCode 0 and a code, then
        // passed to onResp as the app's reply.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "10001";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);

        Intent next = nextStarted();
        ContainerActivity main = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        // This is a plain three-second pause: the condition only turns true once wall time passes
        // settle, which gives the main screen time to load before it is captured.
        long settle = System.currentTimeMillis() + 3000;
        waitFor("the main screen to load", () -> System.currentTimeMillis() > settle);
        show(main, "3-main");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Both the login and main screens are ContainerActivity, so the hosted fragment's class is
        // printed to tell them apart; other activities print a dash.
        String fragment = activity instanceof ContainerActivity
                ? hosted((ContainerActivity) activity).getClass().getName() : "-";
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + name + ": " + activity.getClass().getName() + " / " + fragment);
        System.out.println("   texts: " + texts);

        // A root that has not been measured has a width or height of 0, and createBitmap rejects
        // zero sizes, so 480 by 800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawing yields real pixels because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The directory is relative to the working directory of the run, and mkdirs also creates
        // target if it is absent.
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved: " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view ends the walk for its whole subtree, so texts inside hidden
        // containers are never printed, even if the children themselves are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are added, in depth-first order of the tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
