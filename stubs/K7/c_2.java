// Stand-in for the obfuscated type K7.c_2 that app.dispatch.MultiTaskHandler uses: the null marker of a state holder.
package K7;

public final class c_2 {
    public static final Object b = new Object();

    private c_2() {
    }
}
