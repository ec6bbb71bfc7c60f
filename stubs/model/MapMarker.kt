// Stand-in for the repackaged map marker type that app.cluster uses (outside code).
package model

class MapMarker
