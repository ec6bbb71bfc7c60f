/*
 * Holds one IoScheduler, created when this class is first initialized.
 */
package scheduler;

import executors.IoScheduler;

public abstract class IoSupplier {
    public static final IoScheduler io = new IoScheduler();
}
