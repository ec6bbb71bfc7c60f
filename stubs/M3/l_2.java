// Stand-in for the obfuscated type M3.l_2 that app.dispatch.MultiTaskHandler uses: a client that hands out its service.
package M3;

public interface l_2 {
    Object j();
}
