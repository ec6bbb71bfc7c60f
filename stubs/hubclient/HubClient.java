// Stand-in for the obfuscated hub client: a view of hub.HubConnection under the names its callers use.
package hubclient;

import com.google.gson.Gson;

import hub.HubConnection;
import hub.HubProtocol;
import log.Logger;
import rx.Completable;
import rx.SingleFrom;

public final class HubClient {
    public final HubConnection hub;
    public final HubConfig config;
    public final HandlerMap handlers;
    public final Logger logger;
    public final HubState state;
    public final SingleFrom accessTokenProvider;

    public HubClient(HubConfig config) {
        this.config = config;
        this.hub = new HubConnection(new HubProtocol(new Gson()));
        this.handlers = new HandlerMap(hub.callbackRegistry);
        this.logger = hub.logger;
        this.state = new HubState(hub.connectionManager);
        this.accessTokenProvider = hub.accessTokenProvider;
    }

    /** Stops the connection, with the error that ended it if any. */
    public Completable stop(String error) {
        return hub.stop(error);
    }

    /** Sends the hub's invocation with these arguments. */
    public void send(Object[] arguments) {
        hub.sendInvocationWithCallbacks(arguments);
    }
}
