/*
 * Makes the four scheduler suppliers initialize in a fixed order (new thread, computation, io,
 * then single) and checks that each result is non-null. Only the io scheduler is kept, as the
 * public scheduler. Any failure, including a null, is passed through Exceptions.wrap and thrown,
 * which aborts initialization of this class.
 */
package scheduler;

import errors.Exceptions;

import executors.ComputationScheduler;
import executors.IoScheduler;
import executors.NewThreadScheduler;
import executors.SchedulerConfig;
import executors.SingleScheduler;

import reactive.Scheduler;

import java.util.Objects;

public abstract class Schedulers
{
    public static final Scheduler scheduler;
    
    
    static {
        try {
            final NewThreadScheduler newThread = NewThreadSupplier.newThread;
            Objects.requireNonNull(newThread, "Scheduler Supplier result can't be null");
        } catch (Throwable t) {
            throw Exceptions.wrap(t);
        }

        try {
            final ComputationScheduler computation = ComputationSupplier.computation;
            Objects.requireNonNull(computation, "Scheduler Supplier result can't be null");
        } catch (Throwable t) {
            throw Exceptions.wrap(t);
        }

        final IoScheduler io;
        try {
            io = IoSupplier.io;
            Objects.requireNonNull(io, "Scheduler Supplier result can't be null");
        } catch (Throwable t) {
            throw Exceptions.wrap(t);
        }
        // A static final field must be assigned exactly once during class initialization, so it is
        // set here from the checked io value.
        scheduler = io;

        int configValue = SchedulerConfig.value;

        try {
            final SingleScheduler single = SingleSupplier.single;
            Objects.requireNonNull(single, "Scheduler Supplier result can't be null");
        } catch (Throwable t) {
            throw Exceptions.wrap(t);
        }
    }
}
