/*
 * Shows custom toasts, built from a layout with an icon and a text, from any thread. The public
 * methods pack the text, an icon resource, an image URL or offsets into a Message and post it to a
 * handler on the main looper. That handler inflates the view, aligns it and shows it. init must be
 * given a Context before the first message is handled, or createToastView throws. The last toast
 * built is kept in a static field so that cancel can hide it.
 */
package com.zaltatro.game.showguys.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.util.DensityUtil;

/**
 * 消息提示工具
 */
public class ToastUtils {
    /**
     * Set by init and used to inflate the layout, to build each Toast and to convert the default
     * top offset from dp to pixels.
     */
    private static Context context;

    /**
     * The most recent toast built; it is replaced on every show message and read by the cancel
     * message (what 4).
     */
    private static Toast toast;

    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message codes are 1 from showWithIcon, 3 from showAt, 5 from showWithImage and 4
            // from cancel; 2 takes the same centered path as 1 and 3.
            switch (msg.what) {
                // 文字居中显示
                case 1:
                case 2:
                case 3:
                    toast = createToastView(msg);//获取到根据自定义view的Toast信息
                    // For what 1, arg1 holds an icon resource id rather than an offset, so the
                    // horizontal offset is forced to 0; for 2 and 3, arg1 is the x offset.
                    int offsetX = msg.what == 1 ? 0 : msg.arg1;
                    int offsetY = msg.arg2;
                    TextView textView = toast.getView().findViewById(R.id.toast_text);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            textView.getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    textView.setLayoutParams(params);
                    textView.setGravity(Gravity.CENTER);
                    // An arg2 of 0 means no offset was given, so the toast sits 52 dp below the
                    // top; for example, showAt(text, 0, 0) lands at that default.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                            offsetX, offsetY == 0 ? DensityUtil.dip2px(context, 52f) :
                                    offsetY);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    break;
                // 文字居左显示, 带图片
                case 5:
                    toast = createToastView(msg);
                    offsetX = msg.arg1;
                    offsetY = msg.arg2;
                    textView = toast.getView().findViewById(R.id.toast_text);
                    params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    // Placement is the same as in the centered case, but the text is left-aligned
                    // and the toast lasts LENGTH_LONG; arg1 is 0 here because showWithImage sets
                    // no args.
                    params.gravity = Gravity.LEFT;
                    textView.setLayoutParams(params);
                    textView.setGravity(Gravity.LEFT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                            offsetX, offsetY == 0 ? DensityUtil.dip2px(context, 52f) :
                                    offsetY);
                    toast.setDuration(Toast.LENGTH_LONG);
                    break;
                // 取消显示
                case 4:
                    if (toast != null)
                        toast.cancel();
                    // Returns so that the show call below is skipped after cancelling.
                    return;
                default:
                    break;
            }

            // Unknown codes reach this line through the default branch and show the previous toast
            // again, if there is one.
            if (toast != null)
                toast.show();
        }
    };

    private static Toast createToastView(Message msg) {
        // init must have run first, because every toast needs the stored Context.
        if (context == null) {
            throw new RuntimeException("需要先设置Context");
        }

        View toastView = ((LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_toast_item,
                null);
        String text;
        ImageView imageView = toastView.findViewById(R.id.toast_icon);

        Bundle bundle = msg.getData();
        if (bundle != null) {
            String url = bundle.getString("url");
            String message = bundle.getString("msg");
            float radius = bundle.getFloat("radius");
            // Bundle text from showWithImage wins; otherwise obj, as set by show and showAt, is
            // used, and missing text becomes an empty string.
            if (!TextUtils.isEmpty(message)) {
                text = message;
            } else if (msg.obj != null) {
                text = (String) msg.obj;
            } else {
                text = "";
            }
            if (!TextUtils.isEmpty(url)) {
                imageView.setVisibility(View.VISIBLE);
                // A positive radius loads the image with rounded corners of (int) radius, so 4.7
                // becomes 4; 0 or less loads it plain.
                if (radius > 0) {
                    ImageLoader.loadRounded2(imageView, url, (int) radius);
                } else {
                    ImageLoader.loadSimple(imageView, url);
                }
            } else if (msg.arg1 != 0 && msg.what != 3) {
                int resId = msg.arg1;
                if (resId > 0) {
                    imageView.setImageResource(resId);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        } else {
            if (msg.obj != null) {
                text = (String) msg.obj;
            } else {
                text = "";
            }
            int resId = msg.arg1;
            if (resId > 0) {
                imageView.setImageResource(resId);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        TextView textView = toastView.findViewById(R.id.toast_text);
        textView.setText(text);

        // A new Toast is built on every call, so settings from a previous message never carry
        // over.
        Toast toast = new Toast(context);
        toast.setView(toastView);
        return toast;
    }

    /**
     * 消息提示, 简单文字提醒
     */
    public static void show(String text) {
        // Icon id 0 means that no icon is set.
        showWithIcon(0, text);
    }


    /**
     * Posts what 1: the toast is centered horizontally at the default top offset, and a positive
     * resId is shown as the icon.
     */
    public static void showWithIcon(int resId, String text) {
        Message message = Message.obtain();
        message.obj = text;
        message.arg1 = resId;
        message.what = 1;
        handler.sendMessage(message);
    }

    public static void showWithImage(String imgUrl, String msg, float radius) {
        // obtainMessage binds the message to handler, so sendToTarget posts it there.
        Message message = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("url", imgUrl);
        bundle.putString("msg", msg);
        bundle.putFloat("radius", radius);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * offsetX and offsetY go to Toast.setGravity; an offsetY of 0 is replaced by the 52 dp
     * default, so a literal 0 cannot be requested.
     */
    public static void showAt(String text, int offsetX, int offsetY) {
        Message message = Message.obtain();
        message.obj = text;
        message.arg1 = offsetX;
        message.arg2 = offsetY;
        message.what = 3;
        handler.sendMessage(message);
    }

    public static void cancel() {
        handler.obtainMessage(4).sendToTarget();
    }

    public static void init(Context mContext) {
        context = mContext;
    }
}
