/*
 * Callback receiving the ClusterMarkerItem whose info window was clicked.
 */
package app.cluster;

public interface ClusterItemInfoWindowListener {
    void onClusterItemInfoWindowClick(ClusterMarkerItem clusterItem);
}
