/*
 * Serializable wrapper that holds a Throwable as an error marker and is compared by that cause.
 */
package app.notification;

import java.io.Serializable;
import java.util.Objects;

public final class ErrorNotification implements Serializable {

    public final Throwable cause;

    public ErrorNotification(final Throwable cause) {
        this.cause = cause;
    }

    /**
     * Two instances are equal when their causes are equal by Objects.equals, so two null causes
     * also count as equal.
     */
    @Override
    public final boolean equals(final Object o) {
        if (o instanceof ErrorNotification) {
            final ErrorNotification n = (ErrorNotification) o;
            return Objects.equals(cause, n.cause);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return cause.hashCode();
    }

    @Override
    public final String toString() {
        return "NotificationLite.Error[" + cause + "]";
    }
}
