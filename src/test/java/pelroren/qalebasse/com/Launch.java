/*
 * Prints, rather than asserts, what MainActivity shows at start: the URL handed to the WebView,
 * then the response its WebView client gives when asked for that URL as the WebView would ask,
 * with MIME type and HTML title. It reuses the request stub and stream reader of MainActivityTest.
 */
package pelroren.qalebasse.com;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** README's start: Robolectric hosts MainActivity (created, started, resumed) and shows what it loads. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        WebView webView = Robolectric.buildActivity(MainActivity.class).create().start().resume().get().webView;
        String url = shadowOf(webView).getLastLoadedUrl();
        WebResourceResponse page = shadowOf(webView).getWebViewClient()
                .shouldInterceptRequest(webView, MainActivityTest.request(url));
        // The text of the first title element is printed, or "(none)" when the page has none.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(MainActivityTest.read(page.getData()));
        System.out.println("URL:   " + url);
        System.out.println("Type:  " + page.getMimeType());
        System.out.println("Title: " + (title.find() ? title.group(1) : "(none)"));
    }
}
