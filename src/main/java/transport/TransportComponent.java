/*
 * Groups an event store with providers for the clocks, backend and executor; close closes the
 * TransportBackend taken from the backend provider.
 */
package transport;

import java.io.Closeable;

import eventstore.TransportBackend;
import inject.Provider;
import store.EventStore;

public final class TransportComponent implements Closeable {
  public EventStore eventStore;
  public Provider wallClock;
  public Provider uptimeClock;
  public Provider backend;
  public Provider executor;


  @Override
  public void close() {
    ((TransportBackend) backend.get()).close();
  }
}
