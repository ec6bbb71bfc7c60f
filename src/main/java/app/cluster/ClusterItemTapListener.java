package app.cluster;

/** Called when a cluster item is tapped. */
public interface ClusterItemTapListener {
}
