package app.bridge;

import pelroren.qalebasse.com.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

/** UI-thread actions for the activity, selected by kind. */
public final class ScriptActionRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String text;

    /* kind 0: window.__pelrorenTTS(text) in the WebView; 1: MainActivity.reportSpeechEnd(text); other: ACTION_DIAL tel:text */
    public ScriptActionRunnable(MainActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                WebView webView = this.activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // The text goes between single quotes without escaping. reportSpeechEnd passes only
                // digits, so nothing can end the string early.
                webView.evaluateJavascript("window.__pelrorenTTS && window.__pelrorenTTS('" + this.text + "')", null);
                return;
            }
            case 1:
                // Only the digits of text reach the page's hook.
                MainActivity.reportSpeechEnd(this.activity, this.text);
                return;
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            default: {
                Context context = this.activity;
                String text = this.text;
                try {
                    context.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + text)));
                } catch (Exception unused) {
                }
                return;
            }
        }
    }
}
