/*
 * Drives map marker clustering. The constructor makes a DistanceClustering wrapped in
 * CachedClustering the delegate of a ClusteringAdapter, then attaches a MarkerClusterDisplay. When
 * the camera settles at a new zoom, onCameraIdle stores the position and updateClusters replaces
 * the running ClusterTask with a fresh one. That task clusters on a pool thread and hands the
 * result to the display. Marker and info-window clicks are passed straight to the marker registry.
 */
package app.cluster;

import algorithm.CachedClustering;
import algorithm.ClusteringAdapter;
import algorithm.DistanceClustering;

import display.ClusterDisplay;
import display.MarkerClusterDisplay;

import map.CameraIdleListener;
import map.InfoWindowClickListener;
import map.MapController;
import map.MarkerClickListener;

import markers.MarkerGroup;
import markers.MarkerRegistry;

import model.MapMarker;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ClusterManager implements CameraIdleListener, MarkerClickListener, InfoWindowClickListener {
    public final MapController map;
    public final MarkerRegistry markerRegistry;
    public final MarkerGroup markers;
    public final MarkerGroup clusterMarkers;
    public CameraPosition cameraPosition;
    public ClusterTapListener clusterTapListener;
    public ClusterItemInfoWindowListener itemInfoWindowListener;
    public ClusterItemTapListener clusterItemTapListener;
    /**
     * The write lock is held while the task is replaced, so concurrent updateClusters calls cancel
     * and start tasks one at a time. ClusterTask takes the adapter's own lock, not this one.
     */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public ClusterDisplay renderer;
    public final ClusteringAdapter algorithm;
    /**
     * Never null after construction, so updateClusters can cancel it without a check, even before
     * any task has run.
     */
    public ClusterTask clusterTask;

    public ClusterManager(Context context, MapController map, MarkerRegistry markerRegistry) {
        this.map = map;
        this.markerRegistry = markerRegistry;
        // Throws NullPointerException here if markerRegistry is null, before either group is built.
        markerRegistry.getClass();
        markers = new MarkerGroup(markerRegistry);
        clusterMarkers = new MarkerGroup(markerRegistry);
        renderer = new MarkerClusterDisplay(context, map, this);
        DistanceClustering base = new DistanceClustering();
        CachedClustering wrapper = new CachedClustering(base);
        ClusteringAdapter algorithmImpl = new ClusteringAdapter(0);
        algorithmImpl.delegate = wrapper;
        algorithm = algorithmImpl;
        clusterTask = new ClusterTask(this);
        renderer.onAdd();
    }

    // Cancels the running clustering pass and starts a new one for the current zoom.
    public final void updateClusters() {
        lock.writeLock().lock();
        try {
            // cancel(true) may interrupt the worker. A cancelled AsyncTask does not run
            // onPostExecute, so a superseded pass never reaches the display.
            this.clusterTask.cancel(true);
            this.clusterTask = new ClusterTask(this);
            Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            Float[] params = new Float[1];
            // The zoom is read when the task is submitted and passed as its only parameter, which
            // doInBackground reads as value[0].
            params[0] = map.getCameraPosition().zoom;
            clusterTask.executeOnExecutor(executor, params);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public final void onCameraIdle() {
        if (renderer instanceof CameraIdleListener) {
            ((CameraIdleListener) renderer).onCameraIdle();
        }
        map.getCameraPosition();
        algorithm.getClass();
        algorithm.getClass();
        CameraPosition position = this.cameraPosition;
        // Only a zoom change triggers reclustering; a pan at the same zoom keeps the current
        // clusters. Example: the first idle (stored position null) clusters, an idle at 12 after
        // 12 does nothing, and 12 then 13 reclusters.
        if (position == null || position.zoom != map.getCameraPosition().zoom) {
            this.cameraPosition = map.getCameraPosition();
            updateClusters();
        }
    }

    @Override
    public final void onInfoWindowClick(MapMarker marker) {
        markerRegistry.onInfoWindowClick(marker);
    }

    @Override
    public final boolean onMarkerClick(MapMarker marker) {
        return markerRegistry.onMarkerClick(marker);
    }
}
