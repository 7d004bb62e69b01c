/*
 * Handles taps on push notifications by reading the JumpType extra and opening the matching screen
 * through ActivityNavigator. Type 19 opens a user's personal home, 22 opens the main screen, and
 * 23 opens the message list. Any other value, including a missing extra (read as 0), does nothing.
 */
package com.zaltatro.game.showguys.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.game.showguys.MainFragment;
import com.zaltatro.game.showguys.msg.chat2.MessageListFragment;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment2;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.showguys.framework.util.Logger;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int jumpType = intent.getIntExtra("JumpType", 0);
        Logger.debug("push jumpType",jumpType+"");
        if (jumpType == 19) {
            long otherKuGouId = intent.getLongExtra("KuGouId", 0);
            // A missing KuGouId extra reads as 0, so the tap opens no screen.
            if (otherKuGouId != 0) {
                ActivityNavigator.startActivity(context, PersonalHomeFragment2.class, PersonalHomeFragment2.newArguments(otherKuGouId, 0));
            }
        } else if (jumpType == 22) {
            ActivityNavigator.startActivity(context, MainFragment.class);
        } else if (jumpType == 23) {
            ActivityNavigator.startActivity(context, MessageListFragment.class);
        }
    }
}
