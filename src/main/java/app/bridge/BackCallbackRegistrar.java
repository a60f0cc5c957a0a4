package app.bridge;

import android.window.OnBackInvokedDispatcher;

/**
 * Registers the back callback with the window's dispatcher (API 33+).
 */
public abstract class BackCallbackRegistrar {
    /**
     * Callers must check for API 33 or newer first; this dispatcher type does not exist on older
     * releases.
     */
    public static void registerCallback(OnBackInvokedDispatcher dispatcher, WebBackCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
