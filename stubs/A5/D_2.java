// Stand-in for an obfuscated merged class, here the listener that app.serial.SerialConnection hands to a codec
// callback (o1.e_2); no member of it is used.
package A5;

public final class D_2 {
    public final int kind;

    public D_2(int kind) {
        this.kind = kind;
    }
}
