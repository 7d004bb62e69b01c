/*
 * Loads a generated red PNG into fresh ImageViews through ImageLoader's plain, circle and rounded
 * calls, then inspects the bitmaps Glide delivers. redImage writes the test image, and imageView
 * gives each load an 80 by 80 target. loaded pumps the main looper until a drawable appears, then
 * unwraps its bitmap. The pixels are checked for red in the middle and for a transparent corner
 * where a shape was cut.
 */
package com.zaltatro.game.showguys.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Local images through Glide into an ImageView: plain, circle and rounded. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * The image is 60 by 40, wider than it is tall, so the circle form has to produce a square
     * from a non-square source.
     */
    private static File redImage(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static ImageView imageView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Fixed layout params give the load a target size even though the view is never attached
        // or measured.
        view.setLayoutParams(new FrameLayout.LayoutParams(80, 80));
        return view;
    }

    private static Bitmap loaded(ImageView view) throws InterruptedException {
        // This polls for up to 200 rounds of 25 ms, about 5 s. Glide delivers its result through
        // the main looper, so the looper is idled on each round.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        Drawable drawable = view.getDrawable();
        assertNotNull(drawable);
        // getCurrent returns the drawable actually shown when the view holds a wrapper, and that
        // drawable is expected to be a GlideBitmapDrawable.
        return ((GlideBitmapDrawable) drawable.getCurrent()).getBitmap();
    }

    @Test
    public void loadsLocalFileAndItsCircleAndRoundedForms() throws Exception {
        File file = redImage(60, 40);
        ImageView plain = imageView();
        ImageLoader.load(plain, file.getPath());
        assertEquals(Color.RED, loaded(plain).getPixel(5, 5));

        ImageView circle = imageView();
        ImageLoader.loadCircle(circle, file.getPath());
        Bitmap round = loaded(circle);
        assertEquals(round.getWidth(), round.getHeight());
        assertEquals(Color.RED, round.getPixel(round.getWidth() / 2, round.getHeight() / 2));
        // Corner (0, 0) lies outside the inscribed circle, so its alpha must be 0, while the
        // centre keeps the source red.
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));

        ImageView rounded = imageView();
        ImageLoader.loadRounded(rounded, file.getPath(), 20);
        Bitmap corners = loaded(rounded);
        // A 20 px corner radius leaves the very corner pixel fully transparent.
        assertEquals(0, Color.alpha(corners.getPixel(0, 0)));
        assertEquals(Color.RED, corners.getPixel(corners.getWidth() / 2, corners.getHeight() / 2));
    }
}
