/*
 * Schedules a single reminder alarm. Where Android 13+ requires it, it asks for notification
 * permission, then sets an elapsed-time alarm that broadcasts to ReminderReceiver after a delay
 * clamped to 1–14 days.
 */
package app.bridge;

import pelroren.qalebasse.com.MainActivity;
import pelroren.qalebasse.com.ReminderReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import kotlin.ranges.RangesKt;

/** Schedules the one-shot reminder alarm after the requested number of days, clamped to 1–14. */
public final class ReminderScheduler implements Runnable {
    public final MainActivity activity;
    public final int days;  /* requested delay, in days, from now */

    public ReminderScheduler(MainActivity activity, int days) {
        this.activity = activity;
        this.days = days;
    }

    @Override
    public final void run() {
        // The permission request is asynchronous and its answer is not awaited, so the alarm below
        // is set whether or not it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && this.activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            this.activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7);
        }
        // Example: 0 or any negative becomes 1, 30 becomes 14, and 5 stays 5.
        int clamped = RangesKt.coerceIn(this.days, 1, 14);
        AlarmManager am = this.activity.getSystemService(AlarmManager.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Every call uses the same request code and target, so this is one PendingIntent, and
        // setting it again replaces the earlier alarm instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.activity, ReminderReceiver.REQUEST_CODE, new Intent(this.activity, ReminderReceiver.class), flags);
        // The product of an int and the long INTERVAL_DAY is computed as a long, so 14 days cannot
        // overflow; ELAPSED_REALTIME does not wake the device.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + clamped * AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
