// Stand-in for the repackaged cluster renderer that app.cluster uses (outside code): keeps the clusters it is shown.
package display

import android.content.Context
import app.cluster.ClusterManager
import map.MapController

open class ClusterDisplay {
  var clusters: Set<*> = emptySet<Any?>()
    private set

  open fun onAdd() {}

  open fun onClustersChanged(clusters: Set<*>) {
    this.clusters = clusters
  }
}

class MarkerClusterDisplay(context: Context, map: MapController, manager: ClusterManager) : ClusterDisplay()
