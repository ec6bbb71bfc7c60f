// Stand-in for the repackaged map-view interfaces that app.cluster uses (outside code).
package map

import com.google.android.gms.maps.model.CameraPosition
import model.MapMarker

interface CameraIdleListener {
  fun onCameraIdle()
}

interface MarkerClickListener {
  fun onMarkerClick(marker: MapMarker): Boolean
}

interface InfoWindowClickListener {
  fun onInfoWindowClick(marker: MapMarker)
}

interface MapController {
  fun getCameraPosition(): CameraPosition
}
