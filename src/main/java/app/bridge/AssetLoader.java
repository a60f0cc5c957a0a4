package app.bridge;

import java.util.List;

/** Asset loading for the WebView: the path matchers, tried in order. */
public final class AssetLoader {
    public final List<PathMatcher> matchers;

    public AssetLoader(List<PathMatcher> matchers) {
        this.matchers = matchers;
    }
}
