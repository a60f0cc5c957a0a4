package app.bridge;

import android.content.Context;

import java.net.URLConnection;

/** The context whose bundled assets the WebView client opens. */
public final class AssetHelper {
    public final Context context;

    public AssetHelper(Context context) {
        this.context = context;
    }

    /** The MIME type guessed from the file name by the platform. */
    public static String guessMimeType(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }
}
