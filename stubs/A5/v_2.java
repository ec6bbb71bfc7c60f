// Stand-in for the obfuscated hub client: a view of hub.HubConnection under the names its callers use
// (a: handler map, c: logger and send, m: state, f: access token source, h: stop).
package A5;

import com.google.gson.Gson;

import hub.HubConnection;
import hub.HubProtocol;

import rx.Completable;
import rx.SingleFrom;

public final class v_2 {
    public final HubConnection hub;
    public final D_2 config;
    public final c_2 a;
    public final log.Logger c;
    public final m_2 m;
    public final SingleFrom f;

    public v_2(D_2 config) {
        this.config = config;
        this.hub = new HubConnection(new HubProtocol(new Gson()));
        this.a = new c_2(hub.callbackRegistry);
        this.c = hub.logger;
        this.m = new m_2(hub.connectionManager);
        this.f = hub.accessTokenProvider;
    }

    /** Stops the connection, with the error that ended it if any. */
    public Completable h(String error) {
        return hub.stop(error);
    }

    /** Sends the hub's invocation with these arguments. */
    public void c(Object[] arguments) {
        hub.sendInvocationWithCallbacks(arguments);
    }
}
