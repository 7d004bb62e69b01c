/*
 * Maps the lyric widgets' drawable and view ids to the app's generated R constants.
 */
package com.zaltatro.framework.lyric;

import com.zaltatro.game.showguys.R;

/**
 * Resources of the lyric widgets.
 */
class Resources2 {

    static class Drawable2 {
        static final int choose_lyric_btn_protrait = R.drawable.choose_lyric_btn_protrait;
    }

    static class Id {
        static final int record_lyric_txt = R.id.record_lyric_txt;
    }
}
