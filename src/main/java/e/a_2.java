package e;

/** Holds the handler that a path matcher is built for. */
public final class a_2 {
    public final g.a_2 a;

    public a_2(g.a_2 a) {
        this.a = a;
    }
}
