// Stand-in for the obfuscated type S.f_2 that app.serial.SerialConnection uses: makes a future already completed with a value.
package S;

public final class f_2 {
    private f_2() {
    }

    public static m4.b_2 c(Object value) {
        return new h_2(value, 0);
    }
}
