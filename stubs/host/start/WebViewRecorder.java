package start;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.shadow.api.Shadow.extract;

/** The host's WebView keeps every URL it was told to load (pages and "javascript:" calls). */
@Implements(WebView.class)
public class WebViewRecorder extends ShadowWebView {
    public final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Nothing is fetched or run here. Unlike Android's WebView, a "javascript:" URL is only
        // recorded.
        loaded.add(url);
        super.loadUrl(url);
    }

    public static List<String> of(WebView webView) {
        return ((WebViewRecorder) extract(webView)).loaded;
    }

    /** The last page (not a "javascript:" call) the WebView was told to load, or null. */
    public static String page(WebView webView) {
        String page = null;
        for (String url : of(webView)) {
            if (!url.startsWith("javascript:")) page = url;
        }
        return page;
    }

    /** The JavaScript the app ran in the page, joined, for contains-checks. */
    public static String js(WebView webView) {
        StringBuilder sb = new StringBuilder();
        for (String url : of(webView)) {
            if (url.startsWith("javascript:")) sb.append(url.substring(11)).append('\n');
        }
        return sb.toString();
    }
}
