// Stand-in for the obfuscated type M2.d_2 that app.dispatch.MultiTaskHandler uses: a location request: its context and its listener holder.
package M2;

public class d_2 {
    public interface ErrorListener {
        void b(L2.c_2 code);
    }

    public static final class Holder {
        public ErrorListener g;
    }

    public Object b;
    public final Holder c = new Holder();
}
