package app.bridge;

import android.content.Context;

/** The handler that serves a context's bundled assets. */
public final class AssetsPathHandler {
    public final AssetHelper assetHelper;

    public AssetsPathHandler(Context context) {
        this.assetHelper = new AssetHelper(context);
    }
}
