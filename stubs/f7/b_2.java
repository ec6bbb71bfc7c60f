// Stand-in for an obfuscated reactive library type: a Subject that observers subscribe to (they are not kept).
package f7;

public final class b_2 {
    /** Subscribes the observer. */
    public void e(W6.d_2 observer) {
    }
}
