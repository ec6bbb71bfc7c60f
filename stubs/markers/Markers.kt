// Stand-in for the repackaged marker collections that app.cluster uses (outside code).
package markers

import model.MapMarker

open class MarkerRegistry {
  open fun onInfoWindowClick(marker: MapMarker) {}

  open fun onMarkerClick(marker: MapMarker): Boolean = false
}

class MarkerGroup(@Suppress("UNUSED_PARAMETER") registry: MarkerRegistry)
