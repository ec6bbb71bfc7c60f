// Stand-in for an obfuscated merged class in a support-library package; kind 1 is an HTTP request
// (b: method, c: URL, d: headers).
package android.support.v4.media.session;

import java.util.HashMap;

public final class t_2 {
    public Object b;
    public Object c;
    public Object d;

    public t_2(int kind) {
        if (kind == 1) {
            d = new HashMap<String, String>();
        }
    }
}
