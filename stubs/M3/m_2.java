// Stand-in for the obfuscated type M3.m_2 that app.dispatch.MultiTaskHandler uses: a service proxy.
package M3;

public class m_2 extends a_2 {
    public m_2(android.os.IBinder remote) {
        super(remote);
    }
}
