// Stand-in for the obfuscated type i7.w_2 that app.dispatch.MultiTaskHandler uses: an iterator that walks a list backwards.
package i7;

public final class w_2 {
    public final java.util.ListIterator<?> a;

    public w_2(java.util.ListIterator<?> a) {
        this.a = a;
    }
}
