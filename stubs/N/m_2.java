// Stand-in for the obfuscated type N.m_2 that app.serial.SerialConnection uses: a state value that carries an error.
package N;

public class m_2 {
    public final Throwable error;

    public m_2(Throwable error) {
        this.error = error;
    }
}
