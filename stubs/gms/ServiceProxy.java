// Stand-in for the obfuscated Play services type that app.dispatch.MultiTaskHandler uses: a service proxy.
package gms;

public class ServiceProxy extends BaseProxy {
    public ServiceProxy(android.os.IBinder remote) {
        super(remote);
    }
}
