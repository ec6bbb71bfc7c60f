/*
 * Holds one SingleScheduler, created when this class is first initialized.
 */
package scheduler;

import executors.SingleScheduler;

public abstract class SingleSupplier {
    public static final SingleScheduler single = new SingleScheduler();
}
