/*
 * Holds the runtime's clocks, store and scheduler, and keeps a process-wide TransportComponent
 * that initialize builds only once. getInstance reads that component and returns the
 * TransportRuntime supplied by its executor provider, so initialize must run first.
 * createTransport builds the "cct" TransportContext for an EventData destination and wraps it
 * together with the supported encodings.
 */
package transport;

import android.content.Context;
import android.support.v4.media.session.t_2;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;

import cct.EventData;
import clock.WallClock;
import event.Encoding;
import runtime.RuntimeBuilder;
import scheduling.Scheduler;
import scheduling.SchedulerConfig;
import tasks.InitTask;
import compat.StringUtil;
import worker.WorkerPool;

/** Class responsible to provide runtime dependencies to the library implementation. */
public final class TransportRuntime {

    public final WorkerPool uptimeClock;
    public final WorkerPool wallClock;
    public final WallClock eventStore;
    public final Scheduler scheduler;

    public TransportRuntime(
            WorkerPool uptimeClock,
            WorkerPool wallClock,
            WallClock eventStore,
            Scheduler scheduler,
            SchedulerConfig config) {
        this.uptimeClock = uptimeClock;
        this.wallClock = wallClock;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
        // Hands an InitTask, built from the config and the value 10, to config.executor during
        // construction.
        config.executor.execute(new InitTask(config, 10));
    }

    /**
     * volatile so that a component published inside the lock by initialize is visible to
     * getInstance on other threads without locking.
     */
    public static volatile TransportComponent instance = null;

    /**
     * Get a {@link TransportRuntime} global instance.
     *
     * @throws IllegalStateException If the library was not initialized previously.
     */
    public static TransportRuntime getInstance() {
        TransportComponent component = instance;
        if (component == null) {
            throw new IllegalStateException("Not initialized!");
        }

        // The runtime comes from the component's executor provider; the cast assumes that provider
        // yields a TransportRuntime.
        return (TransportRuntime) component.executor.get();
    }

    /**
     * Initialize the global instance statically
     *
     * @param applicationContext the application context.
     */
    public static void initialize(Context applicationContext) {
        // Once a component exists, later calls keep it, even when they pass a different context.
        if (instance == null) {
            synchronized (TransportRuntime.class) {
                if (instance == null) {
                    RuntimeBuilder builder = new RuntimeBuilder();
                    // getClass() throws NullPointerException for a null context before anything is
                    // built.
                    applicationContext.getClass();
                    builder.applicationContext = applicationContext;
                    instance = builder.build();
                }
            }
        }
    }

    /**
     * Build a {@link t_2} for the "cct" backend, with the destination's extras.
     *
     * @param destination the destination that supplies the extras.
     */
    public t_2 createTransport(Destination destination) {
        // A non-null destination gets EventData.ENCODINGS wrapped read-only; the "proto" singleton
        // is chosen only when the destination is null.
        Set capabilities = destination != null
                ? Collections.unmodifiableSet(EventData.ENCODINGS)
                : Collections.singleton(new Encoding("proto"));
        t_2 transportContextBuilder =
                TransportContext.builder();
        destination.getClass();
        transportContextBuilder.b = "cct";
        // The cast requires the destination to be an EventData.
        EventData eventData = (EventData) destination;
        String extra = eventData.extra;
        String pseudonymousId = eventData.pseudonymousId;
        // extras is null only when both extra and pseudonymousId are null. Otherwise "1$", extra,
        // a single backslash and pseudonymousId (or "" when it is null) go to StringUtil.concat,
        // and the result is encoded as UTF-8.
        byte[] extras =
                extra == null && pseudonymousId == null
                        ? null
                        : StringUtil.concat(
                        "1$",
                        extra,
                        "\\",
                        pseudonymousId == null ? "" : pseudonymousId)
                        .getBytes(Charset.forName("UTF-8"));
        transportContextBuilder.c = extras;

        // a() yields the TransportContext, which goes into a new t_2 together with the
        // capabilities, this runtime and the value 22.
        TransportContext transportContext = transportContextBuilder.a();
        return new t_2(
                capabilities, transportContext, this, 22);
    }
}
