package app.bridge;

import pelroren.qalebasse.com.MainActivity;

import android.webkit.ValueCallback;

/** Back-button fallback: if the WebView declined to handle it (returned anything but "true"), close the app. */
public final class FinishOnFalseCallback implements ValueCallback<String> {
    public final MainActivity activity;

    public FinishOnFalseCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(String value) {
        // evaluateJavascript returns JSON, so only a JS boolean true gives "true". Returning the
        // string "true" arrives as "\"true\"" and still finishes.
        if (value == null || !value.equals("true")) {
            this.activity.finish();
        }
    }
}
