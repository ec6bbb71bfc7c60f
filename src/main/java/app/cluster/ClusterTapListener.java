package app.cluster;

/** Called when a cluster is tapped. */
public interface ClusterTapListener {
}
