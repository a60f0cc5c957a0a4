/*
 * Hosts the bundled web page as the whole app. onCreate builds the WebView, routes asset requests
 * through AssetWebViewClient, exposes JsBridge, sets up back handling and starts text-to-speech.
 * The webView field is read later by ScriptActionRunnable and WebBackCallback, so it must be
 * assigned first in onCreate. TTS becomes usable only after onInit sets ttsReady.
 */
package pelroren.qalebasse.com;

import app.bridge.AssetLoader;
import app.bridge.AssetWebViewClient;
import app.bridge.AssetsPathHandler;
import app.bridge.BackCallbackRegistrar;
import app.bridge.FinishOnFalseCallback;
import app.bridge.InsetsPaddingListener;
import app.bridge.JsBridge;
import app.bridge.PathHandlerEntry;
import app.bridge.PathMatcher;
import app.bridge.ScriptActionRunnable;
import app.bridge.SpeechListener;
import app.bridge.WebBackCallback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Locale;

/**
 * pelroren — le WebView est l'application, chargée depuis les assets via
 * https://appassets.androidplatform.net.
 */
public final class MainActivity extends Activity implements TextToSpeech.OnInitListener {
    /**
     * Assigned in onCreate and read by the runnables and callbacks that drive the page.
     */
    public WebView webView;
    public TextToSpeech tts;
    /**
     * Stays false until onInit succeeds, so it is false when engine setup fails.
     */
    public boolean ttsReady;

    /* Passes the digits of an utterance id to the page's __pelrorenTTS hook on the UI thread. */
    public static final void reportSpeechEnd(MainActivity activity, String str) {
        // A null id reports nothing; an empty or digit-free id still calls the hook, with an empty
        // string.
        if (str == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Example: "utt-42" becomes "42". Only digit characters survive, so no quote can reach
            // the script.
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        String text = sb.toString();
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        activity.runOnUiThread(new ScriptActionRunnable(activity, text, 0));
    }

    public static final void openExternalUri(MainActivity activity, Uri uri) {
        try {
            // Any failure, such as no app able to handle the Uri, is swallowed, so the request
            // simply does nothing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onBackPressed() {
        /* Confie le retour au WebView via la fonction exposée window.pelrorenBack ; si elle ne
         * renvoie pas "true", on ferme l'app. Branche legacy (<13). */
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // evaluateJavascript hands back the JSON form of the result, so only a boolean true
        // arrives as "true"; a returned string "true" would arrive quoted and close the app.
        webView.evaluateJavascript("window.pelrorenBack ? window.pelrorenBack() : false", new FinishOnFalseCallback(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.parseColor("#1A1A1A"));
        getWindow().setNavigationBarColor(Color.parseColor("#1A1A1A"));
        (this.webView = new WebView(this)).setBackgroundColor(Color.parseColor("#F4661F"));
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#1A1A1A"));
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // Padding the root by the bar and cutout insets keeps the full-size WebView clear of the
        // system bars on API 30+.
        root.setOnApplyWindowInsetsListener(new InsetsPaddingListener());

        ArrayList<PathHandlerEntry> pathHandlerEntries = new ArrayList<>();
        AssetsPathHandler assetsHandler = new AssetsPathHandler(this);
        // There is one assets handler, so the client's matcher list has a single entry, and it
        // decides which request paths are served from assets.
        pathHandlerEntries.add(new PathHandlerEntry(assetsHandler));
        ArrayList<PathMatcher> handlerList = new ArrayList<>();
        for (PathHandlerEntry entry : pathHandlerEntries) {
            AssetsPathHandler handler = entry.handler;
            handlerList.add(new PathMatcher(handler));
        }
        AssetLoader loader = new AssetLoader(handlerList);
        WebView webView2 = this.webView;
        if (webView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        WebSettings settings = webView2.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // File and content access are off; pages reach the bundled files only through the https
        // host that AssetWebViewClient intercepts.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        // Fixing text zoom at 100 keeps the page layout independent of the system font size.
        settings.setTextZoom(100);
        WebView webView3 = this.webView;
        if (webView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        webView3.setWebViewClient(new AssetWebViewClient(loader, this));
        WebView webView4 = this.webView;
        if (webView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }

        // Page script must call native code through the name PelrorenNative.
        webView4.addJavascriptInterface(new JsBridge(this), "PelrorenNative");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13+, back gestures go to WebBackCallback, which uses the same page hook
            // as onBackPressed.
            BackCallbackRegistrar.registerCallback(getOnBackInvokedDispatcher(), new WebBackCallback(this));
        }

        // The engine starts asynchronously and reports to onInit; speech is not ready when
        // onCreate returns.
        this.tts = new TextToSpeech(this, this);
        if (savedInstanceState != null) {
            WebView webView5 = this.webView;
            if (webView5 != null) {
                webView5.restoreState(savedInstanceState);
                // Returning here keeps a restored history from being replaced by a fresh load of
                // the start page.
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
        }
        WebView webView6 = this.webView;
        if (webView6 != null) {
            // The path lies under the assets matcher, so AssetWebViewClient serves this page from
            // the bundled files.
            webView6.loadUrl("https://appassets.androidplatform.net/assets/index.html");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }

    @Override
    public final void onDestroy() {
        TextToSpeech tts = this.tts;
        if (tts != null) {
            // Releases the speech engine; the WebView is destroyed before the superclass teardown.
            tts.shutdown();
        }
        WebView webView = this.webView;
        if (webView != null) {
            webView.destroy();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        super.onDestroy();
    }

    @Override
    public final void onInit(int status) {
        TextToSpeech tts = this.tts;
        if (tts != null && status == TextToSpeech.SUCCESS) {
            // If France French is unavailable, the generic French locale is tried; its result is
            // not checked.
            int langResult = tts.setLanguage(Locale.FRANCE);
            if (langResult == TextToSpeech.LANG_NOT_SUPPORTED || langResult == TextToSpeech.LANG_MISSING_DATA) {
                tts.setLanguage(Locale.FRENCH);
            }
            tts.setSpeechRate(0.95f);
            // The listener is attached before ttsReady is set, so end-of-speech reports already
            // flow once speech is allowed.
            tts.setOnUtteranceProgressListener(new SpeechListener(this));
            this.ttsReady = true;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        TextToSpeech tts = this.tts;
        if (tts != null) {
            // Stops any utterance in progress when the activity leaves the foreground.
            tts.stop();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        WebView webView = this.webView;
        if (webView != null) {
            // Saves the WebView history into the bundle that onCreate passes to restoreState.
            webView.saveState(outState);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }
}
