// Stand-in for the obfuscated Play services type that app.dispatch.MultiTaskHandler uses: a client that hands out its
// service.
package gms;

public interface ServiceClient {
    Object getService();
}
