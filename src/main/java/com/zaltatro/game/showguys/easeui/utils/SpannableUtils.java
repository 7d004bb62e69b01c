package com.zaltatro.game.showguys.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class SpannableUtils {

    /**
     * The text as a Spannable for a chat bubble. The app has no emoji set, so no span replaces
     * anything.
     */
    public static Spannable buildSpannable(Context context, String text) {
        return new SpannableString(text == null ? "" : text);
    }
}
