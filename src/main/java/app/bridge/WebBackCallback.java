package app.bridge;

import pelroren.qalebasse.com.MainActivity;

import android.webkit.WebView;
import android.window.OnBackInvokedCallback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Android 13+ back callback: hands back navigation to the page's window.pelrorenBack.
 */
public final class WebBackCallback implements OnBackInvokedCallback {
    public final MainActivity activity;

    public WebBackCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {
        // This is registered only on API 33 and newer; older releases reach the same script
        // through MainActivity.onBackPressed.
        WebView webView = this.activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // If the page defines no pelrorenBack, the result is "false" and the activity finishes.
        webView.evaluateJavascript("window.pelrorenBack ? window.pelrorenBack() : false", new FinishOnFalseCallback(this.activity));
    }
}
