// Stand-in for the repackaged event-transport library's component builder (outside code): builds the component
// whose providers serve the runtime (under `executor`, as TransportRuntime reads it) and a backend.
package runtime

import android.content.Context
import clock.WallClock
import eventstore.TransportBackend
import inject.Provider
import java.util.concurrent.Executors
import scheduling.Scheduler
import scheduling.SchedulerConfig
import transport.TransportComponent
import transport.TransportRuntime
import worker.WorkerPool

class RuntimeBuilder {
  @JvmField
  var applicationContext: Context? = null

  fun build(): TransportComponent {
    val runtime by lazy {
      TransportRuntime(WorkerPool(1), WorkerPool(1), WallClock(), Scheduler(), SchedulerConfig(Executors.newSingleThreadExecutor()))
    }
    val backend = object : TransportBackend {
      override fun close() {}
    }
    return TransportComponent().apply {
      executor = Provider { runtime }
      this.backend = Provider { backend }
    }
  }
}
