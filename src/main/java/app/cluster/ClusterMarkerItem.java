package app.cluster;

/** An item shown as a marker in a cluster. */
public interface ClusterMarkerItem {
}
