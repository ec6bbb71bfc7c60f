/*
 * Runs one clustering pass off the main thread. doInBackground takes the zoom from the Float[]
 * passed by updateClusters and asks the adapter's delegate for clusters while holding the adapter
 * lock. onPostExecute then hands the resulting set to the manager's current renderer on the main
 * thread.
 */
package app.cluster;

import algorithm.ClusteringAdapter;

import display.ClusterDisplay;

import android.os.AsyncTask;

import java.util.Set;

public final class ClusterTask extends AsyncTask {
    public final ClusterManager manager;

    public ClusterTask(ClusterManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Float[] value = (Float[]) params;
        ClusteringAdapter algorithm = manager.algorithm;
        algorithm.lock();
        try {
            return algorithm.delegate.getClusters(value[0]);
        } finally {
            algorithm.unlock();
        }
    }

    @Override
    public final void onPostExecute(Object object) {
        Set clusters = (Set) object;
        ClusterDisplay renderer = manager.renderer;
        renderer.onClustersChanged(clusters);
    }
}
