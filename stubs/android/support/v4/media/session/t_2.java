// Stand-in for an obfuscated merged class in a support-library package; kind 21 builds a transport.TransportContext
// (b: backend name, c: extras, d: priority; a() builds it); kind 22 is a transport made for a context by a runtime,
// with its encodings.
package android.support.v4.media.session;

public final class t_2 {
    public Object b;
    public Object c;
    public Object d;

    public t_2(int kind) {
    }

    public t_2(int kind, boolean unused) {
        this(kind);
    }

    public t_2(java.util.Set encodings, transport.TransportContext context, transport.TransportRuntime runtime, int kind) {
        b = encodings;
        c = context;
        d = runtime;
    }

    /** Kind 21: the TransportContext of the backend name, extras and priority set so far. */
    public transport.TransportContext a() {
        if (b == null) throw new IllegalStateException("Missing required properties: backendName");
        return new transport.TransportContext((String) b, (byte[]) c, (event.Priority) d);
    }
}
