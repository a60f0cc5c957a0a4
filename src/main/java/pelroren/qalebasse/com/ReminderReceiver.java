/*
 * Turns the reminder alarm into one notification. It makes sure the channel exists, builds a
 * notification whose tap launches MainActivity, and posts it under a fixed id.
 */
package pelroren.qalebasse.com;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

/**
 * Rappel — notification native unique ; un tap ouvre l'app.
 */
public final class ReminderReceiver extends BroadcastReceiver {
    /**
     * ReminderScheduler uses this code too, so each scheduling yields the same broadcast
     * PendingIntent.
     */
    public final static int REQUEST_CODE = 0;

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(intent, "intent");
        NotificationManager manager = ctx.getSystemService(NotificationManager.class);
        String channelId = "rappels";
        // Creating a channel whose id already exists does not add a second one, so this runs on
        // every alarm without piling up channels.
        manager.createNotificationChannel(new NotificationChannel(channelId, ctx.getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        // This is an activity PendingIntent, so sharing request code 0 with the broadcast one does
        // not make them the same intent.
        PendingIntent openApp = PendingIntent.getActivity(ctx, REQUEST_CODE, new Intent(ctx, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(ctx, channelId)
                .setSmallIcon(R.drawable.ic_flower_small)
                .setColor(-760289)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(ctx.getString(R.string.reminder_text))
                .setSubText(ctx.getString(R.string.reminder_sub))
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        try {
            // With the fixed id 1, a new reminder replaces any that is still shown; a
            // SecurityException here is dropped and nothing is posted.
            manager.notify(1, notification);
        } catch (SecurityException unused) {
        }
    }
}
