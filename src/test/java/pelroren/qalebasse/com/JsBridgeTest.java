/*
 * Drives the JsBridge object that MainActivity exposes to the page as PelrorenNative, calling its
 * methods directly as page script would. Each call's platform effect is then checked through
 * Robolectric shadows: started intents, pending alarms, posted notifications, launcher component
 * states, the speech engine, vibration, and scripts evaluated back in the WebView. JUnit builds a
 * new instance for each test method, so every test gets its own activity and bridge, and alarms or
 * engine readiness from one test are not seen by another.
 */
package pelroren.qalebasse.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.VibratorManager;
import android.speech.tts.TextToSpeech;

import app.bridge.JsBridge;
import app.bridge.SpeechListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

/** The page's calls on PelrorenNative, as MainActivity registers it, and what follows them. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000; reminder delays are whole days, so 3 days is
     * expected 259,200,000 ms after now.
     */
    static final long DAY = 86_400_000L;

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so the
     * WebView and its interface exist before the fields below read them; field initialisers run in
     * order, which is why the controller comes first.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    /**
     * The bridge comes from the shadow's registry of added interfaces under the name the page
     * uses, so the tests call the very object the page would reach.
     */
    private final JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("PelrorenNative");

    @Test
    public void callOpensTheDialerWithTheDigits() throws Exception {
        // Everything but digits and the plus sign is dropped: "+1 (23) 4-5" becomes tel:+12345,
        // opened in the dialer with ACTION_DIAL rather than placing the call.
        bridge.call("+1 (23) 4-5");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+12345", dial.getDataString());

        // With activity checking on, no installed app resolves the dial intent; the call must then
        // start nothing and let no exception reach the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.call("123");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareOpensTheChooserAroundTheText() {
        // The text goes out as a plain-text ACTION_SEND wrapped in a chooser titled "Partager
        // Pelroren", so the user picks the target app.
        bridge.share("Bonjour");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Partager Pelroren", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Bonjour", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Shadow of the activity's alarm manager, read after each scheduling call to see what is
     * pending.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    /**
     * Checks that exactly one alarm is pending on the elapsed-realtime clock, due the given number
     * of whole days from now; the test clock does not move between scheduling and this check, so
     * the sum matches exactly.
     */
    private void assertOneAlarmIn(long days) {
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(SystemClock.elapsedRealtime() + days * DAY, alarm.triggerAtTime);
    }

    @Test
    public void reminderAsksForNotificationsAndSetsOneClampedAlarm() {
        // The first request also asks for POST_NOTIFICATIONS with request code 7, since that
        // permission is not held here.
        bridge.scheduleReminder(3);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        assertEquals("android.permission.POST_NOTIFICATIONS", asked.requestedPermissions[0]);
        assertOneAlarmIn(3);
        // Each new request replaces the pending alarm, so only one stays, and days are clamped to
        // 1..14: 0 gives 1 day, 30 gives 14.
        bridge.scheduleReminder(0);
        assertOneAlarmIn(1);
        bridge.scheduleReminder(30);
        assertOneAlarmIn(14);
    }

    @Test
    public void firedReminderPostsOneNotificationThatOpensTheApp() {
        // Granting the permission up front lets the last assertion show that no request is made
        // when it is already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // Scheduling and firing twice, idling the main looper so the work the alarm triggers runs,
        // must still leave one notification, since both are posted with id 1 and the second
        // replaces the first.
        for (int i = 0; i < 2; i++) {
            bridge.scheduleReminder(1);
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
            ShadowLooper.idleMainLooper();
        }

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Notifications post to the channel "rappels", whose user-visible name comes from the
        // channel_name string.
        NotificationChannel channel = manager.getNotificationChannel("rappels");
        assertEquals(activity.getString(R.string.channel_name), channel.getName().toString());
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("rappels", notification.getChannelId());
        assertEquals(activity.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.reminder_text), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.reminder_sub), notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals(R.drawable.ic_flower_small, notification.getSmallIcon().getResId());
        assertEquals(0xFFF4661F, notification.color);
        // Tapping the notification starts MainActivity, read from the intent saved inside its
        // PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void discreetIconSwitchesTheLauncherEntries() throws Exception {
        PackageManager pm = activity.getPackageManager();
        // Two launcher aliases both open MainActivity; MATCH_DISABLED_COMPONENTS lets the lookup
        // find the discreet one even while it is disabled.
        ComponentName discreet = new ComponentName(activity, "pelroren.qalebasse.com.LauncherDiscreet");
        ComponentName standard = new ComponentName(activity, "pelroren.qalebasse.com.LauncherDefault");
        assertEquals(MainActivity.class.getName(),
                pm.getActivityInfo(discreet, PackageManager.MATCH_DISABLED_COMPONENTS).targetActivity);
        assertEquals(MainActivity.class.getName(), pm.getActivityInfo(standard, 0).targetActivity);

        // Turning the discreet icon on enables one alias and disables the other, and turning it
        // off reverses both, so one launcher entry is enabled after each call.
        bridge.setDiscreetIcon(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(discreet));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(standard));
        bridge.setDiscreetIcon(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(discreet));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(standard));
    }

    /**
     * The last script the activity evaluated in the WebView, or null if none; the page learns of
     * finished speech through it.
     */
    private String lastScript() {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void speechInFrenchReportsTheEndToThePage() {
        // The engine's init callback is fired by hand, as the real engine would once bound.
        ShadowTextToSpeech tts = shadowOf(activity.tts);
        // A successful init marks the engine ready, selects French, stores a speaking rate of 95
        // in the engine's private parameter bundle, and installs SpeechListener for progress.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(activity.ttsReady);
        assertEquals(Locale.FRENCH, tts.getCurrentLanguage());
        assertEquals(95, ReflectionHelpers.<Bundle>getField(activity.tts, "mParams").getInt("rate"));
        assertTrue(tts.getUtteranceProgressListener() instanceof SpeechListener);

        // The utterance id "utt-42" reaches the page as '42', prefix removed, through a guarded
        // call that does nothing if the page has no window.__pelrorenTTS; idling the main looper
        // lets queued work run before the checks.
        bridge.speak("Bonjour", "fr", "utt-42");
        ShadowLooper.idleMainLooper();
        assertEquals("Bonjour", tts.getLastSpokenText());
        assertEquals("window.__pelrorenTTS && window.__pelrorenTTS('42')", lastScript());

        bridge.stop();
        assertTrue(tts.isStopped());
    }

    @Test
    public void speechEngineRulesBeforeAndAfterReady() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        // A failed init leaves the engine not ready; France is registered as an available language
        // first, for the later successful init.
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertFalse(activity.ttsReady);

        // Without a ready engine the page still hears of the end, after a fixed delay of 900 + 55
        // × 7 = 1285 ms: at 1284 ms no script has run, and one more millisecond releases it.
        bridge.speak("Bonjour", "fr", "utt-7");
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(900 + 55 * 7 - 1));
        assertNull(lastScript());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("window.__pelrorenTTS && window.__pelrorenTTS('7')", lastScript());

        // The later successful init settles on Locale.FRANCE rather than plain French, since that
        // locale was made available; pausing the activity then stops speech.
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.FRANCE, shadowOf(activity.tts).getCurrentLanguage());
        controller.pause();
        assertTrue(shadowOf(activity.tts).isStopped());
    }

    @Test
    public void vibrateIsClampedTo5To400Ms() {
        VibratorManager manager = activity.getSystemService(VibratorManager.class);
        // Pairs of requested and expected milliseconds: 1000 is cut to 400, 0 raised to 5, 120
        // kept.
        int[][] cases = {{1000, 400}, {0, 5}, {120, 120}};
        for (int[] c : cases) {
            bridge.vibrate(c[0]);
            assertEquals(c[1], shadowOf(manager.getDefaultVibrator()).getMilliseconds());
        }
    }

    @Test
    public void recreatedActivityRestoresThePageAndDestroyReleasesAll() {
        // A history entry with the #rappel fragment stands for a page the user had reached before
        // the activity is recreated.
        shadowOf(activity.webView).pushEntryToHistory(MainActivityTest.START + "#rappel");
        controller.recreate();
        MainActivity recreated = controller.get();
        // The restored history stands; loading the start page again would replace it.
        assertEquals(MainActivityTest.START + "#rappel", shadowOf(recreated.webView).getLastLoadedUrl());

        // Destroying the recreated activity must shut down its speech engine and destroy its
        // WebView.
        TextToSpeech tts = recreated.tts;
        controller.destroy();
        assertTrue(shadowOf(tts).isShutdown());
        assertTrue(shadowOf(recreated.webView).wasDestroyCalled());
    }
}
