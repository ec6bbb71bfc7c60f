// Stand-in for the obfuscated type J7.N_2 that app.dispatch.MultiTaskHandler uses: makes a state holder.
package J7;

public final class N_2 {
    private N_2() {
    }

    public static Object b(Object initial) {
        return new Z_2(initial);
    }
}
