// Stand-in for the obfuscated type U3.l6_2 that app.serial.SerialConnection uses: a state check.
package U3;

public final class l6_2 {
    private l6_2() {
    }

    public static void p(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
