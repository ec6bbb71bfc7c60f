/*
 * Shares one WorkerPool, constructed with the value 10, as a class constant.
 */
package transport;

import worker.WorkerPool;

public abstract class TransportConstants {
    public static final WorkerPool POOL = new WorkerPool(10);
}
