/*
 * Holds one NewThreadScheduler, created when this class is first initialized.
 */
package scheduler;

import executors.NewThreadScheduler;

public abstract class NewThreadSupplier {
    public static final NewThreadScheduler newThread = new NewThreadScheduler();
}
