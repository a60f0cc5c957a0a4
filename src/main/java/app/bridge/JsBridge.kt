/*
 * Exposes native phone features to the WebView page's JavaScript: dialing, opening web links,
 * sharing text, reminders, swapping the launcher icon, speech and vibration. Bridge methods run on
 * a background thread rather than the UI thread, so work that starts activities or dialogs is
 * posted to the activity's UI thread as runnables tagged with an integer action code. Speech uses
 * the activity's TTS engine and ready flag.
 */
package app.bridge

import pelroren.qalebasse.com.MainActivity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.speech.tts.TextToSpeech
import android.webkit.JavascriptInterface
import java.io.IOException

/**
 * JavaScript bridge giving the WebView page access to native Android features.
 */
class JsBridge(private val activity: MainActivity) {

    @JavascriptInterface
    @Throws(IOException::class)
    fun call(number: String) {
        // Keeps only digits and '+', so "+1 (20) 7-34" becomes "+120734".
        val digits = number.filter { it.isDigit() || it == '+' }
        activity.runOnUiThread(ScriptActionRunnable(activity, digits, 2))
    }

    @JavascriptInterface
    fun openUrl(url: String) {
        val uri = Uri.parse(url)
        // Only allow https/http — never javascript:/intent:/etc. schemes.
        if (uri.scheme != "https" && uri.scheme != "http") return
        activity.runOnUiThread(IntentActionRunnable(activity, uri, 0))
    }

    @JavascriptInterface
    fun share(text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        activity.runOnUiThread(IntentActionRunnable(activity, intent, 1))
    }

    @JavascriptInterface
    fun scheduleReminder(daysFromNow: Int) {
        activity.runOnUiThread(ReminderScheduler(activity, daysFromNow))
    }

    @JavascriptInterface
    fun setDiscreetIcon(enabled: Boolean) {
        val pm = activity.packageManager
        // Enables one launcher alias and disables the other in turn, so only the chosen icon
        // remains visible.
        setComponentEnabled(pm, activity, "LauncherDiscreet", enabled)
        setComponentEnabled(pm, activity, "LauncherDefault", !enabled)
    }

    @JavascriptInterface
    fun speak(text: String, lang: String, token: String) {
        val tts = activity.tts
        if (activity.ttsReady && tts != null) {
            // QUEUE_FLUSH cuts off any utterance still playing; the token becomes the utterance
            // id.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, token)
        } else {
            // TTS is not ready: hand the token back after a delay estimated from the text length.
            activity.webView.postDelayed(ScriptActionRunnable(activity, token, 1), 900L + text.length * 55L)
        }
    }

    @JavascriptInterface
    fun stop() {
        activity.tts?.stop()
    }

    @JavascriptInterface
    fun vibrate(ms: Int) {
        // VibratorManager exists only from Android 12 (S); older versions use the deprecated
        // vibrator service.
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        // The length is clamped to 5–400 ms, so 1000 becomes 400 and 0 becomes 5.
        vibrator.vibrate(VibrationEffect.createOneShot(ms.coerceIn(5, 400).toLong(), VibrationEffect.DEFAULT_AMPLITUDE))
    }

    companion object {
        private fun setComponentEnabled(pm: PackageManager, activity: MainActivity, className: String, enabled: Boolean) {
            val state = if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            pm.setComponentEnabledSetting(
                ComponentName(activity, "${activity.packageName}.$className"),
                state,
                PackageManager.DONT_KILL_APP,
            )
        }
    }
}
