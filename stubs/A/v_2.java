// Stand-in for the obfuscated type A.v_2 that app.dispatch.MultiTaskHandler uses: a holder of a menu.
package A;

public final class v_2 {
    public final Object menu;

    public v_2(m.o_2 menu) {
        this.menu = menu;
    }
}
