/*
 * Thin Glide wrappers that load a file, URL or resource into an ImageView with a chosen
 * transformation or placeholder set. Every method returns without doing anything for a null view
 * or an empty source, and prints any exception from building the request instead of throwing it.
 * The view's context binds each request to Glide.
 */
package com.zaltatro.game.showguys.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

public class ImageLoader {
    /**
     * Turns the path into a file Uri, so path must be a local file path, not a URL.
     */
    public static void load(final ImageView imageView, String path) {

        if (imageView == null || TextUtils.isEmpty(path))
            return;

        try {
            Glide.with(imageView.getContext())
                    .load(Uri.fromFile(new File(path)))
                    .centerCrop()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies Glide's CenterCrop first and then b_2 with the given radius, in that order, on a
     * local file.
     */
    public static void loadRounded(final ImageView imageView, String path, int radius) {

        if (imageView == null || TextUtils.isEmpty(path))
            return;

        try {
            Glide.with(imageView.getContext())
                    .load(Uri.fromFile(new File(path)))
                    .bitmapTransform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(imageView.getContext()),
                            new b.a.a.a.b_2(imageView.getContext(), radius, 0)})
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 一般用于原图的缩略图加载
     */
    public static void loadThumbnail(final ImageView imageView, final int width, final int height, String thumbUrl) {

        if (imageView == null || TextUtils.isEmpty(thumbUrl))
            return;

        try {
            Glide.with(imageView.getContext())
                    .load(thumbUrl)
                    .asBitmap()
                    .dontAnimate().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    //获取imageView的宽
                    int imageViewWidth = width;
                    //获取imageView的高
                    int imageViewHeight = height;

                    //调整后的图片宽度
                    int type = imageViewWidth;
                    //图片调整后的高
                    int typeHeight = imageViewHeight;

                    //获取资源图片的宽
                    int imageWidth = resource.getWidth();
                    //获取资源图片的高
                    int imageHeight = resource.getHeight();

                    //调整imageview的高
                    float scale = (imageHeight * 1.0f) / imageWidth;
                    typeHeight = (int) (type * scale);
                    if (typeHeight != imageViewHeight) {
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = type;
                        params.height = typeHeight;
                    }
                    imageView.setImageBitmap(resource);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 一般用于原图的缩略图加载
     */
    public static void loadThumbnail(final ImageView imageView, final int width, final int height, String thumbUrl,
                                     Drawable loadingDrawable, Drawable errorDrawable) {
        if (imageView == null || TextUtils.isEmpty(thumbUrl))
            return;

        try {
            Glide.with(imageView.getContext())
                    .load(thumbUrl)
                    .asBitmap()
                    .dontAnimate()
                    .placeholder(loadingDrawable)
                    .error(errorDrawable)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            imageView.setImageDrawable(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            imageView.setImageDrawable(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            //获取imageView的宽
                            int imageViewWidth = width;
                            //获取imageView的高
                            int imageViewHeight = height;

                            //调整后的图片宽度
                            int type = imageViewWidth;
                            //图片调整后的高
                            int typeHeight = imageViewHeight;

                            //获取资源图片的宽
                            int imageWidth = resource.getWidth();
                            //获取资源图片的高
                            int imageHeight = resource.getHeight();

                            //调整imageview的高
                            float scale = (imageHeight * 1.0f) / imageWidth;
                            typeHeight = (int) (type * scale);
                            if (typeHeight != imageViewHeight) {
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                params.width = type;
                                params.height = typeHeight;
                            }
                            imageView.setImageBitmap(resource);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a URL through GlideCircleTransform, using the view's context.
     */
    public static void loadCircle(final ImageView imageView, String imageUrl) {

        if (imageView == null || TextUtils.isEmpty(imageUrl))
            return;

        try {
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .bitmapTransform(new Transformation[]{new GlideCircleTransform(imageView.getContext())})
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSimple(final ImageView imageView, String imageUrl) {

        if (imageView == null || TextUtils.isEmpty(imageUrl))
            return;

        try {
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two ints are resource ids for the loading and error images.
     */
    public static void loadWithError(final ImageView imageView, String imageUrl, int loadingHoldingRes, int errorHoldingRes) {

        if (imageView == null || TextUtils.isEmpty(imageUrl))
            return;

        try {
            // The loading and error resources are applied to the request.
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .placeholder(loadingHoldingRes)
                    .error(errorHoldingRes)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadWithPlaceholders(final ImageView imageView, String url,
                                            final Drawable loadingDrawable,
                                            final Drawable errorDrawable) {

        if (imageView == null || TextUtils.isEmpty(url))
            return;

        try {
            com.bumptech.glide.DrawableTypeRequest<String> stringDrawableTypeRequest =
                    Glide.with(imageView.getContext())
                            .load(url);
            // The placeholders are used only when both drawables are given; if either is null, the
            // request loads with neither.
            if (loadingDrawable != null && errorDrawable != null) {
                stringDrawableTypeRequest
                        .placeholder(loadingDrawable)
                        .error(errorDrawable)
                        .into(imageView);
            } else {
                stringDrawableTypeRequest
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ImageView is used only for the null check and its context; the image goes to the given
     * target.
     */
    public static void loadInto(final ImageView imageView, String url, com.bumptech.glide.request.target.GlideDrawableImageViewTarget target) {

        if (imageView == null || TextUtils.isEmpty(url))
            return;

        try {
            Glide.with(imageView.getContext())
                    .load(url)
                    .into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadRounded2(final ImageView imageView, String imageUrl, int cornerRadius) {

        if (imageView == null || TextUtils.isEmpty(imageUrl))
            return;

        try {
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .bitmapTransform(new Transformation[]{new b.a.a.a.b_2(imageView.getContext(), cornerRadius, 0)})
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boxing to Integer makes Glide treat the value as a resource id rather than a string. Only
     * the view is null-checked.
     */
    public static void loadResourceRounded(final ImageView imageView, int resId, int cornerRadius) {
        if (imageView == null)
            return;

        try {
            Glide.with(imageView.getContext())
                    .load(Integer.valueOf(resId))
                    .bitmapTransform(new Transformation[]{new b.a.a.a.b_2(imageView.getContext(), cornerRadius, 0)})
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cross-fades over 100 ms and applies a_2 with the arguments 8 and 5.
     */
    public static void loadBlurred(ImageView imageView, String url) {

        if (imageView == null || TextUtils.isEmpty(url))
            return;

        try {
            Glide.with(imageView.getContext())
                    .load(url)
                    .crossFade(100)
                    .bitmapTransform(new Transformation[]{new b.a.a.a.a_2(imageView.getContext(), 8, 5)})
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
