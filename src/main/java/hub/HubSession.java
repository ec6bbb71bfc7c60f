package hub;

import compat.StringUtil;
import common.HandlerRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import rx.CompletableSubject;
import rx.Subject;

/**
 * Per-connection state; the callback map and failure reporting are guarded by the session's own
 * lock.
 */
public final class HubSession {
    private static final Gson GSON = new Gson();
    public final ReentrantLock lock;
    public final HubConnection parentHub;
    public final HubConnection hubConnection;
    public CompletableSubject completion;
    public final AtomicInteger invocationIdCounter;
    public final AtomicLong lastReceivedTime;
    public final AtomicLong nextPingTime;
    public Timer keepAliveTimer;
    public Boolean handshakeReceived;
    public final ExecutorService executor;
    public ScheduledExecutorService timeoutExecutor;
    public Transport transport;
    public String closeReason;
    public final HashMap pendingCallbacks;
    public final Subject responseSubject;
    public final CompletableSubject failureSubject;

    public HubSession(HubConnection connection, HubConnection hubConnection) {
        this.lock = new ReentrantLock();
        this.parentHub = hubConnection;
        this.hubConnection = connection;
        this.invocationIdCounter = new AtomicInteger(0);
        this.pendingCallbacks = new HashMap();
        this.lastReceivedTime = new AtomicLong();
        this.nextPingTime = new AtomicLong();
        this.keepAliveTimer = null;
        this.handshakeReceived = Boolean.FALSE;
        this.timeoutExecutor = null;
        this.responseSubject = new Subject();
        this.executor = null;
        this.failureSubject = new CompletableSubject();
    }

    public final void failAllPending(RuntimeException runtimeException) {
        HashMap hashMap = this.pendingCallbacks;
        ReentrantLock reentrantLock = this.lock;
        // Scan and clear run under the session lock, the same lock ensureNotRegistered takes.
        reentrantLock.lock();
        try {
            // Each pending entry fails with the error, or is cancelled without one; then the map is cleared.
            Iterator it = hashMap.values().iterator();
            while (it.hasNext()) {
                ((CompletableSubject) it.next()).onError(runtimeException != null ? runtimeException : new CancellationException("Invocation was canceled."));
            }
            hashMap.clear();
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Forwards an error to failureSubject at most as the subject's own checks allow, under the
     * session lock so concurrent reports do not interleave.
     */
    public final void reportError(Exception exc) {
        CompletableSubject completion = this.failureSubject;
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            if (!completion.hasComplete() && (completion.observers.get() != CompletableSubject.TERMINATED || completion.error == null)) {
                completion.onError(exc);
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    public final void ensureNotRegistered(String str) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            // Any existing entry for this id is rejected.
            if (this.pendingCallbacks.get(str) != null) {
                throw new IllegalStateException("Invocation Id is already used");
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Reads the registry under the registry's lock, not the session lock. A missing name logs and
     * returns the shared empty list. An empty list throws. Otherwise only the first entry's types
     * are returned.
     */
    public final List getHandlers(String name) {
        HandlerRegistry registry = this.parentHub.callbackRegistry;
        ReentrantLock lock = (ReentrantLock) registry.lock;
        List list;
        try {
            lock.lock();
            list = (List) ((HashMap) registry.handlers).get(name);
        } finally {
            lock.unlock();
        }

        if (list == null) {
            this.hubConnection.logger.warn(name, "Failed to find handler for '{}' method.");
            // Shared static list across all connections, so callers must not modify it.
            return HubConnection.emptyHandlers;
        } else if (list.isEmpty()) {
            throw new RuntimeException(StringUtil.concat("There are no callbacks registered for the method '", name, "'."));
        } else {
            return ((HandlerEntry) list.get(0)).types;
        }
    }

    /**
     * Reads bytes up to the 30 (0x1E) record separator that sendMessage also appends. If the
     * buffer holds no 30, ByteBuffer.get throws BufferUnderflowException.
     */
    public final void receiveHandshake(ByteBuffer byteBuffer) {
        if (!this.handshakeReceived.booleanValue()) {
            ArrayList received = new ArrayList();
            byte b = byteBuffer.get();
            while (b != 30) {
                received.add(Byte.valueOf(b));
                b = byteBuffer.get();
            }
            // The separator is not copied: the bytes of {} followed by 30 give the two-character
            // string {}.
            byte[] bytes = new byte[received.size()];

            int i = 0;
            while (i < received.size()) {
                bytes[i] = (Byte) received.get(i);
                i++;
            }
            String response = new String(bytes, StandardCharsets.UTF_8);
            try {
                HandshakeParser.parse(response);
            } catch (RuntimeException e) {
                RuntimeException runtimeException = new RuntimeException("An invalid handshake response was received from the server.", e);
                // Reported before rethrowing so failureSubject observers see the failure as well
                // as the caller.
                reportError(runtimeException);
                throw runtimeException;
            }
            this.handshakeReceived = Boolean.TRUE;
            this.failureSubject.onComplete();
        }
    }

    /**
     * Handles one payload from the transport: the handshake response while it is awaited, then each message
     * up to a 30 separator. An invocation's arguments are read as the types its target's handlers were
     * registered with, and every handler gets them; a close message stops the connection.
     */
    public final void handleMessages(ByteBuffer byteBuffer) {
        receiveHandshake(byteBuffer);
        for (String record : StandardCharsets.UTF_8.decode(byteBuffer).toString().split("\u001e")) {
            if (record.isEmpty()) {
                continue;
            }
            JsonObject message = JsonParser.parseString(record).getAsJsonObject();
            int type = message.get("type").getAsInt();
            if (type == MessageType.CLOSE.value) {
                this.parentHub.stop(message.has("error") ? message.get("error").getAsString() : null);
            } else if (type == MessageType.INVOCATION.value) {
                String target = message.get("target").getAsString();
                List types = getHandlers(target);
                JsonArray arguments = message.getAsJsonArray("arguments");
                if (arguments.size() != types.size()) {
                    BindingFailureMessage failure = new BindingFailureMessage(target, "Invocation provides "
                            + arguments.size() + " argument(s) but target expects " + types.size() + ".", null);
                    this.hubConnection.logger.debug(failure.target, failure.detail, "Failed to bind arguments for '{}': {}");
                    continue;
                }
                Object[] values = new Object[arguments.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = GSON.fromJson(arguments.get(i), (Type) types.get(i));
                }
                HandlerRegistry registry = this.parentHub.callbackRegistry;
                ReentrantLock lock = (ReentrantLock) registry.lock;
                List handlers;
                lock.lock();
                try {
                    handlers = (List) ((HashMap) registry.handlers).get(target);
                } finally {
                    lock.unlock();
                }
                for (Object handler : handlers != null ? handlers : HubConnection.emptyHandlers) {
                    try {
                        ((HandlerEntry) handler).action.accept(values);
                    } catch (RuntimeException e) {
                        this.hubConnection.logger.error(target, "Invoking client side method '{}' failed.");
                    }
                }
            }
        }
    }
}
