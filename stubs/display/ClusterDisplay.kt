// Stand-in for the repackaged cluster renderer that app.cluster uses (outside code): the marker renderer keeps the
// listener of item info-window clicks and the items by marker, which app.dispatch.MultiTaskHandler's click step reads.
package display

import android.content.Context
import app.cluster.ClusterItemInfoWindowListener
import app.cluster.ClusterManager
import map.MapController

open class ClusterDisplay {
  open fun onAdd() {}

  open fun onClustersChanged(clusters: Set<*>) {}
}

class MarkerClusterDisplay(context: Context, map: MapController, manager: ClusterManager) : ClusterDisplay() {
  class MarkerCache {
    @JvmField
    val itemsByMarker = HashMap<Any?, Any?>()
  }

  @JvmField
  var itemInfoWindowListener: ClusterItemInfoWindowListener? = null

  @JvmField
  val markerCache = MarkerCache()
}
