package app.bridge;

/** Holds the handler that a path matcher is built for. */
public final class PathHandlerEntry {
    public final AssetsPathHandler handler;

    public PathHandlerEntry(AssetsPathHandler handler) {
        this.handler = handler;
    }
}
