// Stand-in for the obfuscated type z1.o_2 that app.dispatch.MultiTaskHandler uses: a map marker info-window click listener.
package z1;

public interface o_2 {
    void onInfoWindowClick(a4.o_2 marker);
}
