// Stand-in for the repackaged map-clustering algorithms that app.cluster uses (outside code). No items are ever
// added (ClusterManager has no add method), so a pass yields the clusters of an empty set.
package algorithm

import java.util.concurrent.locks.ReentrantReadWriteLock

interface Clustering {
  fun getClusters(zoom: Float): Set<Any?>
}

class DistanceClustering : Clustering {
  override fun getClusters(zoom: Float): Set<Any?> = emptySet()
}

class CachedClustering(private val base: Clustering) : Clustering {
  private val cache = HashMap<Int, Set<Any?>>()

  @Synchronized
  override fun getClusters(zoom: Float): Set<Any?> = cache.getOrPut(zoom.toInt()) { base.getClusters(zoom) }
}

class ClusteringAdapter(@Suppress("UNUSED_PARAMETER") kind: Int) {
  @JvmField
  var delegate: Clustering? = null
  private val lock = ReentrantReadWriteLock()

  fun lock() = lock.writeLock().lock()

  fun unlock() = lock.writeLock().unlock()
}
