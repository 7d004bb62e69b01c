/*
 * Builds and posts system notifications for push messages, using a lazily created shared instance
 * that holds the application context and the NotificationManager. showNotification picks the tap
 * action from the message's jump type: 17 posts nothing, 19 and 23 attach a broadcast to
 * NotificationReceiver carrying the jump extras, and any other type posts a notification with no
 * tap action. Each notification takes a fresh id from a static counter.
 */
package com.zaltatro.game.showguys.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.globle.AppController;

public class NotificationHelper {
    private static NotificationHelper instance;
    private Context context;
    /**
     * Static counter that starts at 10000 and grows by one per call, and starts over whenever the
     * process restarts.
     */
    private static int notificationId = 10000;

    private NotificationManager notificationManager;

    public static NotificationHelper getInstance() {
        if (null == instance) {
            synchronized (NotificationHelper.class) {
                if (null == instance) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    public static int nextNotificationId() {
        // Post-increment returns the current value and then bumps it, so the first call yields
        // 10000 and the next yields 10001.
        return notificationId++;
    }

    /**
     * Requires AppController to already hold its context, because the manager is looked up from it
     * here.
     */
    public NotificationHelper() {
        this.context = AppController.getInstance().getContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification(PushMsgEntity pushMsgEntity) {
        int jumpType = pushMsgEntity.getJumpType();
        Log.e("push jump type",jumpType+"");
        if (jumpType == 17) {
            return;
        }
        long when = System.currentTimeMillis();
        // The id is also each tap's request code, so every notification keeps its own extras.
        int id = nextNotificationId();
        // setDefaults(-1) sets every flag bit, which enables the default sound, vibration and
        // lights together. setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(context).setWhen(when).setSmallIcon(R.mipmap.img_app_icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_app_icon)).setContentTitle(pushMsgEntity.getTitle()).setContentText(pushMsgEntity.getContent()).setAutoCancel(true).setDefaults(-1);
        if (jumpType == 19) {
            Intent jumpIntent = new Intent(context, NotificationReceiver.class);
            jumpIntent.putExtra("JumpType", 19);
            // Stored as a long extra; NotificationReceiver reads it back with getLongExtra and a
            // default of 0.
            jumpIntent.putExtra("KuGouId", pushMsgEntity.getJumpKugouId());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, jumpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        } else if (jumpType == 22) {
            //无点击跳转
        }else if(jumpType == 23){
            Intent jumpIntent = new Intent(context, NotificationReceiver.class);
            jumpIntent.putExtra("JumpType", 23);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, jumpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        // The same id is used to post the notification and as the request code, so a later
        // notification never replaces an earlier one.
        notificationManager.notify(id, builder.build());
    }
}
