// Stand-in for the obfuscated type i1.f_2 that app.dispatch.MultiTaskHandler uses: a media source: its loader and its pending error.
package i1;

public class f_2 {
    public interface Loader {
        void c();
    }

    public Loader y0;
    public RuntimeException A0;
}
