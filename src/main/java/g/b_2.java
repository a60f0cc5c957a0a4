package g;

/** Path matcher: https requests to host {@code a} under path prefix {@code b} go to handler {@code c}. */
public final class b_2 {
    public final String a = "appassets.androidplatform.net";
    public final String b = "/assets";
    public final a_2 c;

    public b_2(a_2 handler) {
        this.c = handler;
    }
}
