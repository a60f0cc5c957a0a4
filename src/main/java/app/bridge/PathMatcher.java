package app.bridge;

/** Path matcher: https requests to host {@code authority} under {@code path} go to {@code handler}. */
public final class PathMatcher {
    public final String authority = "appassets.androidplatform.net";
    public final String path = "/assets";
    public final AssetsPathHandler handler;

    public PathMatcher(AssetsPathHandler handler) {
        this.handler = handler;
    }
}
