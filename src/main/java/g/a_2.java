package g;

import android.content.Context;

import java.net.URLConnection;

/**
 * Asset loading for the WebView. As the loader, {@code a} is its list of {@link b_2} matchers; as
 * the assets handler, {@code a} is a helper {@code a_2} whose own {@code a} is the Context whose
 * assets are opened.
 */
public final class a_2 {
    public final Object a;

    public a_2(Object a) {
        this.a = a;
    }

    /** The assets handler for a context. */
    public a_2(Context context) {
        this.a = new a_2((Object) context);
    }

    /** The MIME type guessed from the file name by the platform. */
    public static String a(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }
}
