package app.bridge;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import kotlin.jvm.internal.Intrinsics;

/**
 * On API 30+, pads the view by the system-bar and display-cutout insets and returns the insets
 * consumed; otherwise passes the insets through unchanged.
 */
public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets i = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            Intrinsics.checkNotNullExpressionValue(i, "getInsets(...)");
            // This is the root FrameLayout, so the WebView is laid out inside the system bars and
            // cutout.
            v.setPadding(i.left, i.top, i.right, i.bottom);
            // Consuming the insets stops them reaching the children, so they are not applied a
            // second time.
            return WindowInsets.CONSUMED;
        }
        return insets;
    }
}
