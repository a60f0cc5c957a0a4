package app.bridge;

import pelroren.qalebasse.com.MainActivity;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * WebView client that serves the bundled assets through the {@code loader} path matchers and
 * sends navigations off the asset host to external apps via {@link MainActivity}.
 */
public final class AssetWebViewClient extends WebViewClient {
    public final AssetLoader loader;
    public final MainActivity activity;

    public AssetWebViewClient(AssetLoader loader, MainActivity activity) {
        super();
        this.loader = loader;
        this.activity = activity;
    }

    /* The first matcher whose host and path prefix fit an https request serves it from the
     * bundled assets (.svgz gunzipped). Anything else returns null, which tells the WebView to
     * use its default handling. */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Uri url = request.getUrl();
        // Matchers are tried in list order, and the first one that fits wins.
        for (PathMatcher matcher : this.loader.matchers) {
            String prefix = matcher.path;
            AssetsPathHandler handler;
            // Together these conditions accept only https requests.
            if (!url.getScheme().equals("https")
                    || !url.getAuthority().equals(matcher.authority) || !url.getPath().startsWith(prefix)) {
                handler = null;
            } else {
                handler = matcher.handler;
            }
            if (handler == null) {
                continue;
            }
            // replaceFirst reads the prefix as a regular expression. With prefix "/assets",
            // "/assets/index.html" becomes "/index.html".
            String pathWithoutPrefix = url.getPath().replaceFirst(prefix, "");
            try {
                AssetHelper assetHelper = handler.assetHelper;
                String assetPath;
                // The leading slash is removed only when more follows: "/index.html" becomes
                // "index.html", but a bare "/" stays "/".
                if (pathWithoutPrefix.length() > 1 && pathWithoutPrefix.charAt(0) == '/') {
                    assetPath = pathWithoutPrefix.substring(1);
                } else {
                    assetPath = pathWithoutPrefix;
                }
                InputStream rawStream = assetHelper.context.getAssets().open(assetPath, AssetManager.ACCESS_STREAMING);
                // .svgz assets are decompressed as they are read, so the page gets plain SVG.
                InputStream stream = assetPath.endsWith(".svgz") ? new GZIPInputStream(rawStream) : rawStream;
                String mimeType = AssetHelper.guessMimeType(pathWithoutPrefix);
                return new WebResourceResponse(mimeType, null, stream);
            } catch (IOException e) {
                Log.e("WebViewAssetLoader", "Error opening asset path: " + pathWithoutPrefix, e);
                // This is an empty response rather than null, so a missing asset is not passed on
                // to the WebView's default loading.
                return new WebResourceResponse(null, null, null);
            }
        }
        return null;
    }

    /* Navigation off the bundled-asset host leaves the WebView and opens in an external app. */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Uri url = request.getUrl();
        String host = url.getHost();
        // A null host, as with mailto: or tel: links, also counts as off-host and opens
        // externally.
        if (!(host != null ? host.equals("appassets.androidplatform.net") : false)) {
            MainActivity.openExternalUri(this.activity, url);
            // Returning true cancels the load in the WebView; false lets it continue.
            return true;
        }
        return false;
    }
}
