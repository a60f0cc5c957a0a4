package j;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/** Null checks and clamping for the Java classes, handed on to kotlin-stdlib. */
public final class a_2 {
    /** Throws when a call's result is null. */
    public static void a(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** Throws when a parameter is null. */
    public static void b(Object value, String parameter) {
        Intrinsics.checkNotNullParameter(value, parameter);
    }

    public static int c(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /** Throws for a webView that was never set. */
    public static void e() {
        Intrinsics.throwUninitializedPropertyAccessException("webView");
    }
}
