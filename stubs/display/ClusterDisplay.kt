// Stand-in for the repackaged cluster renderer that app.cluster uses (outside code).
package display

import android.content.Context
import app.cluster.ClusterManager
import map.MapController

open class ClusterDisplay {
  open fun onAdd() {}

  open fun onClustersChanged(clusters: Set<*>) {}
}

class MarkerClusterDisplay(context: Context, map: MapController, manager: ClusterManager) : ClusterDisplay()
