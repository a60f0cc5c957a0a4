/*
 * Checks MainActivity's WebView setup through Robolectric: the URL loaded first, how its
 * WebViewClient serves bundled files from the asset host and leaves other requests alone, how
 * other navigation goes to outside apps, how window insets pad the root view, and how back is
 * routed through page script. Requests are built with the static request stub and answers read
 * with read, both also used by Launch.
 */
package pelroren.qalebasse.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowInsets;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridge.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The start, the bundled files, links that leave the app, and back, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Start page on the asset host under /assets, the only scheme, host and path prefix the client
     * serves.
     */
    static final String START = "https://appassets.androidplatform.net/assets/index.html";
    /**
     * Script evaluated on each back press; it yields false when the page defines no pelrorenBack,
     * and its result decides whether the activity finishes.
     */
    static final String BACK_SCRIPT = "window.pelrorenBack ? window.pelrorenBack() : false";

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final WebViewClient client = shadowOf(activity.webView).getWebViewClient();

    /**
     * Minimal main-frame GET with a user gesture and no headers, carrying only the URL;
     * interception and navigation checks use it alike.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private WebResourceResponse serve(String url) {
        return client.shouldInterceptRequest(activity.webView, request(url));
    }

    /**
     * Reads the whole stream and decodes it as UTF-8.
     */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void startLoadsTheStartPageServedFromAssets() throws IOException {
        assertEquals(START, shadowOf(activity.webView).getLastLoadedUrl());
        WebResourceResponse page = serve(START);
        assertEquals("text/html", page.getMimeType());
        String html = read(page.getData());
        assertTrue(html.contains("<title>Pelroren</title>"));
        assertTrue(html.contains("window.pelrorenBack"));
    }

    @Test
    public void rootIsPaddedBySystemBarsAndCutout() {
        // The WebView's parent receives the insets: status bar on top, navigation bar at the
        // bottom, a cutout on the left, each becoming padding on its own side.
        View root = (View) activity.webView.getParent();
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48))
                .setInsets(WindowInsets.Type.displayCutout(), Insets.of(10, 0, 0, 0)).build());
        assertEquals(10, root.getPaddingLeft());
        assertEquals(24, root.getPaddingTop());
        assertEquals(48, root.getPaddingBottom());
    }

    @Test
    public void bundledFilesAreServedByPathAndType() throws IOException {
        WebResourceResponse css = serve("https://appassets.androidplatform.net/assets/x/y.css");
        assertEquals("text/css", css.getMimeType());
        assertTrue(read(css.getData()).contains("color"));

        // The .svgz name still gets image/svg+xml, and its contents read as text start with
        // "<svg".
        WebResourceResponse svg = serve("https://appassets.androidplatform.net/assets/fleur.svgz");
        assertEquals("image/svg+xml", svg.getMimeType());
        assertTrue(read(svg.getData()).startsWith("<svg"));
    }

    @Test
    public void missingFileGetsEmptyResponseAndIsLogged() {
        // A path under the asset host with no file yields a response without data rather than
        // null, so the WebView does not fetch it itself; the miss is logged under
        // WebViewAssetLoader.
        WebResourceResponse missing = serve("https://appassets.androidplatform.net/assets/absent.js");
        assertNotNull(missing);
        assertNull(missing.getData());
        assertFalse(ShadowLog.getLogsForTag("WebViewAssetLoader").isEmpty());
    }

    @Test
    public void requestsOutsideTheAssetHostAreLeftToTheWebView() {
        // Null leaves loading to the WebView: plain http, another host, and a path outside /assets
        // each fall outside the matcher.
        assertNull(serve("http://appassets.androidplatform.net/assets/index.html"));
        assertNull(serve("https://example.org/assets/index.html"));
        assertNull(serve("https://appassets.androidplatform.net/index.html"));
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpenedExternally(String url) {
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void navigationOffTheAssetHostOpensInAnotherApp() {
        // Web, mail and phone links all leave through ACTION_VIEW in a new task, and true tells
        // the WebView not to load them; the start page returns false and starts nothing.
        for (String url : new String[] {"https://example.org/", "mailto:a@example.org", "tel:123"}) {
            assertTrue(client.shouldOverrideUrlLoading(activity.webView, request(url)));
            assertOpenedExternally(url);
        }
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request(START)));
        assertNull(nextStarted());

        // With no app to handle the link, the navigation is still consumed, so the WebView does
        // not load it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://example.org/")));
    }

    @Test
    public void openUrlOpensOnlyWebLinks() {
        JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("PelrorenNative");
        for (String url : new String[] {"https://example.org/a", "http://example.org/"}) {
            bridge.openUrl(url);
            assertOpenedExternally(url);
        }
        // Only http and https reach another app; javascript:, intent: and file: URLs start
        // nothing.
        for (String url : new String[] {"javascript:alert(1)", "intent://x#Intent;end", "file:///etc/hosts"}) {
            bridge.openUrl(url);
            assertNull(nextStarted());
        }
    }

    /** Presses back as a user does, and answers the page's script with the given value. */
    static MainActivity pressBack(boolean backCallbackEnabled, String answer) {
        // Chooses the back-callback path or the older key-event path before the activity is built,
        // so each run gets its own activity.
        ShadowApplication.setEnableOnBackInvokedCallback(backCallbackEnabled);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = activity.webView;
        // The window gets focus first, then a full press and release of back is dispatched through
        // the view root, as hardware keys arrive.
        ViewRootImpl root = webView.getRootView().getViewRootImpl();
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // Back does not act at once: it evaluates BACK_SCRIPT, and the value fed to its callback
        // decides the outcome.
        assertEquals(BACK_SCRIPT, shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
        return activity;
    }

    @Test
    public void backGoesThroughThePageOnBothPaths() {
        for (boolean callbackEnabled : new boolean[] {true, false}) {
            // On both paths, the page answering true keeps the activity, and false finishes it.
            assertFalse(pressBack(callbackEnabled, "true").isFinishing());
            assertTrue(pressBack(callbackEnabled, "false").isFinishing());
        }
        // Only the bare value true keeps the activity: a null answer and the JSON string "true"
        // both finish it.
        assertTrue(pressBack(true, null).isFinishing());
        assertTrue(pressBack(true, "\"true\"").isFinishing());
    }
}
