// Stand-in for the obfuscated type e1.b_2 that app.serial.SerialConnection uses: the crypto description of a queued buffer.
package e1;

public class b_2 {
}
