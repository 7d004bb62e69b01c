/*
 * Loads an image URL into an ImageView with Glide, ignoring null views and empty URLs.
 */
package com.zaltatro.game.showguys.globle;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageLoader {
    public static void load(ImageView imageView, String imgUrl) {
        if (imageView != null && !TextUtils.isEmpty(imgUrl)) {
            // The application context keeps the request independent of any activity.
            Glide.with(imageView.getContext().getApplicationContext()).load(imgUrl).into(imageView);

        }
    }
}
