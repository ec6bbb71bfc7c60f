/*
 * Holds one ComputationScheduler, created when this class is first initialized.
 */
package scheduler;

public abstract class ComputationSupplier {
    public static final executors.ComputationScheduler computation = new executors.ComputationScheduler();
}
